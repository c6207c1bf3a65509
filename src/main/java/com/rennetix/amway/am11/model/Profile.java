/*
 * Carries a profile's display name, read-only flag and save name, and converts them to and from a
 * JSON object with the keys name, readonly and saveName.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile {

	private String name;

	private boolean readonly;

	private String saveName;

	/**
	 * saveName stays null here until setSaveName is called.
	 */
	public Profile() {
		name = "";
		readonly = false;
	}

	/**
	 * A missing or malformed key is rethrown as IllegalArgumentException.
	 */
	public Profile(JSONObject obj) {
		try {
			name = JSONUtils.getString(obj, "name");
			readonly = JSONUtils.getBoolean(obj, "readonly");
			saveName = JSONUtils.getString(obj, "saveName");
		} catch (Exception e) {
			throw new IllegalArgumentException("Could not build model profile.", e);
		}
	}

	public JSONObject saveToJSON() throws JSONException {
		JSONObject result = new JSONObject();

		result.put("name", name);
		result.put("readonly", readonly);
		result.put("saveName", saveName);

		return result;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * There is no setter, so outside the defaults this flag comes only from the JSON constructor.
	 */
	public boolean isReadonly() {
		return readonly;
	}

	public String getSaveName() {
		return saveName;
	}

	public void setSaveName(String saveName) {
		this.saveName = saveName;
	}

}
