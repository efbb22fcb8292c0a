package wa.android.saleorder.data;

import java.io.Serializable;

/**
 * One extra tab-bar button from the getAdditionButtons answer: its label, 1-based position, url
 * and url token.
 */
public class AdditionButton implements Serializable {

	private String name;
	private String position;
	private String url;
	private String btntoken;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBtntoken() {
		return btntoken;
	}

	public void setBtntoken(String btntoken) {
		this.btntoken = btntoken;
	}

}
