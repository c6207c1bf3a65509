/*
 * Keeps the modeler's app-wide state in static fields and coordinates it: the host activity and
 * its resources, the list of available models, the one model being edited, and cached country,
 * language and currency. Startup calls setModeler, then authenticate, which either goes straight
 * to onValidAuthentication or shows the login dialog whose credentials are sent by
 * AuthenticateTask. The current model is only replaced through setModel, which installs a listener
 * so any model change calls refreshModel; the inRefresh flag stops that refresh from re-entering
 * while a model is being installed. Confirmation dialogs carry their action's data as user data
 * and return through onAreYouSureClosed, which dispatches on the dialog's body string id. On
 * phones, moving between pages follows the fixed table in performPhoneTransition, and models are
 * stored as JSON files through the FileUtils preferred file-system proxy.
 */
package com.rennetix.amway.am11.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;

import com.rennetix.amway.am11.AmwayBusinessModeler;
import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.tasks.AuthenticateTask;
import com.rennetix.amway.am11.controller.tasks.LoadModelsTask;
import com.rennetix.amway.am11.dialog.BasePhoneDialog;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.amway.am11.dialog.DialogLogin;
import com.rennetix.amway.am11.dialog.DialogPhoneProductMix;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.dialog.DialogSaveProfile;
import com.rennetix.amway.am11.dialog.menu.MenuOpen;
import com.rennetix.amway.am11.model.Bonuses;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Credentials;
import com.rennetix.amway.am11.model.Currency;
import com.rennetix.amway.am11.model.IBO;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.Legs;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.Note;
import com.rennetix.amway.am11.model.ProductMix;
import com.rennetix.amway.am11.model.RegionEnums;
import com.rennetix.amway.am11.model.UserCredentials;
import com.rennetix.amway.am11.widget.NavigationPanel;
import com.rennetix.amway.am11.widget.Pagination;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.util.JSONUtils;
import com.rennetix.common.android.util.LocaleUtils;
import com.rennetix.common.android.util.WidgetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/** Static controller for the Modeler. Coordinates the modeler activity,
 * its dialogs and phone transitions, the loaded models, and the stored
 * preferences.
 *
 */
public class Controller {

	//======================================================================
	// Properties.
	//======================================================================

	public static final String PERSISTENT_STORAGE_FILE_NAME = "unsaved.json";
	/**
	 * Both files hold JSON of the form {"models": [...]}; the user-models file holds every saved
	 * USER model and is rewritten whole on each save or delete, while the unsaved file holds one
	 * model and is deleted once it has been read back.
	 */
	public static final String USER_MODELS_FILE_NAME = "user_models.json";

	/**
	 * Set by setModeler; most methods dereference it without a check, so they throw
	 * NullPointerException if called before setModeler.
	 */
	private static AmwayBusinessModeler modeler;
	/**
	 * Used for the default SharedPreferences and the package name; setModeler points it at the
	 * modeler activity.
	 */
	private static Context context;
	private static Resources resources;
	/**
	 * Read from a string resource in setModeler; it chooses between floating tablet dialogs and
	 * the paged phone flow in performPhoneTransition.
	 */
	private static boolean isTablet = false;

	/**
	 * Replaced wholesale by setModels; saveCurrentModel and deleteModel edit it in place and then
	 * rewrite the user-models file with only its USER entries.
	 */
	private static List<Model> models = new ArrayList<Model>();
	/**
	 * Null until a model is installed; openModel and saveCurrentModel work with deep copies, so
	 * the edited model and the matching list entry are separate objects.
	 */
	private static Model model;

	/**
	 * True only while setModel's body runs; refreshModel checks it so a change event fired during
	 * installation does not call setModel again.
	 */
	private static boolean inRefresh = false;

	/**
	 * Country and language are resolved lazily and reset to null by setModeler; currency below is
	 * cached until updateCountry clears it.
	 */
	private static RegionEnums.Country curCountry;
	private static RegionEnums.Language curLanguage;
	private static Currency currency;

	//======================================================================
	// Public/package static methods.
	//======================================================================

	/** Sets the context used for resources and preferences. */
	public static void setContext(Context c) {
		// Only context and resources change here; modeler keeps its old value, so methods that use
		// the activity still need setModeler first.
		context = c;
		resources = context.getResources();
	}

	/**
	 * Resets the language and country caches so they are re-read from the new activity's locale
	 * and preferences; currency is not reset here.
	 */
	public static void setModeler(AmwayBusinessModeler m) {
		modeler = m;
		context = modeler;
		resources = modeler.getResources();
		curLanguage = null;
		curCountry = null;

		// The stored version name is not updated here; it is updated only in
		// onValidAuthentication, so isNewVersion stays true and authenticate keeps showing the
		// login dialog until a login succeeds.
		if (isNewVersion()) {
			// Wipe out preference values on new version install.
			Log.d("Clearing out stored values.");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs
				.edit()
			  .remove("authenticated")
			  .remove("seenInitialHelp")
			  .remove("seenInitialHelp-2131099789")
			  .remove("seenInitialHelp-2131099787")
			  .remove("seenInitialHelp-2131099788")
			  .commit();
		}

		// A new activity starts with no model, so isModelLoaded returns false until setModel runs.
		model = null;
		// The resource is compared with the literal text "true"; any other value means phone
		// layout.
		isTablet = resources.getString(R.string.isTablet).equals("true");
		Log.d("isTablet: " + isTablet);
	}

	public static AmwayBusinessModeler getModeler() {
		return modeler;
	}

	public static Resources getResources() {
		return resources;
	}

	public static boolean isTablet() {
		return isTablet;
	}

	/**
	 * Both tests must pass: for example densityDpi DENSITY_XHIGH with scaledDensity 2.0 gives
	 * true, while a high-density screen (DENSITY_HIGH) gives false whatever its scale.
	 */
	public static boolean isHighDpiDevice() {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		return (metrics.scaledDensity > 1) &&
					 (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH);
	}

	/**
	 * The flag is written only by onValidAuthentication with a login dialog, and setModeler
	 * removes it when the version changes.
	 */
	public static boolean isAuthenticated() {
		return PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("authenticated", false);
	}

	public static boolean hasSeenInitialHelp() {
		return PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("seenInitialHelp", false);
	}

	/**
	 * Each help screen has its own flag, stored under "seenInitialHelp-" followed by the id passed
	 * in, and reads false until setSeenInitialHelp writes it.
	 */
	public static boolean hasSeenInitialHelp(int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("seenInitialHelp-" + id, false);
	}

