package wa.android.common.network;

/**
 * Stand-in for the platform's named parameter group.
 */
public class WAParameterExt {
	String name;
	WAParValueList items;

	public static WAParameterExt newWAParameterGroup(String name, WAParValueList items) {
		WAParameterExt group = new WAParameterExt();
		group.name = name;
		group.items = items;
		return group;
	}
}
