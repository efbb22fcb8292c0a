package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's response structure: element 0 of returnValue is the payload.
 */
public class WAResStructVO {
	public List<Object> returnValue = new ArrayList<Object>();
	public String serviceCode;
}
