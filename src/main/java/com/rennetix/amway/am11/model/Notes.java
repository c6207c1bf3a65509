/*
 * Keeps a model's notes in insertion order and gives each note created by this instance a distinct
 * id from a running counter. Adding or removing a note marks the owning model changed, but loading
 * from JSON does not.
 */
package com.rennetix.amway.am11.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notes {
	private List<Note> notes = new ArrayList<Note>();
	/**
	 * Next id to hand out. It only grows, so the id of a removed note is never reused.
	 */
	private int count = 0;
	private Model model;
	
	private Notes(Model model) {
		this.model = model;
	}
	
	public static Notes buildNotes(Model model) {
		return new Notes(model);
	}
	
	public static Notes buildNotes(Model model, JSONArray obj) {
		Notes rtrn = new Notes(model);
		rtrn.setFromJSON(obj);
		return rtrn;
	}

	/**
	 * A null array leaves the list unchanged. A bad entry throws IllegalArgumentException, with
	 * earlier entries already added.
	 */
	public void setFromJSON(JSONArray arr) {
		if (arr != null) {
			try {
				for (int x = 0; x < arr.length(); x++) {
					JSONObject obj = arr.getJSONObject(x);
					Note note = Note.buildNote(count++, obj);
					notes.add(note);
				}
			} catch (Exception e) {
				throw new IllegalArgumentException("Could not build notes.", e);
			}
		}
	}

	/**
	 * Ids are not written, so on reload the notes are numbered again from 0 in list order.
	 */
	public JSONArray saveToJSON() throws JSONException {
		JSONArray rtrn = new JSONArray();
		
		for (Note note : notes) {
			rtrn.put(note.saveToJSON());
		}
		
		return rtrn;
	}
	
	public void addNote(String noteBody) {
		addNote(System.currentTimeMillis(), noteBody);
	}
	
	/**
	 * Rejects a null body or a negative time before using up an id.
	 */
	public void addNote(long creationDate, String noteBody) {
		if (noteBody == null || creationDate < 0) {
			throw new IllegalArgumentException("Bad note parameters (" + creationDate + ", " + noteBody + ").");
		}
		
		Note note = new Note(count++, noteBody, creationDate);
		notes.add(note);
		
		model.triggerModelChanged();
	}
	
	/**
	 * Removes by Note.equals, that is by id, and marks the model changed even when nothing
	 * matched.
	 */
	public void removeNote(Note note) {
		notes.remove(note);
		model.triggerModelChanged();
	}
	
	/**
	 * Read-only view; changes must go through addNote and removeNote so the model is notified.
	 */
	public List<Note> getNotes() {
		return Collections.unmodifiableList(notes);
	}
}
