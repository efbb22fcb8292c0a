package wa.android.salesorder;

import wa.android.common.App;
import wa.android.salesorder.activity.ContainerActivityGroup;

/**
 * The application: creates the sales-order module and registers it with the platform, whose
 * login screen then uses it.
 */
public class SalesOrderApp extends App {

	@Override
	public void onCreate() {
		super.onCreate();
		setModule(new SalesOrderModule("salesorder", ContainerActivityGroup.class));
	}

}
