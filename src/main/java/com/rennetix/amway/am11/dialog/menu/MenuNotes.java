/*
 * Lists the current model's notes in the 'Notes' menu and lets the user add or delete them.
 * onContentSet stores the list and input field, then adds one row per note when a model is loaded.
 * addNote keeps the list free of duplicate notes and puts a separator between rows. Each row shows
 * a note's creation date and its body, replaced by a localized string when the body exactly
 * matches a known text. Adding and deleting change only the model through Notes or the Controller;
 * the add button and the delete buttons do not add or remove rows themselves.
 */
package com.rennetix.amway.am11.dialog.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Note;
import com.rennetix.amway.am11.model.Notes;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.WidgetUtils;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * Represents the content of the 'Notes' menu.
 */
public class MenuNotes extends MenuBase implements View.OnClickListener {

	/**
	 * Formats creation dates as month/day/two-digit year, without leading zeros.
	 */
	private static final SimpleDateFormat sdf = new SimpleDateFormat("M/d/yy");
	/**
	 * Keys are exact note bodies; a body that differs by even one character falls back to its raw
	 * text in the row.
	 */
	private static Map<String,Integer> textToResId;
	
	static {
		textToResId = new HashMap<String, Integer>();
		textToResId.put("This model will show a simple way to take an average new IBO and allow them to grow into a $200 Fast Track business in three easy steps by ensure they are doing 50 retail PV minimum, mentor their downlines to do 50/150 the same, and sponsor the three legs required.",
				R.string.simple_way_to_average);
		textToResId.put("Take an already stellar new IBO business even further to earn the $500 Fast Track Plus incentive.",
				R.string.stellar_business_furthur);
		textToResId.put("This model will show the importance of side volume to a Platinum just about to break a new leg, and why making sure they prepare with volume on the side to keep their income intact.",
				R.string.importance_of_side_volume);
		textToResId.put("This model will explain how important side volume is to a new Platinum about to break a leg in order to maintain the Q12 bonus.",
				R.string.maintaining_q12_bonus);
		textToResId.put("Remember there are many different ways to earn a Q12 bonus.  If a leader breaks a new leg, there are still side volume requirements.  Use this tool and work out a plan with your upline to learn more.",
				R.string.work_out_upline_plan);
		textToResId.put("Remember that an IBO must be an Emerald or above to qualify for expansion.  There are also qualified legs, side volume and other requirements that need to be met.  Use this tool to learn more and work out a plan with your upline to reach the next level in your business.",
				R.string.ibo_must_be_emerald_to_qualify_for_expansion);
		textToResId.put("Learn how to grow your expansion bonus into a new level every year.  Use the tool and work with your upline to develop a plan for growth every year.",
				R.string.grow_expansion_bonus);
		textToResId.put("Notice the impact of a little side volume has even for a strong Diamond business.",
				R.string.impact_of_side_volume);
		textToResId.put("Remember that the plan pays for width and depth.  Learn more about other bonus\u2019 like Leadership, Depth, Ruby and more using the tool for different growth scenarios for your business.",
				R.string.plan_pays_for_width_and_depth);
		textToResId.put("Take an already stellar new IBO business even further to earn the $1000 Fast Track Plus incentive.",
				R.string.take_business_furthur);
	}
	
	private LinearLayout content;
	private EditText newNoteText;
	
	@Override
	public int getContentResId() {
		return R.layout.dialog_menu_notes;
	}

	@Override
	public void onContentSet(View v) {
		content = (LinearLayout)v.findViewById(R.id.dialog_menu_notes_content);
		
		v.findViewById(R.id.dialog_menu_notes_add_button).setOnClickListener(this);
		
		newNoteText = (EditText)v.findViewById(R.id.dialog_menu_notes_add_text);

		// With no model loaded the list stays empty, though the input field and add button are
		// still wired.
		if (Controller.isModelLoaded()) {
			Notes notes = Controller.getModel().getNotes();
			
			for (Note note : notes.getNotes()) {
				addNote(note);
			}
		}
	}

	/**
	 * Uses content, so it must only be called after onContentSet has stored it.
	 */
	public void addNote(Note note) {
		boolean found = false;
		int childCount = content.getChildCount();
		// Duplicates are found with Note.equals against existing note rows; separator views fail
		// the instanceof test and are passed over.
		for (int x = 0; x < childCount; x++) {
			View v = content.getChildAt(x);
			if ( (v instanceof MenuNotesNoteView) && ((MenuNotesNoteView)v).note.equals(note) ) {
				found = true;
				break;
			}
		}
		
		if (!found) {
			// childCount includes earlier separators, so only the first note goes in without one;
			// each later note gets one in front, giving note, separator, note.
			if (childCount > 0) {
				addSeparator();
			}
			content.addView(new MenuNotesNoteView(getContext(), note));
		}
	}
	
	private void addSeparator() {
		LayoutInflater inflator = (LayoutInflater)
				getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		LinearLayout separator = new LinearLayout(getContext());
		// With attachToRoot true, inflate returns the throwaway wrapper, so the wrapper holding
		// the separator is what goes into content.
		View v = inflator.inflate(R.layout.dialog_menu_separator, separator, true);
		content.addView(v);
	}
	
	private void onNoteDeleted(Note note) {
		Controller.triggerDeleteNote(note);
	}
	
	private void onAddNote() {
		String body = newNoteText.getText().toString();
		
		// The keyboard is hidden even when the text is blank and nothing is added.
		WidgetUtils.hideKeyboard(getContext(), newNoteText.getWindowToken());
		
		// Blank or whitespace-only input is ignored; other text is stored as typed, untrimmed.
		if (body != null && !body.trim().equals("")) {
			Controller.getModel().getNotes().addNote(body);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialog_menu_notes_add_button) {
			onAddNote();
		}
	}

	/**
	 * Row for one note; it keeps the Note so addNote can compare rows and the delete button can
	 * report which note to remove.
	 */
	private class MenuNotesNoteView extends LinearLayout implements View.OnClickListener {

		private Note note;
		
		public MenuNotesNoteView(Context context, Note note) {
			super(context);
			this.note = note;
			init(context);
		}
		
		private void init(Context context) {
			LayoutInflater inflator = (LayoutInflater)
					context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflator.inflate(R.layout.dialog_menu_notes_note, this, true);
			
			TextView tv = (TextView)findViewById(R.id.note_text);
			
			String text = note.getBody();
			// A body with no mapping is logged as a warning and shown as stored.
			Integer resId = textToResId.get(text);
			
			if (resId == null) {
				Log.w("Couldn't find note text '" + text + "'.");
				tv.setText(text);
			} else {
				tv.setText(resId);
			}
			
			tv = (TextView)findViewById(R.id.note_date);
			tv.setText(sdf.format(note.getCreationDate()));
			
			findViewById(R.id.note_delete).setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Only the delete button has this listener; tapping elsewhere on the row does nothing.
			if (v.getId() == R.id.note_delete) {
				onNoteDeleted(note);
			}
		}
		
	}
	
}
