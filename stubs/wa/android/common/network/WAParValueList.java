package wa.android.common.network;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stand-in for the platform's ordered list of records.
 */
public class WAParValueList {
	private final ArrayList<WAParValueVO> items = new ArrayList<WAParValueVO>();

	public void addItem(WAParValueVO item) {
		items.add(item);
	}

	ArrayList<HashMap<String, Object>> toWire() {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (WAParValueVO item : items) {
			list.add(item.toWire());
		}
		return list;
	}
}
