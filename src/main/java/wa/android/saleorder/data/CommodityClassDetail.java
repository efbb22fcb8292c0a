/*
 * A Serializable node of a commodity class tree, holding four string fields, including a key and a
 * child-node flag.
 */
package wa.android.saleorder.data;

import java.io.Serializable;

public class CommodityClassDetail implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public String id; // 主键
	public String isfinal;// 是否存在子节点
	public String name;
	public String childlist;

	/**
	 * Returns a new instance that shares the same four immutable String values.
	 */
	public CommodityClassDetail copy()
	{
		CommodityClassDetail c = new CommodityClassDetail();
		
		c.id = this.id;
		c.isfinal = this.isfinal;
		c.name = this.name;
		c.childlist = this.childlist;
	  
		return c;
	}
	
}
