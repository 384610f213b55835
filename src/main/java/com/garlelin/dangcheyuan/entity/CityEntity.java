/*
 * Model of one province or city parsed from a JSON object. The static factory fills all seven
 * fields, and setters let callers change the ID, parent, names and region afterwards. TypeID and
 * Initials have getters only, so they keep their parsed values.
 */
package com.garlelin.dangcheyuan.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地区（省、市）
 */
public class CityEntity {
	private String ID;
	private String ParentID;
	private String TypeID;
	private String AreaName;
	private String FullAreaName;
	private String Initials;
	private String Region;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getParentID() {
		return ParentID;
	}

	public void setParentID(String parentID) {
		ParentID = parentID;
	}

	public String getTypeID() {
		return TypeID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public void setAreaName(String areaName) {
		AreaName = areaName;
	}

	public String getFullAreaName() {
		return FullAreaName;
	}

	public void setFullAreaName(String fullAreaName) {
		FullAreaName = fullAreaName;
	}

	public String getInitials() {
		return Initials;
	}

	public String getRegion() {
		return Region;
	}

	public void setRegion(String region) {
		Region = region;
	}

	public static CityEntity getInstance(JSONObject ob) throws JSONException {
		// Reads the items of Area.aspx arealist and the Area items of regionlist; all keys are required.
		CityEntity entity = new CityEntity();
		entity.ID = ob.getString("ID");
		entity.ParentID = ob.getString("ParentID");
		entity.TypeID = ob.getString("TypeID");
		entity.AreaName = ob.getString("AreaName");
		entity.FullAreaName = ob.getString("FullAreaName");
		entity.Initials = ob.getString("Initials");
		entity.Region = ob.getString("Region");
		return entity;
	}
}
