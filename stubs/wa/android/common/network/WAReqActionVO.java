package wa.android.common.network;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for the platform's action: its type, ordered parameters, service code and, once
 * answered, its result.
 */
public class WAReqActionVO {
	public String actiontype;
	public String servicecode;
	public final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	public WAResActionVO resActionVO;

	public static WAReqActionVO createCommonActionVO(String actionType) {
		WAReqActionVO action = new WAReqActionVO();
		action.actiontype = actionType;
		return action;
	}

	public void addPar(String name, String value) {
		params.put(name, value);
	}

	public void addPar(String name, List<String> values) {
		params.put(name, new ArrayList<String>(values));
	}

	public void addPar(WAParameterExt group) {
		params.put(group.name, group.items.toWire());
	}

	public void setServicecode(String code) {
		servicecode = code;
	}
}
