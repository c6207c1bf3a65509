/*
 * Shows a business model's personal PV, retail PV and 50-qualifier flag, and writes the user's
 * edits back into the controller's model. setBusinessModel fills the three widgets from the
 * model's IBO. A shared EntryWatcher class then parses typed text and routes it by view id to
 * Model.setPersonalPV or setRetailPV, or passes checkbox changes to setQualifier50. Each setter
 * receives the isPotential flag that setPotentialMode turns on. Any change that arrives while
 * Controller reports a refresh is dropped, so filling the views from the model is not written
 * straight back.
 */
package com.rennetix.amway.am11.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.TextWatcherPlus;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

public class ModelPanelHeader extends RelativeLayout {

	private LinearLayout root;
	private LabeledTextEntry personalPV, retailPV;
	private ValueLabel qualifier;
	private TextView title;
	
	/**
	 * Stays false until setPotentialMode runs; the watchers read it on each change, so it decides
	 * which model the setters update from then on.
	 */
	private boolean isPotential = false;

	public ModelPanelHeader(Context context) {
		super(context);
		init(context,null);
	}
	
	public ModelPanelHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,attrs);
	}

	/**
	 * Inflates with attachToRoot true, so the findViewById calls below search this view's own
	 * children; the lookups must come before the listeners are attached to them.
	 */
	private void init(Context context, AttributeSet attrs) {
		long start = System.currentTimeMillis();
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflator.inflate(R.layout.widget_model_panel_header, this, true);
		
		root = (LinearLayout) findViewById(R.id.header_root);
		title = (TextView) findViewById(R.id.model_panel_header_title);

		personalPV = (LabeledTextEntry) findViewById(R.id.personal_pv);
		retailPV = (LabeledTextEntry) findViewById(R.id.retail_pv);
		qualifier = (ValueLabel) findViewById(R.id.qualifier);
		
		personalPV.addValueTextChangedListener(new EntryWatcher(personalPV));
		retailPV.addValueTextChangedListener(new EntryWatcher(retailPV));
		qualifier.setOnChangeListener(new EntryWatcher(qualifier));
		Log.d(this.getClass().getSimpleName() + " init: " + (System.currentTimeMillis() - start));
		
		retailPV.getValueWidget().setId(100); // so we can change the nextFocusDown of personal pv to this
		personalPV.getValueWidget().setNextFocusDownId(retailPV.getValueWidget().getId());
		// Retail PV is the last entry in this header, so its soft keyboard shows a Done action
		// instead of Next.
		retailPV.getValueWidget().setImeOptions(EditorInfo.IME_ACTION_DONE);
		retailPV.getValueWidget().setNextFocusDownId(retailPV.getValueWidget().getId()); // essentially removing the focus down property so that we stay on entry 
	}
	
	/**
	 * Besides switching the title and background, this gives the retail value widget a new id (110
	 * instead of 100). Focus links store ids, so both nextFocusDown links are pointed again at the
	 * new id.
	 */
	public void setPotentialMode() {
		title.setText(R.string.potential_business);
		WidgetUtils.setBackgroundPreservePadding(root,R.drawable.model_panel_header_bkg_potential);
		isPotential = true;
		retailPV.getValueWidget().setId(110); // so we can change the nextFocusDown of personal pv to this
		personalPV.getValueWidget().setNextFocusDownId(retailPV.getValueWidget().getId());
		retailPV.getValueWidget().setNextFocusDownId(retailPV.getValueWidget().getId()); // essentially removing the focus down property so that we stay on entry
	}

	/**
	 * PV values are converted with asInt before display; the watchers skip writing them back only
	 * while Controller.isInRefresh() is true.
	 */
	public void setBusinessModel(BusinessModel model) {
		IBO ibo = model.getIBO();
		
		personalPV.setValue(ibo.getPersonalPV().asInt());
		retailPV.setValue(ibo.getRetailPV().asInt());
		qualifier.setValue(ibo.isQualifier50());
	}
	
	/**
	 * One instance is made per widget. TextWatcherPlus hands the watched view back to
	 * afterTextChanged, so one class serves both entries by checking that view's id.
	 */
	private class EntryWatcher extends TextWatcherPlus implements ValueLabel.OnChangeListener {

		public EntryWatcher(View v) {
			super(v);
		}

		@Override
		public void afterTextChanged(View view, Editable editable) {
			if (Controller.isInRefresh()) {
				return; // changes made while the views are refreshed from the model are ignored
			}
			
			PreciseNumber val = null;
			// Any exception from the factory, whatever the text, is logged and the model is left
			// as it was.
			try {
				val = PreciseNumberFactory.build(editable.toString());
			} catch (Exception e) {
				Log.e("Could not parse value.",e);
				return;
			}
			
			Model model = Controller.getModel();
			if (model!=null) {
				boolean showOverPVError = false;
				// This is the id of the LabeledTextEntry given to the constructor, not of its
				// inner value widget, so renumbering the value widget to 100 or 110 does not
				// affect this routing; any other id leaves showOverPVError false.
				int id = view.getId();
				if (id == R.id.personal_pv) {
					showOverPVError = model.setPersonalPV(isPotential,val);
				} else if (id == R.id.retail_pv) {
					showOverPVError = model.setRetailPV(isPotential,val);
				}
					
				// Each setter returns true when the new value exceeds the PV limit; the model
				// keeps whatever the setter stored, and the user only gets the help text.
				if (showOverPVError) {
					Controller.showHelp(R.array.over_pv_limit_error);
				}
			}
		}

		@Override
		public void textSizeShrunk(ValueLabel label, float newSize) { /* N/A */ }

		@Override
		public void textValueChanged(String value) { /* N/A */ }

		/**
		 * Checkbox changes need no parsing, but they follow the same rules as text edits: there
		 * must be a model, and nothing is written during a refresh.
		 */
		@Override
		public void cbValueChanged(boolean newChecked) {
			Model model = Controller.getModel();
			if (model != null && !Controller.isInRefresh()) {
				model.setQualifier50(isPotential,newChecked);
			}
		}
		
	}
	
}
