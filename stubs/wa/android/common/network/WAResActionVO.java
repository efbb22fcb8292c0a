package wa.android.common.network;

import java.util.List;

/**
 * Stand-in for the platform's result of one action.
 */
public class WAResActionVO {
	public String actiontype;
	public int flag;
	public String desc;
	public List<WAResStructVO> responseList;
}
