package wa.android.common.network;

import java.util.LinkedHashMap;

/**
 * Stand-in for the platform's request: actions grouped by component id, in insertion order.
 */
public class WARequestVO {
	private RequestListener listener;
	final LinkedHashMap<String, WAReqComponentVO> components = new LinkedHashMap<String, WAReqComponentVO>();

	public WARequestVO(RequestListener listener) {
		this.listener = listener;
	}

	public RequestListener getRequestListener() {
		return listener;
	}

	public void setRequestListener(RequestListener listener) {
		this.listener = listener;
	}

	public void addWAActionVO(String componentId, WAReqActionVO action) {
		WAReqComponentVO component = components.get(componentId);
		if (component == null) {
			component = new WAReqComponentVO();
			components.put(componentId, component);
		}
		component.actionList.add(action);
	}

	public WAReqComponentVO getReqComponentVO(String componentId) {
		return components.get(componentId);
	}

	public WAReqActionVO getReqActionVO(String componentId, int index) {
		return components.get(componentId).actionList.get(index);
	}
}
