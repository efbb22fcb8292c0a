/*
 * Carries a GPS position as three strings (longitude, latitude, elevation) plus a free-text
 * address. It converts the position between an Android Location, a map and a server parameter
 * group. Only the three coordinate strings travel through getParams, decode and setAttributes. The
 * address is set and read only through its own accessors. Values from setLocation are decimal
 * strings made by Double.toString.
 */
package wa.android.saleorder.data;

import android.location.Location;

import java.io.Serializable;
import java.util.Map;

import wa.android.common.network.WAParValueList;
import wa.android.common.network.WAParValueVO;
import wa.android.common.network.WAParameterExt;

public class GpsInfoVO implements Serializable {
	private static final long serialVersionUID = 1L;
	private String jlongitude; // 经度 定位用
	private String wlatitude; // 维度 定位用
	private String helevation; // 高程 定位用
	private String address; // 具体位置

	public String getJlongitude() {
		return jlongitude;
	}

	public void setJlongitude(String jlongitude) {
		this.jlongitude = jlongitude;
	}

	public String getWlatitude() {
		return wlatitude;
	}

	public void setWlatitude(String wlatitude) {
		this.wlatitude = wlatitude;
	}

	public String getHelevation() {
		return helevation;
	}

	public void setHelevation(String helevation) {
		this.helevation = helevation;
	}

	/**
	 * Packs the three coordinates into a single WAParValueVO and makes it the only item of a value
	 * list. It then wraps that list as a parameter group named paramKey. A null coordinate is
	 * handed to addField unchanged.
	 */
	public WAParameterExt getParams(String paramKey) {
		WAParValueList valueList = new WAParValueList(); // WAParValueList为一个VO
																// ，包含add方法

		WAParValueVO coordinates = new WAParValueVO();
		coordinates.addField("jlongitude", getJlongitude());
		coordinates.addField("wlatitude", getWlatitude());
		coordinates.addField("helevation", getHelevation());
		valueList.addItem(coordinates);
		return WAParameterExt.newWAParameterGroup(
				paramKey, valueList);
	}

	/**
	 * Builds a new instance from a map keyed jlongitude, wlatitude and helevation. For the usual
	 * map types an absent key leaves that field null, and a non-String value throws
	 * ClassCastException.
	 */
	public static GpsInfoVO decode(Map<?, ?> map) {
		GpsInfoVO gps = new GpsInfoVO();
		String longitude = (String) map.get("jlongitude");
		String latitude = (String) map.get("wlatitude");
		String helevation = (String) map.get("helevation");
		gps.setHelevation(helevation);
		gps.setJlongitude(longitude);
		gps.setWlatitude(latitude);
		return gps;
	}

	@SuppressWarnings("unchecked")
	public void setAttributes(Map gpsdataM) {
		jlongitude = (String) gpsdataM.get("jlongitude");
		wlatitude = (String) gpsdataM.get("wlatitude");
		helevation = (String) gpsdataM.get("helevation");
	}

	/**
	 * Converts each reading with Double.toString, so a longitude of 116.4 becomes "116.4". The
	 * address is not changed.
	 */
	public void setLocation(Location location) {
		jlongitude = Double.toString(location.getLongitude());
		wlatitude = Double.toString(location.getLatitude());
		helevation = Double.toString(location.getAltitude());
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
