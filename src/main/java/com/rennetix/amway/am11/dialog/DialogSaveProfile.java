/*
 * Asks for the name to save a profile under, prefilled from the model's profile name. It shows a
 * warning whenever the typed name already exists as a saved name, and a text watcher reruns that
 * check on each edit. After dismissal the caller reads getName and wasCanceled; canceled is false
 * only after the save button is pressed with a non-empty name.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.TextWatcherPlus;

public class DialogSaveProfile extends PositionableDialogFragment implements View.OnClickListener {

    private EditText name;
    private TextView warning;
    private TextView saveButton;
    private TextView cancelButton;

    /**
     * Only the save button clears this, so leaving the dialog any other way saves nothing.
     */
    private boolean canceled = true;

    private class Watcher extends TextWatcherPlus {
        public Watcher(View view) {
            super(view);
        }

        @Override
        public void afterTextChanged(View view, Editable editable) {
            checkUI();
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.dialog_save_profile;
    }

    @Override
    public void onContentSet(View v) {
        name = (EditText)v.findViewById(R.id.save_profile_name);
        warning = (TextView)v.findViewById(R.id.save_profile_warning);
        cancelButton = (TextView)v.findViewById(R.id.save_profile_cancel);
        saveButton = (TextView)v.findViewById(R.id.save_profile_save);

        // Every edit reruns checkUI, so the warning follows the current text.
        name.addTextChangedListener(new Watcher(name));

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onDialogCreated(Dialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // The animation is set on the window's live attributes object without calling
        // setAttributes.
        lp.windowAnimations = R.style.dialog_animation_down_up;
    }

    /**
     * Needs onContentSet to have run, since name must exist. The cursor goes to the end of the
     * prefilled text.
     */
    public void setModel(Model model) {
        name.setText(model.getProfile().getName());
        name.setSelection(name.getText().length());

        checkUI();
    }

    public String getName() { return name.getText().toString(); }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.save_profile_cancel) {
            canceled = true;
            dismiss();
        } else if (id == R.id.save_profile_save) {
            // TODO if the name is blank or used, disable this button
            boolean noName = getName().equals("");
            // With an empty name, save does nothing and the dialog stays open.
            if (!noName) {
                canceled = false;
                dismiss();
            }
        }
    }

    public boolean wasCanceled() { return canceled; }

    private void checkUI() {
        // The warning is shown, not blocking; saving under an existing name is still allowed.
        boolean showWarning = Controller.saveNameExists(getName());
        warning.setVisibility(showWarning ? View.VISIBLE : View.GONE);
    }
}
