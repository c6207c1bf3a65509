/*
 * Shows a profile dialog where the user enters a name and picks a time in business and a highest
 * business level from two spinners of localized strings. onDialogCreated makes the dialog
 * uncancelable. setModel marks the fragment cancelable once it has written a model into the
 * fields. The continue button dismisses the dialog only when the name is non-empty. onContentSet
 * builds the spinners, applies the current model and then applies the fragment arguments on top.
 * On phones, onResume reapplies the current model only when it is not the one last shown.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rennetix.amway.am11.AmwayBusinessModeler;
import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.LATextView;

// TODO this whole thing should really be destructured into a bunch of model events and items
public class DialogProfile extends BasePhoneDialog implements View.OnClickListener {

    /**
     * Free-text entry for the name; its value is what validate and getName check.
     */
    private LabeledTextEntry name;
    /**
     * The inflated content view, stored in onContentSet.
     */
    public ViewGroup root;
    private Spinner length;
    private Spinner level;
    private Model shownModel; // the model last applied by setModel

    @Override
    public int getContentResId() {
        return R.layout.dialog_profile;
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        // Neither an outside touch nor cancel requests close the dialog; only the continue
        // button's dismiss does, until the fragment is made cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
           @Override public boolean onKey(DialogInterface d, int keyCode, KeyEvent e) {
               // Consuming the back key's release keeps the dialog open until it is cancelable;
               // every other key event passes through.
               return keyCode == KeyEvent.KEYCODE_BACK && e.getAction() == KeyEvent.ACTION_UP && !isCancelable();
           }
        });
        // The dialog slides left and right when it appears and goes away.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_left_right;
    }

	@Override
	public void onStart() {
		super.onStart();

		// getDialog has no dialog when the fragment is embedded rather than shown as a dialog, so
		// the window is changed only in dialog mode.
		if (getShowsDialog()) {
			WindowManager.LayoutParams wmLP = getDialog().getWindow().getAttributes();
			// Clearing the dim flag leaves the screen behind the dialog undimmed.
			wmLP.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			getDialog().getWindow().setAttributes(wmLP);
		}
	}

	@Override
	public void onContentSet(View v) {
        root = (ViewGroup) v;

        Context ctxt = getContext();
        Resources res = ctxt.getResources();

        // TODO add autocomplete data to name
        length = (Spinner)v.findViewById(R.id.dialog_profile_length);
        // The adapter holds string resource ids, not text. Adding every TimeInBusiness in
        // declaration order makes each position equal to that enum's ordinal.
        ProfileSpinnerAdapter lengthAdapter = new ProfileSpinnerAdapter(ctxt, R.layout.spinner_text);
        for (IBO.TimeInBusiness tib : IBO.TimeInBusiness.values()) {
            lengthAdapter.add(tib.getResId());
        }
        lengthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        length.setAdapter(lengthAdapter);

        level = (Spinner)v.findViewById(R.id.dialog_profile_level);
        ProfileSpinnerAdapter levelAdapter = new ProfileSpinnerAdapter(ctxt, R.layout.spinner_text);
        // Only visible levels are added, so positions count visible levels in declaration order.
        for (IBO.BusinessLevel bl : IBO.BusinessLevel.values())
            if (bl.isVisible())
                levelAdapter.add(bl.getResId());
        levelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        level.setAdapter(levelAdapter);

        // When the finger lifts, focus is cleared from whatever view has it and the keyboard is
        // hidden. Returning false lets the spinner still handle the touch and open.
        View.OnTouchListener clearFocus = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    View focusedView = Controller.findFocusedViewInWindowContaining(v);
                    Log.d("Focused view: " + focusedView);
                    if (focusedView != null)
                        focusedView.clearFocus();

                    WidgetUtils.hideKeyboard(getActivity(), v.getWindowToken());
                }
                return false;
            }
        };

        length.setOnTouchListener(clearFocus);
        level.setOnTouchListener(clearFocus);

        View btn = v.findViewById(R.id.dialog_profile_continue);
        btn.setOnClickListener(this);

        name = (LabeledTextEntry)v.findViewById(R.id.dialog_profile_ibo_name);

        // The model is applied first and the arguments second, so any name and positions in the
        // arguments override the model's values.
        setModel(Controller.getModel());
        handleBundle(getArguments());
    }

	@Override
	public void setModel(Model model) {
		if (model != null) {
			// A null name means onContentSet has not run yet. Nothing is applied, the fragment
			// stays uncancelable and shownModel is left unchanged.
			if (name == null) {
				Log.d("onContentSet not called yet; this should only happen when creating a new model.");
			} else {
                setCancelable(true);
                shownModel = model;

                Log.d("Setting name to " + model.getBaseline().getIBO().getName());
                IBO ibo = model.getBaseline().getIBO();
                name.setValue(ibo.getName());

                Log.d("vintage: " + ibo.getVintage() + ", " + ibo.getHighestBusinessLevel());
                // Each spinner position is set to the enum ordinal of the model's value.
                length.setSelection(ibo.getVintage().ordinal());
                level.setSelection(ibo.getHighestBusinessLevel().ordinal());
			}
		}
	}

    /**
     * Notifying both adapters makes the spinners redraw, and getView re-resolves each resource id
     * to text.
     */
    public void resetUI() {
        int lv = length.getSelectedItemPosition();
        int lvl = level.getSelectedItemPosition();

        ((ProfileSpinnerAdapter)length.getAdapter()).notifyDataSetChanged();
        ((ProfileSpinnerAdapter)level.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys match the ones handleBundle reads.
        outState.putString("name", getName());
        outState.putInt("length", length.getSelectedItemPosition());
        outState.putInt("level", level.getSelectedItemPosition());
    }

    /**
     * A missing length or level key selects position 0.
     */
    private void handleBundle(Bundle bundle) {
        if (bundle != null) {
            name.setValue(bundle.getString("name"));
            length.setSelection(bundle.getInt("length", 0));
            level.setSelection(bundle.getInt("level", 0));
       }
    }

    @Override
    public boolean dialogOnTouchEvent(MotionEvent event) {
        boolean result = false;

        try {
            result = ((AmwayBusinessModeler)getActivity()).openMenuOnTapFromDialog(this, event);
        } catch (Exception ignore) {}

        return result;
    }

    /**
     * Only an exactly empty name fails; a name of spaces passes.
     */
    private boolean validate() {
        return !"".equals(getName());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.dialog_profile_continue) {
            if(validate()) {
                WidgetUtils.hideKeyboard(getActivity(), v.getWindowToken());
                dismiss();
            } else {
                Controller.showHelp(R.array.dialog_profile_name_error);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ensure ui matches model
        if(!Controller.isTablet()) {
            // On phones the fields are resynced when the current model changed while paused, so
            // the user's edits and the arguments stay otherwise.
            Log.d("Checking for new model.");
            // The comparison is by reference, so reapplying happens only when Controller holds a
            // different Model object.
            if (Controller.getModel() != shownModel) setModel(Controller.getModel());
        }
    }

    public String getName() { return name.getValue(); }
    /**
     * The selected position indexes the full values array of each enum.
     */
    public IBO.TimeInBusiness getLength() { return IBO.TimeInBusiness.values()[length.getSelectedItemPosition()]; }
    public IBO.BusinessLevel getLevel() { return IBO.BusinessLevel.values()[level.getSelectedItemPosition()]; }

    // TODO this might be a problem if developing under a right-to-left displays language?
    private class ProfileSpinnerAdapter extends ArrayAdapter<Integer> {

        public ProfileSpinnerAdapter(Context ctxt, int style) {
            super(ctxt, style);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LATextView tv;
            // A recycled view is reused only if it is an LATextView; otherwise a new one is
            // inflated.
            if (convertView instanceof LATextView)
                tv = (LATextView)convertView;
            else
                tv = (LATextView)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_spinner_text_view, null, false);

            setLocalizedText(tv, this.getItem(position));
            return tv;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The default drop-down view gets its text replaced with the resolved string, in place
            // of the raw id.
            View v = super.getDropDownView(position, convertView, parent);
            if (v instanceof TextView)
                setLocalizedText((TextView)v, this.getItem(position));

            return v;
        }

        private void setLocalizedText(TextView tv, int resId) {
            tv.setText(getContext().getResources().getString(resId));
        }
    }
}