	/**
	 * commit() writes synchronously, so the flag is stored before the call returns.
	 */
	private static void setSeenInitialHelp(int id) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putBoolean("seenInitialHelp-" + id, true).commit();
	}

	public static void showLoginDialog() {
		// Show the login dialog.
		modeler.showDialogFragment(AmwayBusinessModeler.DIALOG_LOGIN);
	}

	//----------------------------------------------------------------------
	// Version checking.
	//----------------------------------------------------------------------

	private static String getBuildPreference() {
		// Returns an empty string when nothing has been stored yet, which makes the first run
		// after install count as a new version.
		return PreferenceManager.getDefaultSharedPreferences(context)
													  .getString("versionName", "");
	}

	/**
	 * On any failure the exception is logged and an empty name is returned instead of throwing.
	 */
	private static String getVersionName() {
		String versionName = "";

		try {
			PackageManager manager = modeler.getPackageManager();
			PackageInfo info = manager.getPackageInfo(modeler.getPackageName(),
				0);
			versionName = info.versionName;
		} catch (Exception e) {
			Log.e("Couldn't get versionName.", e);
		}

		return versionName;
	}

	/**
	 * Called only after a successful authentication, which is what turns isNewVersion false for
	 * the rest of the session.
	 */
	private static void updateBuildPreference() {
		// Save current version name as preference.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs
			.edit()
			.putString("versionName", getVersionName())
			.commit();
	}

	/**
	 * Any difference counts, not only upgrades: a downgrade or a missing stored value also returns
	 * true.
	 */
	public static boolean isNewVersion() {
		String versionName = getVersionName();
		String buildPrefValue = getBuildPreference();
		Log.d("Current build: " + versionName +
			", Stored build: " + buildPrefValue);
		return !versionName.equals(buildPrefValue);
	}

	//----------------------------------------------------------------------
	// Authentication/login.
	//----------------------------------------------------------------------

	public static void authenticate() {
		// The login dialog is skipped only when the stored flag is set and the version is
		// unchanged; passing null makes onValidAuthentication leave country, language and stored
		// username as they are.
		if (isAuthenticated() && !isNewVersion()) {
			Log.d("Already authenticated.");
			// No login dialog to take settings from.
			onValidAuthentication(null);
		} else {
			showLoginDialog();
		}
	}

	public static void authenticate(DialogLogin dlg,
		String username, String password) {

		// The default URL applies to every country except Canada and DR, which each have their own
		// resource.
		String url = resources.getString(R.string.auth_url);
		if (dlg.getCountry().equals(RegionEnums.Country.CANADA)) {
			url = resources.getString(R.string.auth_url_ca);
		} else if (dlg.getCountry().equals(RegionEnums.Country.DR)) {
			url = resources.getString(R.string.auth_url_do);
		}

		// The request runs in an AsyncTask holding the dialog and chosen URL, so this method
		// returns before authentication finishes.
		new AuthenticateTask(modeler, dlg, url).execute(
			new Credentials[] { new UserCredentials(username, password) });
	}

	/**
	 * Ends a login, either from authenticate with no dialog or with the login dialog whose
	 * settings should be applied.
	 */
	public static void onValidAuthentication(DialogLogin dlg) {
		Log.d("onValidAuthentication");

		// Storing the version first makes later checks, such as loadModelFromPersistantStorage,
		// see this version as already authenticated.
		updateBuildPreference();

		if (dlg != null) {
			// Update country with setting from login dialog.
			updateCountry(dlg.getCountry(), false);
			// Update locale based on user selection from login dialog.
			modeler.setRemoveWhiteCoverDuringLocaleUpdate(false);
			// The country update just before has already cleared the cached currency and started
			// reloading models; the locale is then changed only if the chosen language differs
			// from the cached one.
			updateLanguage(dlg.getLanguage());

			// The dialog is read once more after dismiss, for the username stored with the
			// authenticated flag.
			dlg.dismiss();

			// Update preferences.
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			prefs
				.edit()
			  .putBoolean("authenticated", true)
			  .putString("username", dlg.getUsername())
			  .commit();
		}

		// Tablets show the notice as a dialog; phones drop the white cover and enter the page flow
		// at -2, which the transition table maps to the important-notice page.
		if (isTablet()) {
			// Show important notice.
			Log.d("show imp notice");
			modeler.showDialogFragment(AmwayBusinessModeler.DIALOG_IMPORTANT_NOTICE);
		} else {
			modeler.removeWhiteCover();
			performPhoneTransition(-2, true, 0);
		}
	}

	//----------------------------------------------------------------------
	// Models.
	//----------------------------------------------------------------------

	public static void loadModels() {
		// Loading runs asynchronously; setModels is where the result is handed back.
		new LoadModelsTask(resources).execute((Void) null);
	}

	/**
	 * Replaces the whole list and then tells the modeler, which takes the next startup step.
	 */
	public static void setModels(List<Model> modelsArr) {
		// Once models are loaded, we trigger the modeler to handle the
		// next step.
		models = modelsArr;
		modeler.onModelsLoaded();
	}

	public static List<Model> getModels() {
		return models;
	}

	public static void setModel(int index) {
		// The index must be valid for the list; the entry itself, not a copy, becomes the current
		// model, so edits change that entry.
		setModel(models.get(index));
	}

	public static void setModelAndDeepCopy(Model m) {
		// The copy keeps later edits from reaching the model passed in, such as an entry in the
		// saved list.
		setModel(m.deepCopy());
	}

	/**
	 * Calling this with the current model is how refreshes work: the same object is detached,
	 * passed to the modeler again and given a fresh listener.
	 */
	public static void setModel(Model m) {
		if (model != null) {
			// Set listener to null so that when we replace the model,
			// other objects won't be force-refreshed by the
			// removed (previous) model. This prevents some nasty
			// (and hidden) infinite recursion.
			model.setModelListener(null);
			// If m is null, the log call below throws inside the try, the error is logged and no
			// model stays loaded.
			model = null;
		}

		// Raised before modeler.setModel, so change events fired while the modeler rebuilds its
		// views are ignored by refreshModel.
		inRefresh = true;
		try {
			Log.d("Setting model: " + m.getProfile().getName());

			model = m;
			modeler.setModel(model);
			// The listener is added last, after the modeler has taken the model, so only later
			// changes trigger refreshModel, which runs setModel again on the same model.
			model.setModelListener(new Model.ModelListener() {
				@Override
				public void modelChanged(Model model) {
					Controller.refreshModel();
				}
			});
		} catch (Exception e) {
			Log.e("Error setting model.", e);
		} finally {
			inRefresh = false;
		}
	}

	/**
	 * Reads JSON through the activity's ContentResolver and installs it as a USER model; if
	 * opening or parsing fails the error is logged and the current model is left unchanged.
	 */
	public static void setModel(Uri uri) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		boolean hasOut = false;

		try {
			try {
				// Read model from external file.
				ContentResolver cr = modeler.getContentResolver();
				in = cr.openInputStream(uri);
				JSONObject obj = JSONUtils.loadJSONObject(in);
				Model m = Model.buildModel(Model.Type.USER, obj);
				setModel(m);
			} finally {
				if (in != null) {
					in.close();
				}
				if (hasOut) {
					out.close();
				}
			}
		} catch (Exception e) {
			Log.e("Couldn't load model from Uri.", e);
		}
	}

	/**
	 * No user data is passed, which onAreYouSureClosed reads as creating a new model rather than
	 * opening one.
	 */
	public static void triggerCreateNewModel() {
		// Show the are you sure dialog.
		showAreYouSure(R.string.unsaved_changes_will_be_lost);
	}

	/**
	 * Installs an empty USER model at once, so the profile pages edit it rather than building
	 * another one in onProfileClose.
	 */
	public static void createNewModel() {
		// Create and begin a new model.
		Model m = new Model(Model.Type.USER);
		setModel(m);

		// And have user fill out profile info.
		if (isTablet()) {
			// The profile dialog receives the new model only when getCurrentPhoneDialog already
			// reports a DialogProfile right after this call.
			modeler.showDialogFragment(AmwayBusinessModeler.DIALOG_PROFILE);

			// Initialize values.
			if (modeler.getCurrentPhoneDialog() instanceof DialogProfile) {
				DialogProfile dlg = (DialogProfile)modeler.getCurrentPhoneDialog();
				dlg.setModel(m);
			}
		} else {
			// Phones move from the -1 start state to the profile page.
			performPhoneTransition(-1, true, 0);
		}
	}

	public static boolean isModelLoaded() {
		return model != null;
	}

	public static Model getModel() {
		return model;
	}

	/**
	 * Builds prefix, underscore, country code and looks it up as a raw resource; a code xx with
	 * prefix currency looks for currency_xx, and a missing resource gives 0 from getIdentifier.
	 */
	public static int getCountryResId(String prefix) {
		String name = prefix + "_" + getCurrentCountry().getCode();
		return resources.getIdentifier(name, "raw", context.getPackageName());
	}

	//----------------------------------------------------------------------
	// Profiles.
	//----------------------------------------------------------------------

	/** Called when a profile dialog either closes, or transitions (phones).
	 *
	 */
	public static void onProfileClose(DialogProfile dlg) {
		// Takes name, time in business and highest level from the dialog and writes them into the
		// model.
		Log.d("onProfileClose: " + isModelLoaded());

		String name = dlg.getName();
		IBO.TimeInBusiness vintage = dlg.getLength();
		IBO.BusinessLevel highestBusinessLevel = dlg.getLevel();

		Log.d("set vintage: " + vintage + ", " + highestBusinessLevel);

		// If we have no loaded model, create a new one and fill with
		// profile data.
		Model m;
		// With no model loaded a new USER model is built; otherwise the current model is edited in
		// place.
		if (!isModelLoaded()) {
			m = new Model(Model.Type.USER);
		} else {
			m = model;
		}

		// Update profile data.
		IBO baselineIbo = m.getBaseline().getIBO();
		// Both IBOs receive the same name, vintage and level, so baseline and potential describe
		// the same person.
		IBO potentialIbo = m.getPotential().getIBO();

		baselineIbo.setName(name);
		baselineIbo.setVintage(vintage);
		baselineIbo.setHighestBusinessLevel(highestBusinessLevel);

		potentialIbo.setName(name);
		potentialIbo.setVintage(vintage);
		potentialIbo.setHighestBusinessLevel(highestBusinessLevel);

		// Update model profile.
		m.getProfile().setName(name);

		// Set the new model, or refresh the already loaded one.
		if (!isModelLoaded()) {
			// A new model goes through setModel; a loaded one is passed through refreshModel so
			// the modeler reads the changed profile again.
			setModel(m);
		} else {
			refreshModel();
		}

		// Phones have additional steps.
		if (!isTablet()) {
			// Phones then move forward from the profile page to the business page.
			performPhoneTransition(dlg.getDialogId(), true, 0);
		}
	}

	//----------------------------------------------------------------------
	// Legs.
	//----------------------------------------------------------------------

	public static void onAddLegClose(DialogAddLeg dlg) {
		// Applies the dialog's result to the baseline or potential legs; ACTION_CANCEL leaves the
		// model untouched.
		Log.d("onAddLegClose: " + (dlg.getAction() != DialogAddLeg.ACTION_CANCEL));

		// Only do something if we didn't cancel out of the dialog (action 0).
		if (dlg.getAction() != DialogAddLeg.ACTION_CANCEL) {
			// Get the appropriate business model.
			BusinessModel bModel;
			// If no model is loaded both getters return null and the getLegs call below throws.
			if (dlg.isCalledFromPotential()) {
				bModel = getLoadedPotentialBusinessModel();
			} else {
				bModel = getLoadedBaselineBusinessModel();
			}

			Legs legs = bModel.getLegs();
			Leg legToEdit = dlg.getLegToEdit();
			// Action 1 adds or updates a leg, action 2 removes it.
			if (dlg.getAction() == DialogAddLeg.ACTION_SAVE) {
				Log.d("Adding new leg (" + dlg.getName() +
					"): " + dlg.isCalledFromPotential());

				// A null leg to edit means a new leg; addLeg's second argument is true for the
				// baseline and false for the potential business.
				if (legToEdit == null) {
					// If a legToEdit is null, then we have a new leg
					// that we're creating.
					Leg leg = model.createLeg(
						dlg.getName(),
						dlg.getPersonalPV(),
						dlg.isQualifier50(),
						dlg.isQualifier200(),
						dlg.isPlatinumInLeg(),
						dlg.isNewLegThisFiscalYear(),
						dlg.isNewLegLastFiscalYear());
					// Model listener will handle the model-changed event.
					model.addLeg(leg, dlg.isCalledFromPotential() ? false : true);
				} else {
					// If we have a leg to edit, then we are updating an
					// existing leg.
					Leg newLeg = new Leg(model, legToEdit.getID(), dlg.getName(),
						dlg.getPersonalPV(),
						dlg.isQualifier50(), dlg.isQualifier200(),
						dlg.isPlatinumInLeg(), dlg.isNewLegThisFiscalYear(),
						dlg.isNewLegLastFiscalYear());
					// The edited leg is rebuilt with the old leg's ID, so updateLeg replaces the
					// entry with that ID.
					legs.updateLeg(newLeg);
				}
			} else if (dlg.getAction() == DialogAddLeg.ACTION_DELETE) {
				Log.d("removing leg");
				// Deletion depends on the dialog's leg to edit; with none set, getID throws.
				legs.removeLeg(legToEdit.getID());
			}
		}
	}

	//----------------------------------------------------------------------
	// Business model management.
	//----------------------------------------------------------------------

	public static BusinessModel getLoadedBaselineBusinessModel() {
		// Returns null with a warning when no model is loaded; callers such as getBaselineLeg
		// dereference the result without checking.
		BusinessModel model = null;
		if (Controller.model == null) {
			Log.w("No model currently loaded; cannot get baseline.");
		} else {
			model = Controller.model.getBaseline();
		}
		return model;
	}

	public static BusinessModel getLoadedPotentialBusinessModel() {
		BusinessModel model = null;
		if (Controller.model == null) {
			Log.w("No model currently loaded; cannot get potential.");
		} else {
			model = Controller.model.getPotential();
		}
		return model;
	}

	/**
	 * True selects the potential business model, false the baseline.
	 */
	public static BusinessModel getLoadedBusinessModel(boolean isPotential) {
		return isPotential ?
			getLoadedPotentialBusinessModel() :
			getLoadedBaselineBusinessModel();
	}

	//----------------------------------------------------------------------
	// Leg management.
	//----------------------------------------------------------------------

	public static Leg getBaselineLeg(int legId) {
		// Looks up the leg in the baseline legs only; throws if no model is loaded.
		BusinessModel baselineModel = getLoadedBaselineBusinessModel();
		return baselineModel.getLegs().getLegByID(legId);
	}

	//----------------------------------------------------------------------
	// Bonuses and compensation.
	//----------------------------------------------------------------------

	/** Reloads the country-specific parts of the model: bonuses, currency
	 *  and product mix.
	 *
	 */
	public static void reloadModel() {
		// Rebuilds the country-specific pieces from the current resources and then runs setModel
		// on the same model so the modeler recalculates; with no model loaded it does nothing.
		if (model != null) {
			try {
				Log.d("Reloading model...");
				long start = System.currentTimeMillis();

				// Pass in resources to set the bonuses and currency.
				Bonuses bonuses = Bonuses.buildBonuses(resources);
				// Use the last-loaded currency.
				Currency currency = getCurrency();
				// The product mix is built for the current model, so it is rebuilt here rather
				// than cached like the currency.
				ProductMix pMix = ProductMix.buildProductMix(model, resources);
				model.setCountrySpecificObjects(bonuses, currency, pMix);
				// Force a refresh of the model.
				setModel(model);

				Log.d("Model reloaded (" + (System.currentTimeMillis() - start) +
					" ms).");
			} catch (Exception e) {
				Log.e("Couldn't reload model.", e);
			}
		}
	}

	/**
	 * Lets other classes skip work triggered while setModel is installing a model.
	 */
	public static boolean isInRefresh() {
		return inRefresh;
	}

	/**
	 * Runs setModel again on the current model; the inRefresh check is what breaks the loop of
	 * listener callback into setModel.
	 */
	public static void refreshModel() {
		// Set the model again, to reprocess any data that's now been
		// changed.
		if (model != null && !inRefresh) {
			try {
				Log.d("Refreshing model...");
				long start = System.currentTimeMillis();
				setModel(model);
				Log.d("Model refreshed (" + (System.currentTimeMillis() - start) +
					" ms).");
			} catch (Exception e) {
				Log.e("Couldn't refresh model.", e);
			}
		}
	}

	/**
	 * Loads the currency_ raw file for the current country; a failed load also caches a default
	 * Currency, so it is not retried until updateCountry clears the cache.
	 */
	public static Currency getCurrency() {
		// Cache result if we've already loaded the currency.
		if (currency == null) {
			try {
				JSONObject obj = JSONUtils.loadJSONObject(resources,
					getCountryResId("currency"));
				currency = new Currency(obj);
			} catch (Exception e) {
				Log.e("Could not build currency.", e);
				currency = new Currency();
			}
		}

		return currency;
	}

	//----------------------------------------------------------------------
	// Dialogs.
	//----------------------------------------------------------------------

	public static void showAddLegDialog(boolean isPotential, Leg legToEdit) {
		// Check that business is under the leg limit.
		if ((legToEdit == null) && !(model.canAddLeg(isPotential))) {
			// Only adding is limited: editing an existing leg skips the canAddLeg check, and when
			// over the limit the error help is shown instead of any dialog.
			showHelp(R.array.over_leg_limit_error);
		} else {
			// Phones open add-leg from the current page with branch 1 and the leg as user data, so
			// a phone dialog must be showing; the transition then uses the leg's name as header.
			if (isTablet()) {
				// If we're tablet, show the modeless add-leg dialog,
				// and let the listener handle the model callback.
				modeler.showAddLegDialog(isPotential, legToEdit);
			} else {
				// If we're phone, we launch add leg via regular phone
				// navigation.
				performPhoneTransition(modeler.getCurrentPhoneDialog().getDialogId(),
					true, 1,
					isPotential, legToEdit);
			}
		}
	}

	//----------------------------------------------------------------------
	// Language and country.
	//----------------------------------------------------------------------

	public static RegionEnums.Language getCurrentLanguage() {
		// Resolved once from the activity's current locale and cached until updateLanguage or
		// setModeler changes it.
		Log.d("current language: " + curLanguage);

		if (curLanguage == null) {
			Locale locale = LocaleUtils.getCurrentLocale(modeler);
			curLanguage = RegionEnums.Language.getFromLocale(locale);
		}

		return curLanguage;
	}

	/**
	 * Compares with the cached value, which may still be null if getCurrentLanguage was never
	 * called; then any language triggers a locale update.
	 */
	public static void updateLanguage(RegionEnums.Language language) {
		if (curLanguage != language) {
			// We have to change the Activity-wide locale settings.
			LocaleUtils.updateLocale(modeler, language.getLocale(), true);
			// Tell the modeler about the new locale.
			modeler.updateLocale(language.getLocale());
			// Set current language.
			curLanguage = language;
		}
	}

	/**
	 * The country is stored as its enum ordinal, with -1 meaning none; for example no stored value
	 * gives US, and a stored 0 gives the first constant of Country.
	 */
	public static RegionEnums.Country getCurrentCountry() {
		if (curCountry == null) {
			int countryOrdinal = PreferenceManager
				.getDefaultSharedPreferences(context)
				.getInt("country", -1);
			if (countryOrdinal < 0) {
				curCountry = RegionEnums.Country.US;
			} else {
				curCountry = RegionEnums.Country.values()[countryOrdinal];
			}
		}
		return curCountry;
	}

	/**
	 * Persists the choice, clears the cached currency and starts the asynchronous model reload; a
	 * requested new model is created before that reload has finished.
	 */
	public static void updateCountry(RegionEnums.Country country,
		boolean createNewModel) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.edit().putInt("country", country.ordinal()).commit();
		// Set current country to new country.
		curCountry = country;
		// Clear cached currency.
		currency = null;
		// Reload models.
		loadModels();
		if (createNewModel) {
			// Create a new model now.
			createNewModel();
		}
	}

	//----------------------------------------------------------------------
	// Confirmations.
	//----------------------------------------------------------------------

	public static void showAreYouSure(int resid) {
		showAreYouSure(resid, null);
	}

	/**
	 * The user data is handed back on the closed dialog, where onAreYouSureClosed reads it.
	 */
	public static void showAreYouSure(int resid, Object userData) {
		modeler.showAreYouSureDialog(resid, userData);
	}

	/**
	 * Dispatches on the body string id; each id expects the user data that its trigger method
	 * attached.
	 */
	public static void onAreYouSureClosed(DialogAreYouSure dlg) {
		if (!dlg.isOK()) {
			int bodyId = dlg.getBodyResId();
			// On cancel only the leg confirmation needs work: its user data must be the add-leg
			// dialog, whose action is reset so the user can choose again.
			if (bodyId == R.string.all_data_with_this_leg_will_be_lost) {
				// Reset the leg dialog's current action for another
				// chance.
				((DialogAddLeg)dlg.getUserData()).resetAction();
			}
		} else {
			// Yes; now do something.
			int bodyResId = dlg.getBodyResId();

			if (bodyResId == R.string.unsaved_changes_will_be_lost) {
				// User chose to create or open a model anyway.
				Model openModel = (Model)dlg.getUserData();
				// Null user data came from triggerCreateNewModel; a model came from
				// triggerOpenModel.
				if (openModel == null) {
					createNewModel();
				} else {
					openModel(openModel);
				}
			} else if (bodyResId == R.string.all_data_with_this_leg_will_be_lost) {
				// Dismiss the add leg dialog.
				Log.d("AYSclosed");
				modeler.dismissDialogFragment(AmwayBusinessModeler.DIALOG_ADDLEG);
			} else if (bodyResId == R.string.all_data_will_be_lost) {
				// Expects the two-element array built by triggerDeleteModel: the model, then the
				// menu to refresh.
				Object[] data = (Object[])dlg.getUserData();
				deleteModel((Model)data[0], (MenuOpen)data[1]);
			} else if (bodyResId == R.string.all_data_with_this_note_will_be_lost) {
				deleteNote((Note)dlg.getUserData());
			}
		}
	}

	//----------------------------------------------------------------------
	// Notes.
	//----------------------------------------------------------------------

	public static void triggerDeleteNote(Note note) {
		showAreYouSure(R.string.all_data_with_this_note_will_be_lost, note);
	}

	public static void deleteNote(Note note) {
		// Requires a loaded model.
		model.getNotes().removeNote(note);
	}

	//----------------------------------------------------------------------
	// Model menu.
	//----------------------------------------------------------------------

	public static void triggerDeleteModel(Model model, MenuOpen menu) {
		showAreYouSure(R.string.all_data_will_be_lost,
			new Object[] { model, menu });
	}

	/**
	 * Removes the entry, rewrites the user-models file and then refreshes the menu with the
	 * updated list.
	 */
	public static void deleteModel(Model m, MenuOpen menu) {
		models.remove(m);
		writeUserModelsToFile();
		menu.refreshModels(models);
	}

	public static void triggerOpenModel(Model model) {
		showAreYouSure(R.string.unsaved_changes_will_be_lost, model);
	}

	/**
	 * Opens a copy, so changes stay out of the listed model until it is saved again.
	 */
	private static void openModel(Model model) {
		// Set the current model to a copy of the specified model.
		setModelAndDeepCopy(model);

		// Tablets close the profile dialog, since the opened model already has a profile.
		if (isTablet()) {
			// Remove the profile dialog.
			modeler.removeDialogFragment(AmwayBusinessModeler.DIALOG_PROFILE);
		}

		// On phones, move on to the profile page unless it's already shown.
		if (!isTablet() && !(modeler.getCurrentPhoneDialog() instanceof
			DialogProfile)) {
			// Phones go to the profile page unless it is already showing.
			performPhoneTransition(-1, true, 0);
		}
	}

	/**
	 * Only USER models are checked, with a case-sensitive exact match; the name must not be null.
	 */
	public static boolean saveNameExists(String name) {
		boolean saveNameExists = false;
		for (Model m : models) {
			if (m.getType() == Model.Type.USER) {
				if (name.equals(m.getProfile().getSaveName())) {
					saveNameExists = true;
					break;
				}
			}
		}

		return saveNameExists;
	}

	/**
	 * Parses the model like setModel(Uri) but writes it to the unsaved file instead of installing
	 * it, so a later loadModelFromPersistantStorage picks it up.
	 */
	public static void writeURIModelToPersistantStorage(Uri dataUri, Context context) {
		InputStream in = null;
		ByteArrayOutputStream out = null;
		boolean hasOut = false;

		try {
			try {
				// Read model from external file.
				ContentResolver cr = context.getContentResolver();
				in = cr.openInputStream(dataUri);
				JSONObject obj = JSONUtils.loadJSONObject(in);
				Model m = Model.buildModel(Model.Type.USER, obj);
				writeModelToPersistantStorage(m);
			} finally {
				if (in != null) {
					in.close();
				}
				if (hasOut) {
					out.close();
				}
			}
		} catch (Exception e) {
			Log.e("Couldn't load model from Uri.", e);
		}
	}

	//----------------------------------------------------------------------
	// Persistant storage.
	//----------------------------------------------------------------------

	private static void writeModelToPersistantStorage(Model m) {
		// Only a non-null model with a non-empty profile name is written, as a one-element models
		// array.
		if (m != null && !m.getProfile().getName().equals("")) {
			InputStream in = null;
			OutputStream out = null;

			try {
				try {
					// Save model as file in external files.
					JSONArray arr = new JSONArray();
					arr.put(m.saveToJSON());

					JSONObject outputObj = new JSONObject();
					outputObj.put("models", arr);
					// toString(1) indents the JSON one space per level.
					String objStr = outputObj.toString(1);

					File outputFile = FileUtils.getPreferredProxy()
						.createNewFile(PERSISTENT_STORAGE_FILE_NAME);

					in = new ByteArrayInputStream(objStr.getBytes("UTF-8"));
					out = new FileOutputStream(outputFile);

					FileUtils.copy(in, out);
				} finally {
					if (in != null) {
						in.close();
					}
					if (out != null) {
						out.close();
					}
				}
			} catch (Exception e) {
				Log.e("Could not save to persistant storage.", e);
			}
		}
	}

	public static void writeCurrentModelToPersistantStorage() {
		writeModelToPersistantStorage(model);
	}

	/** Load model from persistant storage and delete the storage file. Returns
	 * true if model was successfully loaded; else false.
	 *
	 * @return True if model was loaded, false otherwise.
	 */
	public static boolean loadModelFromPersistantStorage() {
		// Skipped, with the file left in place, after a version change or when not authenticated.
		boolean loaded = false;

		if (isNewVersion() || !isAuthenticated()) {
			Log.d("Skipping onModelLoad");
			return loaded;
		}

		InputStream in = null;

		File file = FileUtils.getPreferredProxy()
			.getFile(PERSISTENT_STORAGE_FILE_NAME);

		// The file is deleted after the attempt whether or not parsing succeeded, so a bad file is
		// dropped after one try.
		if (file.exists()) {
			try {
				try {
					in = new FileInputStream(file);
					JSONObject modelsObj = JSONUtils.loadJSONObject(in);

					if (modelsObj != null) {
						JSONArray arr = JSONUtils.getArray(modelsObj, "models");
						if (arr.length() > 0) {
							// Only the first model in the array is used.
							JSONObject obj = arr.getJSONObject(0);
							if (obj != null) {
								Model m = Model.buildModel(Model.Type.USER, obj);
								setModel(m);
								loaded = true;
							}
						}
					}
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} catch (Exception e) {
				Log.e("Error loading from persistant storage.", e);
			}

			// Delete persistant storage file.
			file.delete();
		}

		return loaded;
	}

	//----------------------------------------------------------------------
	// Saving.
	//----------------------------------------------------------------------

	public static void triggerSaveCurrentModel() {
		// The save dialog later calls saveCurrentModel with the chosen name.
		modeler.showDialogFragment(AmwayBusinessModeler.DIALOG_SAVE_PROFILE);
	}

	/**
	 * Requires a loaded model; it is marked USER and clean, and a deep copy goes into the list so
	 * later edits do not change the saved entry.
	 */
	public static void saveCurrentModel(DialogSaveProfile dialog) {
		Log.d("Save model.");

		String saveName = dialog.getName();
		model.getProfile().setSaveName(saveName);
		model.setType(Model.Type.USER);
		model.clearDirty();
		models.remove(model);
		models.add(model.deepCopy());
		writeUserModelsToFile();
	}

	/**
	 * Writes every USER model in the list into one file; models of other types are left out.
	 */
	private static void writeUserModelsToFile() {
		InputStream in = null;
		OutputStream out = null;

		try {
			try {
				// Save all user models in one file in external files.
				JSONArray arr = new JSONArray();
				for (Model m : models) {
					if (m.getType() == Model.Type.USER)
						arr.put(m.saveToJSON());
				}

				JSONObject outputObj = new JSONObject();
				outputObj.put("models", arr);
				String objStr = outputObj.toString(1);

				File outputFile = FileUtils.getPreferredProxy()
					.createNewFile(USER_MODELS_FILE_NAME);

				in = new ByteArrayInputStream(objStr.getBytes("UTF-8"));
				out = new FileOutputStream(outputFile);

				FileUtils.copy(in, out);
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
		} catch (Exception e) {
			Log.e("Could not save user models.", e);
		}
	}

	//----------------------------------------------------------------------
	// Emailing.
	//----------------------------------------------------------------------

	public static void emailCurrentModel() {
		Log.d("Email model.");

		if (model == null) {
			Log.w("No model loaded.");
			return;
		}

		// The profile name is used as the file name as it stands, with the .abm suffix added.
		String filename = model.getProfile().getName() + ".abm";

		InputStream in = null;
		OutputStream out = null;

		try {
			// Create file and write.
			File outputFile;
			try {
				// Serialize model.
				String objStr = model.saveToJSON().toString(1);

				FileUtils.FileSystemProxy fsProxy =
					FileUtils.getPreferredProxy();
				outputFile = fsProxy.createNewFile(filename);
				in = new ByteArrayInputStream(objStr.getBytes("UTF-8"));
				out = new FileOutputStream(outputFile);
				FileUtils.copy(in, out);
			} finally {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}

			// Build message body.
			String bodyText = "";
			// The three resource strings are joined with blank lines between them.
			bodyText += resources.getString(R.string.to_open_on_mobile_devices);
			bodyText += "\n\n";
			bodyText += resources.getString(R.string.to_open_on_desktop_computers);
			bodyText += "\n\n";
			bodyText += resources.getString(R.string.must_have_modeler_installed);

			// Email.
			String subject = "";
			// The saved file is shared as text/plain with an empty subject.
			FileUtils.makeShareableAndShare(modeler, "text/plain", outputFile,
				subject, bodyText);
		} catch (Exception e) {
			Log.e("Could not email current model.", e);
		}
	}

	//----------------------------------------------------------------------
	// Alerts.
	//----------------------------------------------------------------------

	public static void showHelp(int resId) {
		modeler.showHelpDialog(resId);
	}

	public static void showHelp(int[] resIds) {
		modeler.showHelpDialog(resIds);
	}

	public static void showLoginError(int resId) {
		// Resolves the string id first and shows it through the text overload.
		showLoginError(resources.getString(resId));
	}

	public static void showLoginError(String text) {
		modeler.showLoginErrorDialog(text);
	}

	//----------------------------------------------------------------------
	// Transitions.
	//----------------------------------------------------------------------

	public static void performPhoneTransition(int fromDialogId,
		boolean forward, int branch) {
		// Takes the potential flag from the page now showing, or false when no phone dialog is
		// showing, and carries no user data.
		boolean isPotential = false;
		BasePhoneDialog dlg = modeler.getCurrentPhoneDialog();
		if (dlg != null) {
			isPotential = dlg.isPotential();
		}

		performPhoneTransition(fromDialogId, forward, branch,
			isPotential, null);
	}

	/**
	 * Works in two stages: the table maps source page, direction and branch to a target page,
	 * possibly flipping isPotential, then the navigation panel, pagination, one-time help and
	 * fragment are set for that target. For example, forward from baseline legs with branch 0
	 * gives the potential business page with page 3.
	 */
	public static void performPhoneTransition(int fromDialogId,
		boolean forward, int branch, boolean isPotential, Object userData) {
		Log.d("performPhoneTransition: " + fromDialogId + ", " + forward +
			", " + branch + ", " + isPotential + ", " +
			(userData == null ? "null" : userData.getClass().getSimpleName()));

		// Stays -1 for any combination not listed, so the transition is logged and the screen is
		// left unchanged.
		int newDialogId = -1;

		// Forward transitions.
		if (forward) {
			switch (fromDialogId) {
				// -2 and -1 are start states with no page: -2 comes from onValidAuthentication, -1
				// from createNewModel and openModel.
				case -2:
					// Login -> Important notices.
					newDialogId = AmwayBusinessModeler.DIALOG_IMPORTANT_NOTICE;
					break;
				case -1:
					// ModelLoad -> Profile.
					newDialogId = AmwayBusinessModeler.DIALOG_PROFILE;
					break;
				case AmwayBusinessModeler.DIALOG_PROFILE:
					// Profile -> Personal.
					newDialogId = AmwayBusinessModeler.DIALOG_PHONE_BUSINESS;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_BUSINESS:
					// Personal -> various.
					switch (branch) {
						case 0:
							// Personal -> Legs.
							newDialogId = AmwayBusinessModeler.DIALOG_PHONE_LEGS;
							break;
						case 1:
							// Personal -> Product mix.
							newDialogId = AmwayBusinessModeler.DIALOG_PHONE_PRODUCT_MIX;
							break;
					}
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_LEGS:
					// Legs -> various.
					switch (branch) {
						case 0:
							// Branch 0 is next: baseline legs lead to the potential business page,
							// potential legs to the results.
							if (!isPotential) {
								// If not potential, move to potential Personal.
								isPotential = true;
								newDialogId = AmwayBusinessModeler.DIALOG_PHONE_BUSINESS;
							} else {
								// If potential, move to Results.
								newDialogId = AmwayBusinessModeler.DIALOG_PHONE_RESULTS;
							}
							break;
						// Branch 1 comes from showAddLegDialog and branch 2 from the panel's plus
						// button; both open add-leg.
						case 1:
						case 2:
							// Legs -> Add/edit leg.
							newDialogId = AmwayBusinessModeler.DIALOG_ADDLEG;
							break;
					}
					break;
				default:
					break;
			}
		}
		// Backward transitions.
		else {
			switch (fromDialogId) {
				case AmwayBusinessModeler.DIALOG_ADDLEG:
					// Add/edit leg -> Legs.
					newDialogId = AmwayBusinessModeler.DIALOG_PHONE_LEGS;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_BUSINESS:
					// Back from the potential business page returns to the baseline legs, not to
					// the profile.
					if (isPotential) {
						// Potential Personal -> current Legs.
						isPotential = false;
						newDialogId = AmwayBusinessModeler.DIALOG_PHONE_LEGS;
					} else {
						// Personal -> Profile.
						newDialogId = AmwayBusinessModeler.DIALOG_PROFILE;
					}
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_PRODUCT_MIX:
					// Product mix -> Personal.
					newDialogId = AmwayBusinessModeler.DIALOG_PHONE_BUSINESS;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_LEGS:
					// Legs -> Personal.
					newDialogId = AmwayBusinessModeler.DIALOG_PHONE_BUSINESS;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_RESULTS:
					// Results -> Legs.
					newDialogId = AmwayBusinessModeler.DIALOG_PHONE_LEGS;
					break;
			}
		}

		// Do the actual transition.
		if (newDialogId < 0) {
			Log.w("Cannot transition " + (forward ? "forward" : "backward") +
				" from " + fromDialogId + ".");
		} else {
			// Set navigation panel text and buttons accordingly.
			int headerId = 0, subHeaderId = 0;
			int newPage = 0;
			NavigationPanel.ButtonStyle leftButtonStyle =
				NavigationPanel.ButtonStyle.INVISIBLE;
			int leftButtonTextId = 0;
			NavigationPanel.ButtonStyle rightButtonStyle =
				NavigationPanel.ButtonStyle.INVISIBLE;
			int rightButtonTextId = 0;
			boolean paginationVisible = true;

			// Page indexes: profile 0, baseline business 1, baseline legs 2, potential business 3,
			// potential legs 4; the other pages hide pagination.
			switch (newDialogId) {
				case AmwayBusinessModeler.DIALOG_PROFILE:
					headerId = R.string.profile;
					newPage = 0;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_BUSINESS:
					if (!isPotential) {
						subHeaderId = R.string.current_business;
						newPage = 1;
					} else {
						subHeaderId = R.string.potential_business;
						newPage = 3;
					}
					headerId = R.string.personal;
					leftButtonStyle = NavigationPanel.ButtonStyle.IMAGE_LEFT_ARROW;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_PRODUCT_MIX:
					headerId = R.string.personal;
					if (!isPotential) {
						subHeaderId = R.string.current_business;
					} else {
						subHeaderId = R.string.potential_business;
					}
					paginationVisible = false;
					rightButtonStyle = NavigationPanel.ButtonStyle.TEXT;
					rightButtonTextId = R.string.done;
					break;
				case AmwayBusinessModeler.DIALOG_IMPORTANT_NOTICE:
					headerId = R.string.important_notices;
					paginationVisible = false;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_LEGS:
					headerId = R.string.legs;
					if (!isPotential) {
						subHeaderId = R.string.current_business;
						newPage = 2;
					} else {
						subHeaderId = R.string.potential_business;
						newPage = 4;
					}
					leftButtonStyle = NavigationPanel.ButtonStyle.IMAGE_LEFT_ARROW;
					rightButtonStyle = NavigationPanel.ButtonStyle.IMAGE_PLUS;
					break;
				case AmwayBusinessModeler.DIALOG_ADDLEG:
					headerId = R.string.add_leg;
					if (!isPotential) {
						subHeaderId = R.string.current_business;
					} else {
						subHeaderId = R.string.potential_business;
					}
					paginationVisible = false;
					leftButtonStyle = NavigationPanel.ButtonStyle.TEXT;
					leftButtonTextId = R.string.cancel;
					rightButtonStyle = NavigationPanel.ButtonStyle.TEXT;
					rightButtonTextId = R.string.save;
					break;
				case AmwayBusinessModeler.DIALOG_PHONE_RESULTS:
					headerId = R.string.results;
					paginationVisible = false;
					leftButtonStyle = NavigationPanel.ButtonStyle.IMAGE_LEFT_ARROW;
					break;
			}

			NavigationPanel navPanel = modeler.getNavigationPanel();
			navPanel.setHeader(headerId);
			navPanel.setSubheader(subHeaderId);

			// If we're dealing with add/edit leg, change the header.
			if (newDialogId == AmwayBusinessModeler.DIALOG_ADDLEG) {
				// Null user data means a new leg, so the header stays the add-leg string; an
				// existing leg shows its name.
				Leg leg = (Leg)userData;
				if (leg != null) {
					navPanel.setHeader(leg.getName());
				}

				// Also set up the Add Leg dialog.
				modeler.setAddLegDialogParams(isPotential, leg);
			}

			// Check for any prompts to display one-time help.
			checkForPhoneOneTimeHelp(newDialogId, isPotential);

			navPanel.setButton(true, leftButtonStyle, leftButtonTextId);
			navPanel.setButton(false, rightButtonStyle, rightButtonTextId);
			// Potential mode is on for every potential page except results.
			navPanel.setPotentialMode(isPotential && (newDialogId != AmwayBusinessModeler.DIALOG_PHONE_RESULTS));

			Pagination pag = modeler.getPagination();
			pag.setPage(newPage);
			pag.setVisibility(paginationVisible ? View.VISIBLE : View.GONE);

			// Show the dialog
			modeler.showDialogFragment(newDialogId, null, R.id.main_content,
				isPotential, userData);

			// The keyboard is hidden after the new page is shown.
			hideKeyboard();
		}
	}

	/**
	 * Picks at most one help screen for the target page and shows it only if its flag is unset;
	 * the help's own string id doubles as the flag id.
	 */
	private static void checkForPhoneOneTimeHelp(int newDialogId, boolean isPotential) {
		int resId = 0;

		switch (newDialogId) {
			case AmwayBusinessModeler.DIALOG_PHONE_BUSINESS:
				// Check if it's a potential.
				if (isPotential) {
					// Check for change data help.
					if (!hasSeenInitialHelp(R.string.change_data)) {
						resId = R.string.change_data;
					}
				} else {
					// Check for enter data help.
					if (!hasSeenInitialHelp(R.string.enter_data)) {
						resId = R.string.enter_data;
					}
				} break;
			case AmwayBusinessModeler.DIALOG_PHONE_LEGS:
				// Check for add leg help.
				if (!hasSeenInitialHelp(R.string.add_legs_and_info)) {
					resId = R.string.add_legs_and_info;
				}
				break;
		}

		if (resId != 0) {
			showHelp(resId);
			// The flag is written right after the help is shown, so it appears only once per
			// install, until setModeler clears it.
			setSeenInitialHelp(resId);
		}
	}

	/**
	 * Maps a panel button press on the current phone page to a transition: left is back, right is
	 * the page's forward or save action.
	 */
	public static void onNavigationPanelButtonClick(boolean left) {
		// Get the currently-open dialog, and display the next
		// or previous dialog as appropriate.
		BasePhoneDialog dlg = modeler.getCurrentPhoneDialog();
		if (dlg != null) {
			Log.d("NavigationPanelButtonClicked: " +
				dlg.getClass().getSimpleName() + ", " + left);
			switch (dlg.getDialogId()) {
				// Personal fragment.
				case AmwayBusinessModeler.DIALOG_PHONE_BUSINESS:
					// Either button goes back here; only the left arrow is visible on this page.
					performPhoneTransition(dlg.getDialogId(), false, 0);
					break;
				// Legs fragment.
				case AmwayBusinessModeler.DIALOG_PHONE_LEGS:
					// The right plus button opens add-leg with branch 2, unless the business is at
					// its leg limit.
					if (left) {
						performPhoneTransition(dlg.getDialogId(), false, 0);
					} else {
						// Make sure user is not over leg limit.
						if (!(model.canAddLeg(dlg.isPotential()))) {
							showHelp(R.array.over_leg_limit_error);
						} else {
							performPhoneTransition(dlg.getDialogId(), true, 2);
						}
					}
					break;
				// Add/edit leg fragment.
				case AmwayBusinessModeler.DIALOG_ADDLEG:
					// Attempt to validate.
					if (!left) {
						// Save applies the leg only when validation passes and then returns to the
						// legs page; a failed validation keeps the dialog open.
						DialogAddLeg addLegDlg = (DialogAddLeg)dlg;
						if (addLegDlg.validate()) {
							onAddLegClose((DialogAddLeg)dlg);
							performPhoneTransition(dlg.getDialogId(), false, 0);
						}
					} else {
						// If we hit cancel, don't validate. Just go
						// back.
						performPhoneTransition(dlg.getDialogId(), false, 0);
					}
					break;
				// Results fragment.
				case AmwayBusinessModeler.DIALOG_PHONE_RESULTS:
					performPhoneTransition(dlg.getDialogId(), false, 0);
					break;
				// Product mix fragment.
				case AmwayBusinessModeler.DIALOG_PHONE_PRODUCT_MIX:
					// Attempt to validate.
					if (((DialogPhoneProductMix)dlg).validatePMix()) {
						// The Done button leaves the product mix only after it validates.
						performPhoneTransition(dlg.getDialogId(), false, 0);
					}
					break;
			}
		}
	}

	//----------------------------------------------------------------------
	// Misc.
	//----------------------------------------------------------------------

	public static String getLocalizedAnnualBonusName(Bonuses.AnnualBonus aBonus) {
		// Just delegates to the bonus's own localized name.
		return aBonus.getLocalizedName();
	}

	public static void hideKeyboard() {
		Log.d("Hiding keyboard");
		// Uses the activity's window token.
		WidgetUtils.hideKeyboard(modeler, modeler.getApplicationWindowToken());
	}

	/** Debug function to list parents of a view.
	 *
	 * @param v view parent to start from
	 */
	public static void listParents(ViewParent v) {
		// Walks up the parents until getParent returns null, logging each class name.
		if (v != null) {
			Log.d("parent: " + v.getClass().getSimpleName());
			listParents(v.getParent());
		}
	}

	/** Debug function to search for focused views in the window
	 * containing the given view, starting from its topmost parent.
	 *
	 * @param v view to start from
	 * @return the focused view, or null
	 */
	public static View findFocusedViewInWindowContaining(View v) {
		// Climbs to the topmost View, where the parent is null or not a View and the cast throws,
		// and returns what findFocus finds from there.
		View view = null;

		if (v == null) {
			view = null;
		} else {
			// Recurse to parent.
			View parent = null;
			try { parent = (View)v.getParent(); }
			catch (Exception ex) { }
			if (parent == null) {
				view = v.findFocus();
			} else {
				view = findFocusedViewInWindowContaining(parent);
			}
		}

		return view;
	}
}
