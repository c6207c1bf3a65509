/*
 * Stores one note: its body, a creation time in milliseconds, and an id that Notes assigns. Only
 * the time and body go to JSON, and the id alone decides equality.
 */
package com.rennetix.amway.am11.model;

import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Note {
	private int id;
	private long creationDate;
	private String body;
	
	/**
	 * Used only by buildNote, which fills the fields from JSON.
	 */
	private Note(int id) {
		this.id = id;
	}
	
	public Note(int id, String body) {
		this(id, body, System.currentTimeMillis());
	}
	
	public Note(int id, String body, long creationDate) {
		this.id = id;
		this.body = body;
		this.creationDate = creationDate;
	}
	
	public static Note buildNote(int id, JSONObject obj) {
		Note rtrn = new Note(id);
		rtrn.setFromJSON(obj);
		return rtrn;
	}
	
	/**
	 * Errors are logged rather than thrown, so a bad entry leaves creationDate at 0 and body null
	 * when built through buildNote.
	 */
	public void setFromJSON(JSONObject obj) {
		try {
			// The timestamp is in milliseconds and does not fit in an int.
			creationDate = obj.optLong("created", JSONUtils.getInt(obj, "created"));
			body = JSONUtils.getString(obj, "body");
		} catch (Exception e) {
			Log.e("Could not build note.", e);
		}
	}
	
	public JSONObject saveToJSON() throws JSONException {
		JSONObject rtrn = new JSONObject();
		
		rtrn.put("created", creationDate);
		rtrn.put("body", body);
		return rtrn;
	}
	
	public int getId() {
		return id;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public String getBody() {
		return body;
	}
	
	/**
	 * Compares ids only, so two notes with the same id but different bodies are equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean rtrn = false;
		if (o instanceof Note) {
			rtrn = ((Note)o).id == id;
		}
		return rtrn;
	}
}
