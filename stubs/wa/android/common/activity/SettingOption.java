package wa.android.common.activity;

/**
 * Stand-in for the platform's settings option: one entry of the settings screen, with its text,
 * icon and the activity class that choosing it starts.
 */
public class SettingOption {
	private String des;
	private int imageResID;
	private Class<?> triggerClazz;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public int getImageResID() {
		return imageResID;
	}

	public void setImageResID(int imageResID) {
		this.imageResID = imageResID;
	}

	public Class<?> getTriggerClazz() {
		return triggerClazz;
	}

	public void setTriggerClazz(Class<?> triggerClazz) {
		this.triggerClazz = triggerClazz;
	}
}
