package wa.android.common.network;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Stand-in for the platform's record inside a parameter group: ordered named fields.
 */
public class WAParValueVO {
	private final LinkedHashMap<String, Object> fields = new LinkedHashMap<String, Object>();

	public void addField(String name, String value) {
		fields.put(name, value);
	}

	public void addField(String name, WAParValueList value) {
		fields.put(name, value);
	}

	HashMap<String, Object> toWire() {
		HashMap<String, Object> record = new HashMap<String, Object>();
		for (String name : fields.keySet()) {
			Object value = fields.get(name);
			record.put(name, value instanceof WAParValueList ? ((WAParValueList) value).toWire() : value);
		}
		return record;
	}
}
