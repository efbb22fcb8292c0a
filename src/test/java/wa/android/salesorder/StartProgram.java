package wa.android.salesorder;


import org.junit.Test;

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
		StringBuilder labels = new StringBuilder();
		for (BottomGridView tab : tabs(group)) {
			labels.append(labels.length() == 0 ? "" : " | ").append(tab.name.getText());
		}
		System.out.println("main screen tabs: " + labels);
		System.out.println("hosted page: " + group.getCurrentActivity().getClass().getSimpleName());
	}
}
