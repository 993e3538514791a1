/*
 * Serializable area record with fully mutable fields. CityAdapter and DistrictAdapter show only
 * name. The remaining fields hold area and city ids, a city name, a chosen id and a checkDis flag,
 * which callers set through the setters.
 */
package com.welteria.healthLife.model;

import java.io.Serializable;

public class LocalArea implements Serializable {
	private String name;
	private String areaId;
	private String cityName;
	private String cityAreaId;
	private String useAreaId;
	private boolean checkDis;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityAreaId() {
		return cityAreaId;
	}

	public void setCityAreaId(String cityAreaId) {
		this.cityAreaId = cityAreaId;
	}

	public String getUseAreaId() {
		return useAreaId;
	}

	public void setUseAreaId(String useAreaId) {
		this.useAreaId = useAreaId;
	}

	public boolean isCheckDis() {
		return checkDis;
	}

	public void setCheckDis(boolean checkDis) {
		this.checkDis = checkDis;
	}

}
