/*
 * Collects the details of one leg (name, personal PV, two qualifier flags, a platinum flag and a
 * choice between new this year, new last year and neither) and records whether the user saved,
 * cancelled or asked to delete. onContentSet binds the views and builds the tablet header. It then
 * applies saved arguments through handleBundle, which calls setPotentialMode and setLegToEdit and
 * then sets setFromBundle, so later calls to those two setters, such as from setUserData, change
 * nothing. The caller reads the choice through getAction and the entered values through the
 * getters, while EntryWatcher checks PV text against the model's limits as it is typed.
 */
package com.rennetix.amway.am11.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.amway.am11.widget.NavigationPanel;
import com.rennetix.amway.am11.widget.ToggleSwitch;
import com.rennetix.amway.am11.widget.ValueLabel;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.SizeAnimator;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.TextWatcherPlus;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

/**
 * Dialog for adding or editing a leg.
 * 
 * Functions of the widget:
 * - cancel button click: no action
 * - save button click: validates the name and sets the save action
 * - delete button click: asks for confirmation and sets the delete action
 * 
 * Calling application notes:
 * - Call dialog.getAction to get the action
 */
public class DialogAddLeg extends BasePhoneDialog
		implements View.OnClickListener, ToggleSwitch.OnToggleListener{
	/**
	 * Values returned by getAction; ACTION_CANCEL is also the starting value and the one
	 * resetAction restores.
	 */
	public static final int ACTION_CANCEL = 0;
	public static final int ACTION_SAVE = 1;
	public static final int ACTION_DELETE = 2;
	
	private boolean isPotential = false; // true if editing the potential business
	private TextView cancelButton, saveButton, deleteButton; // bottom buttons
	private LabeledTextEntry name, personalPV; // information about the leg
	private ValueLabel qualifier50, qualifier200; // whether this leg is/was in the final qualifier
	private ImageView newThis, newLast, newNeither; // whether the leg is new this or last
	/**
	 * These mirror which radio image is active: both false means the neither option, and
	 * setRadioChecked never leaves both true.
	 */
	private boolean newThisState = false, newLastState = false; // true when each are selected
	private ToggleSwitch isPlatinum; // whether this is a platinum in leg
	/**
	 * Null means a new leg; onSaveInstanceState then stores -1 as its id.
	 */
	private Leg leg; // the leg being edited (may be null for new leg)
	private LinearLayout newlegContainer; // layout parent of "new business"
	private NavigationPanel navPanel;
	/**
	 * Stays -1 until the runnable posted in onContentSet measures the expanded container; onToggle
	 * animates between this height and 0.
	 */
	private int newlegContainerHeight = -1;
	private View root;
	
	private int action = ACTION_CANCEL; // the action taken by the user
	
	/**
	 * Set once handleBundle has applied a non-null bundle; from then on setPotentialMode and
	 * setLegToEdit return without doing anything, so restored values are not overwritten.
	 */
	private boolean setFromBundle = false;

	// 1. fragment construction, views
	@Override
	public int getContentResId() {
		return R.layout.dialog_addleg;
	}
	
	@Override
	public void onContentSet(View v) {
		root = v;
		
		cancelButton = (TextView) v.findViewById(R.id.dialog_addleg_cancel);
		saveButton = (TextView) v.findViewById(R.id.dialog_addleg_save);
		deleteButton = (TextView) v.findViewById(R.id.dialog_addleg_delete);
		name = (LabeledTextEntry) v.findViewById(R.id.dialog_addleg_name);
		personalPV = (LabeledTextEntry) v.findViewById(R.id.dialog_addleg_totalPV);
		qualifier50 = (ValueLabel) v.findViewById(R.id.dialog_addleg_qualifier50);
		qualifier200 = (ValueLabel) v.findViewById(R.id.dialog_addleg_qualifier200);
		newThis = (ImageView) v.findViewById(R.id.dialog_addleg_new_this);
		newLast = (ImageView) v.findViewById(R.id.dialog_addleg_new_last);
		newNeither = (ImageView) v.findViewById(R.id.dialog_addleg_new_neither);
		isPlatinum = (ToggleSwitch) v.findViewById(R.id.dialog_addleg_is_platinum);
		newlegContainer = (LinearLayout) v.findViewById(R.id.dialog_addleg_newleg_container);
		
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		newThis.setOnClickListener(this);
		newLast.setOnClickListener(this);
		newNeither.setOnClickListener(this);
		isPlatinum.setOnToggleListener(this);
		
		// updateUI runs before handleBundle, so the tablet header is first built with isPotential
		// false and is corrected by setPotentialMode if the bundle says otherwise.
		updateUI(v);
		// The PV watcher is attached only after this call, so values written by handleBundle are
		// not checked against the PV limit.
		handleBundle(getArguments());
		
		// validate the entered PV against the limits
		personalPV.addValueTextChangedListener(new EntryWatcher(personalPV));

		// On high-density screens the 200 qualifier label gets the vertical profile padding added
		// to both its top and bottom padding.
		if (Controller.isHighDpiDevice()) {
			int EXTRA_VERTICAL_PADDING = (int)getContext()
					.getResources().getDimension(R.dimen.dialog_profile_padding_vertical);
			
			qualifier200.setPadding(qualifier200.getPaddingLeft(), qualifier200.getPaddingTop() + EXTRA_VERTICAL_PADDING, 
					qualifier200.getPaddingRight(), qualifier200.getPaddingBottom() + EXTRA_VERTICAL_PADDING);
		}
		
		// remember the measured height of the "new business" container, then collapse it
		v.post(new Runnable() {
			public void run() {
				// Only a laid-out, nonzero height is taken, and only while none is stored; the
				// container is then collapsed to 0 so it starts hidden until the platinum toggle
				// expands it.
				if (newlegContainer.getHeight() != 0 && newlegContainerHeight < 0) {
					newlegContainerHeight = newlegContainer.getHeight();
					ViewGroup.LayoutParams lp = newlegContainer.getLayoutParams();
					lp.height = 0;
					newlegContainer.setLayoutParams(lp);
					Log.d("Got height: " + newlegContainerHeight);
				}
			};
		});

		setClearDeferredActions(true);
	}

	// update the widgets in the dialog based on the current settings
	private void updateUI(View v) {
		// if this is a phone, hide the save/cancel buttons
		if (!Controller.isTablet()) {
			cancelButton.setVisibility(View.GONE);
			saveButton.setVisibility(View.GONE);
		}
		// otherwise add the navigation panel on top
		else {
			// Tablets get a NavigationPanel inserted as the first child of the root layout, and
			// its subheader is picked from isPotential.
			navPanel = new NavigationPanel(getActivity());
			navPanel.setHeader(R.string.add_leg);
			navPanel.setSubheader(isPotential ? R.string.potential_business : R.string.current_business);
			navPanel.setPotentialMode(isPotential);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			navPanel.setLayoutParams(lp);
			((ViewGroup)v.findViewById(R.id.dialog_addleg_root)).addView(navPanel, 0);
		}
	}
	
	@Override
	public void onDialogCreated(Dialog dialog) {
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation_down_up;
	}

	// 2. lifecycle callbacks
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isPotential", isPotential);
		// -1 marks a new leg, because handleBundle only looks up ids of 0 or more.
		outState.putInt("legId", leg == null ? -1 : leg.getID());
		outState.putString("name", getName());
		// The raw text is stored rather than getPersonalPV, so input that does not parse is kept
		// as typed when the dialog is recreated.
		outState.putString("personalPV", personalPV.getValue());
		outState.putBoolean("qualifier50", isQualifier50());
		outState.putBoolean("qualifier200", isQualifier200());
		outState.putBoolean("isPlatinum", isPlatinumInLeg());
		// Both radio flags are saved; both false restores no selection call at all.
		outState.putBoolean("isNewLegThisFiscalYear", isNewLegThisFiscalYear());
		outState.putBoolean("isNewLegLastFiscalYear", isNewLegLastFiscalYear());
	}

	// 3. data handling
	private void handleBundle(Bundle bundle) {
		if (bundle != null) {
			setPotentialMode(bundle.getBoolean("isPotential", false));
			int legId = bundle.getInt("legId", -1);
			if (legId >= 0) {
				// The id is looked up in the potential or baseline model according to the restored
				// mode; if the model has no such leg, leg is left unchanged and the saved field
				// values below still apply.
				BusinessModel model = isPotential ? Controller.getLoadedPotentialBusinessModel() : Controller.getLoadedBaselineBusinessModel();
				Leg leg = model.getLegs().getLegByID(legId);
				if (leg != null) {
					setLegToEdit(leg);
				}
			}
			
			// These saved values are applied after setLegToEdit, so edits made before recreation
			// override the leg's stored values.
			name.setValue(bundle.getString("name"));
			personalPV.setValue(bundle.getString("personalPV"));
			qualifier50.setValue(bundle.getBoolean("qualifier50", false));
			qualifier200.setValue(bundle.getBoolean("qualifier200", false));
			isPlatinum.setOn(bundle.getBoolean("isPlatinum", false));
			// This year wins if both flags are true; when both are false no radio call is made and
			// whatever setLegToEdit selected stays active.
			if (bundle.getBoolean("isNewLegThisFiscalYear", false)) {
				setRadioChecked(newThis.getId());
			} else if (bundle.getBoolean("isNewLegLastFiscalYear", false)) {
				setRadioChecked(newLast.getId());
			}
			setFromBundle = true;
		}
	}

	@Override
	public void onViewStateRestored(Bundle inState) {
		super.onViewStateRestored(inState);
	}
	
	@Override
	public void setModel(Model model) {}

	/**
	 * User data is a Leg for this dialog.
	 */
	@Override
	public void setUserData(boolean isPotential, Object userData) {
		super.setUserData(isPotential, userData);
		// The object is cast to Leg, so null opens the dialog for a new leg; the isPotential
		// argument is passed only to the superclass here.
		setLegToEdit((Leg)userData);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The background dimming is removed only when the fragment is shown as a dialog window.
		if (getShowsDialog()) {
			getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	public void setPotentialMode(boolean isPotential) {
		if (!setFromBundle) {
			this.isPotential = isPotential;
			// navPanel exists only on tablets, where updateUI created it.
			if (navPanel != null) {
				navPanel.setSubheader(isPotential ? 
						R.string.potential_business : R.string.current_business);
				navPanel.setPotentialMode(isPotential);
			}
		}
	}
	
	public void setLegToEdit(Leg leg) {
		if (!setFromBundle) {
			this.leg = leg;
			// Needs onContentSet to have run and an attached activity, because it reads resources
			// and the cancel and delete button views.
			Resources res = getActivity().getResources();
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)cancelButton.getLayoutParams();
			// An existing leg shows the delete button and gives cancel equal left and right
			// margins; a new leg hides delete and keeps only a right margin on cancel.
			if (leg != null) {
				deleteButton.setVisibility(View.VISIBLE); // show the delete button
				int margin = (int)res.getDimension(R.dimen.dialog_addleg_button_padding_horizontal);
				mlp.leftMargin = margin;
				mlp.rightMargin = margin;
				
				name.setValue(leg.getName());
				// The PV is shown as its int value, for example a stored PV of 150 is shown as the
				// text 150.
				personalPV.setValue(String.valueOf(leg.getPersonalPV().asInt()));
				qualifier50.setValue(leg.isQualifier50());
				qualifier200.setValue(leg.isQualifier200());
				isPlatinum.setOn(leg.isPlatinumInLeg());
				// Only a true flag changes the selection; when both are false the radio images are
				// left as they were.
				if (leg.isNewLegThisFiscalYear()) {
					setRadioChecked(newThis.getId());
				}
				else if (leg.isNewLegLastFiscalYear()) {
					setRadioChecked(newLast.getId());
				}
			} else {
				// New legs start with a PV text of 0.
				personalPV.setValue("0");
				deleteButton.setVisibility(View.GONE);
				int margin = (int)res.getDimension(R.dimen.dialog_addleg_padding_horizontal);
				mlp.leftMargin = 0;
				mlp.rightMargin = margin;
			}
			cancelButton.setLayoutParams(mlp);
		}
	}
	
	public Leg getLegToEdit() {
		return leg;
	}
	
	public boolean isCalledFromPotential() {
		return isPotential;
	}

	private void setRadioChecked(int id) {
		// The id is matched against newThis first, then newLast; any other id, including the
		// neither image's, selects neither and clears both state flags.
		if (newThis.getId() == id) {
			newThis.setImageResource(R.drawable.radio_active);
			newLast.setImageResource(R.drawable.radio_static);
			newNeither.setImageResource(R.drawable.radio_static);
			newThisState = true;
			newLastState = false;
		}
		else if (newLast.getId() == id) {
			newLast.setImageResource(R.drawable.radio_active);
			newThis.setImageResource(R.drawable.radio_static);
			newNeither.setImageResource(R.drawable.radio_static);
			newThisState = false;
			newLastState = true;
		}
		else {
			newNeither.setImageResource(R.drawable.radio_active);
			newLast.setImageResource(R.drawable.radio_static);
			newThis.setImageResource(R.drawable.radio_static);
			newThisState = false;
			newLastState = false;
		}
		// Each radio choice also drops focus from any text field and hides the keyboard.
		clearFocusAndHideKeyboard();
	}
	
	public boolean validate() {
		boolean valid = true;
		// Only an exactly empty name fails, so a name of spaces passes; a passing check also sets
		// action to ACTION_SAVE, which changes what getAction reports even if the dialog is not
		// dismissed.
		if ("".equals(getName())) {
			Controller.showHelp(R.array.dialog_addleg_name_error);
			valid = false;
		}
		else {
			action = ACTION_SAVE;
		}
		return valid;
	}

	// 4. button handlers
	@Override
	public void onClick(View v) {
		boolean okToDismiss = false;
		// radio buttons
		int id = v.getId();
		// Radio clicks change the selection but leave okToDismiss false, so the dialog stays open.
		if (id == R.id.dialog_addleg_new_this) {
			setRadioChecked(R.id.dialog_addleg_new_this);
		}
		else if (id == R.id.dialog_addleg_new_last) {
			setRadioChecked(R.id.dialog_addleg_new_last);
		}
		else if (id == R.id.dialog_addleg_new_neither) {
			setRadioChecked(R.id.dialog_addleg_new_neither);
		}
		else 
			
		if (id == R.id.dialog_addleg_cancel) {
			action = ACTION_CANCEL;
			okToDismiss = true;
		}
		else if (id == R.id.dialog_addleg_save) {
			if (validate()) {
				okToDismiss = true;
			}
		}
		else if (id == R.id.dialog_addleg_delete) {
			// Delete opens the confirmation, passing this dialog along, and sets ACTION_DELETE
			// straight away; this dialog is not dismissed here.
			Controller.showAreYouSure(R.string.all_data_with_this_leg_will_be_lost, this);
			action = ACTION_DELETE;
		}
		// don't close on radio buttons
		if (okToDismiss) {
			dismiss();
		}
	}
	
	public int getAction() {
		return action;
	}
	
	public void resetAction() {
		action = ACTION_CANCEL;
	}

	@Override
	public void onToggle(View v, boolean isOn) {
		// The new-leg container expands or collapses only in current-business mode; in potential
		// mode the toggle changes only its own state.
		if (!isPotential && v.getId() == R.id.dialog_addleg_is_platinum) {
			SizeAnimator sAnim = new SizeAnimator(getContext(), newlegContainer, SizeAnimator.HEIGHT);
			sAnim.setAnimationFramePause(10);
			// The target is the height stored by the posted runnable when the toggle is on and 0
			// when it is off, over the time in the animation_time resource.
			sAnim.animate(isOn ? newlegContainerHeight : 0, 
					getActivity().getResources().getInteger(R.integer.animation_time));
			sAnim.setAnimatorListener(new SizeAnimator.AnimatorListener() {
				public void onAnimationStart() {}
				public void onAnimationEnd() {
					// Once the resize finishes, focus is dropped and the keyboard hidden, as a
					// radio choice does.
					clearFocusAndHideKeyboard();
				}
			});
		}
	}
	
	private void clearFocusAndHideKeyboard() {
		// The search covers the whole window holding the container, so focus in any field, such as
		// the name entry, is cleared before the keyboard is hidden with that window's token.
		View focusedView = Controller.findFocusedViewInWindowContaining(newlegContainer);
		Log.d("Focused view: " + focusedView);
		if (focusedView != null) {
			focusedView.clearFocus();
		}
		WidgetUtils.hideKeyboard(getContext(), newlegContainer.getWindowToken());
	}

	// 5. getters/setters
	public String getName() {
		return name.getValue();
	}
	
	public PreciseNumber getPersonalPV() {
		PreciseNumber val;
		// Any parse failure, for example the text abc, is logged and gives zero instead of
		// throwing.
		try {
			val = PreciseNumberFactory.build(personalPV.getValue());
		} catch (Exception e) {
			Log.e("Could not parse PV.", e);
			val = PreciseNumberFactory.zero();
		}
		return val;
	}
	
	public boolean isQualifier50() {
		return qualifier50.getValueBoolean();
	}
	
	public boolean isQualifier200() {
		return qualifier200.getValueBoolean();
	}
	
	public boolean isPlatinumInLeg() {
		return isPlatinum.isOn();
	}
	
	/**
	 * Both this and isNewLegLastFiscalYear return false when neither is selected.
	 */
	public boolean isNewLegThisFiscalYear() {
		return newThisState;
	}
	
	public boolean isNewLegLastFiscalYear() {
		return newLastState;
	}

	// 6. nested classes
	/**
	 * Watches the PV entry and resets it to the validated value when it exceeds the limits.
	 */
	private class EntryWatcher extends TextWatcherPlus {
		public EntryWatcher(View v) {
			super(v);
		}

		@Override
		public void afterTextChanged(View view, Editable editable) {
			if (!Controller.isInRefresh()) {
				PreciseNumber val;
				try {
					// Text that does not parse is logged and left in the field as typed, unlike
					// getPersonalPV, which turns it into zero.
					val = PreciseNumberFactory.build(editable.toString());
				} catch (Exception e) {
					Log.e("Could not parse value.", e);
					return;
				}
				Model model = Controller.getModel();
				if (model != null) {
					// The model returns the PV allowed for this leg in the current mode; leg is
					// null when a new leg is being added.
					PreciseNumber validatedValue = model.validateLegPV(isPotential, val, leg);

					// show the proper error if the PV exceeds the limits
					if (!validatedValue.equals(val)) {
						Controller.showHelp(R.array.over_pv_limit_error);
						personalPV.setValue(validatedValue.toString());
					}
				}
			}
		}
	}
}
