package wa.android.common.network;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the platform's component of a request: its actions in insertion order.
 */
public class WAReqComponentVO {
	public List<WAReqActionVO> actionList = new ArrayList<WAReqActionVO>();
}
