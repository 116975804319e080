package com.quavavex.tadpole.bean;

/**
 * One merchant entry from the list in BusinessBean: id, name, address, image url, km, basic,
 * coordinates, sortId, value and tip.
 */
public class BusinessListBean {

	private int id;
	private String name;
	private String address;
	private String url;
	private double km;
	private double basic;
	private double latitude;
	private double longitude;
	private int sortId;
	private int value;
	/**
	 * Only id, name and tip can be set after construction; the other fields are read-only through
	 * this class.
	 */
	private int tip;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public String getUrl() {
		return url;
	}

	public double getKm() {
		return km;
	}

	public double getBasic() {
		return basic;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getSortId() {
		return sortId;
	}

	public int getValue() {
		return value;
	}

	public void setTip(int tip) {
		this.tip = tip;
	}
}
