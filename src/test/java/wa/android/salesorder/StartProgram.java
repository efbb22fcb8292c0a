package wa.android.salesorder;

import android.widget.GridView;

import org.junit.Test;

import wa.android.saleorder.adapter.BottomGridViewAdapter;
import wa.android.salesorder.activity.ContainerActivityGroup;
import wa.android.salesorder.view.BottomGridView;

/**
 * The program's start (README): the server stand-in on a free loopback port, the launcher, the
 * connection and login as zhangsan, then what the main screen shows. Not part of the test run.
 */
public class StartProgram extends AppTestBase {

	@Test
	public void start() {
		System.out.println("server stand-in at " + server.getAddress());
		ContainerActivityGroup group = login("zhangsan");
		GridView grid = (GridView) group.findViewById(R.id.activitygroup_grid);
		StringBuilder tabs = new StringBuilder();
		for (Object view : ((BottomGridViewAdapter) grid.getAdapter()).getViewList()) {
			tabs.append(tabs.length() == 0 ? "" : " | ").append(((BottomGridView) view).name.getText());
		}
		System.out.println("main screen tabs: " + tabs);
		System.out.println("hosted page: " + group.getCurrentActivity().getClass().getSimpleName());
	}
}
