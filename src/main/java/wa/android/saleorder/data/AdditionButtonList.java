/*
 * Wraps a list of AdditionButton items in a Serializable holder, reached only through a plain
 * getter and setter.
 */
package wa.android.saleorder.data;

import java.io.Serializable;
import java.util.List;

public class AdditionButtonList implements Serializable{
	
	private List<AdditionButton> additionButtonList;

	public List<AdditionButton> getAdditionButtonList() {
		return additionButtonList;
	}

	public void setAdditionButtonList(List<AdditionButton> additionButtonList) {
		this.additionButtonList = additionButtonList;
	}

}
