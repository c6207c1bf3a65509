/*
 * Hosts the app's single activity. It shows a splash screen, builds the main layout and has
 * Controller load the models, then restores the current model from the launch intent, the saved
 * instance state or persistent storage. Tablets show two ModelPanel widgets side by side. Phones
 * show one full-screen BasePhoneDialog at a time and track it in currentPhoneDialog. Every dialog
 * and menu opens by integer id through showDialogFragment, is recorded in visibleDialogs, gets the
 * values stashed by the show*Dialog helpers in afterContentSet, and is handled on close in onHide.
 * Controller.setModeler receives this activity early in onCreate, and public methods such as
 * onModelsLoaded, updateLocale and setModel are the entry points for outside callers.
 */
package com.rennetix.amway.am11;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rennetix.amway.am11.controller.Analytics;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.BasePhoneDialog;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.amway.am11.dialog.DialogCompoundHelp;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.dialog.DialogImportantNotices;
import com.rennetix.amway.am11.dialog.DialogLogin;
import com.rennetix.amway.am11.dialog.DialogLoginError;
import com.rennetix.amway.am11.dialog.DialogPhoneBusiness;
import com.rennetix.amway.am11.dialog.DialogPhoneLegs;
import com.rennetix.amway.am11.dialog.DialogPhoneProductMix;
import com.rennetix.amway.am11.dialog.DialogPhoneResults;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.dialog.DialogSaveProfile;
import com.rennetix.amway.am11.dialog.menu.MenuBase;
import com.rennetix.amway.am11.dialog.menu.MenuMore;
import com.rennetix.amway.am11.dialog.menu.MenuNew;
import com.rennetix.amway.am11.dialog.menu.MenuNotes;
import com.rennetix.amway.am11.dialog.menu.MenuOpen;
import com.rennetix.amway.am11.dialog.menu.MenuRegion;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.ActionBar;
import com.rennetix.amway.am11.widget.ModelPanel;
import com.rennetix.amway.am11.widget.NavigationPanel;
import com.rennetix.amway.am11.widget.Pagination;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.util.LocaleUtils;
import com.rennetix.common.android.util.WidgetUtils;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.SplashScreen;
import com.rennetix.common.math.PreciseNumberFactory;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Acts as the language-aware controller, as the click listener for action bar buttons and as the
 * listener for every PositionableDialogFragment it creates, so lifecycle events from all those
 * dialogs arrive in onHide, afterContentSet, onShow and onCancel.
 */
public class AmwayBusinessModeler extends FragmentActivity implements LocaleUtils.ILanguageAwareController, View.OnClickListener, PositionableDialogFragment.Listener
{
	// Note: always update DIALOG_COUNT
	public static final int DIALOG_MENU_MORE = 0;
	public static final int DIALOG_MENU_OPEN = 1;
	public static final int DIALOG_MENU_REGION = 2;
	public static final int DIALOG_MENU_NEW = 3;
	public static final int DIALOG_MENU_NOTES = 4;
	public static final int DIALOG_PROFILE = 5;
	public static final int DIALOG_ADDLEG = 6;
	public static final int DIALOG_HELP = 7;
	public static final int DIALOG_LOGIN = 8;
	public static final int DIALOG_IMPORTANT_NOTICE = 9;
	public static final int DIALOG_SAVE_PROFILE = 10;
	public static final int DIALOG_ARE_YOU_SURE = 11;
	public static final int DIALOG_LOGIN_ERROR = 12;
	public static final int DIALOG_COMPOUND_HELP = 13;
	/**
	 * Ids above DIALOG_COMPOUND_HELP are the phone screens; on a phone, showDialogFragmentInDialog
	 * treats every id greater than 13 as full-screen content rather than a floating dialog.
	 */
	public static final int DIALOG_PHONE_BUSINESS = 14;
	public static final int DIALOG_PHONE_PRODUCT_MIX = 15;
	public static final int DIALOG_PHONE_LEGS = 16;
	public static final int DIALOG_PHONE_RESULTS = 17;
	
	/**
	 * Used as an inclusive upper bound by removeAllDialogs, which therefore visits ids 0 through
	 * 13.
	 */
	private static final int DIALOG_COUNT = 13;
	
	private static final boolean HV_ENABLED = false; // Always false.
	
	/** Language-aware widgets to be updated when locale changes. */
	private List<LocaleUtils.ILanguageAware> laWidgets = new ArrayList<LocaleUtils.ILanguageAware>();
	
	/**
	 * Holds every dialog created by showDialogFragment, added before it is shown and removed in
	 * onHide; dismissDialogFragment and onSaveInstanceState search this list by dialog id or by
	 * type.
	 */
	private List<PositionableDialogFragment> visibleDialogs = new ArrayList<PositionableDialogFragment>();
	/**
	 * True when no usable saved state arrived in onCreate. It decides which storage onModelsLoaded
	 * tries first, and whether onHidden restores dialogs or goes through authentication.
	 */
	private boolean firstLaunch = false;
	
	/**
	 * Stays as the content view until models are loaded; onModelsLoaded and onResume read its
	 * visibility as the sign that startup is still in progress.
	 */
	private SplashScreen splashScreen;
	/**
	 * Inflated by initializeUI. It becomes the content view only once the splash hides, or
	 * straight away on tablets during updateLocale.
	 */
	public View rootView;
	
	private ActionBar actionBar;
	
	private ModelPanel businessCurrent;
	private ModelPanel businessPotential;
	
	/**
	 * Holds what onRetainCustomNonConfigurationInstance returned before a configuration change, a
	 * List of Model, so initialize can reuse the loaded models instead of loading them again.
	 */
	private Object lastCustomNonConfigurationInstanceObject;
	private Model model;
	
	/**
	 * Keeps the saved Bundle only if it holds a model or saved dialogs; loadFromTemporaryStorage
	 * consumes it once and sets it back to null.
	 */
	private Bundle inState;
	
	/** Was DialogAddLeg called from a potential model? */
	private boolean addLegCalledFromPotential = false;
	/**
	 * Stashed by setAddLegDialogParams and read in afterContentSet once the add-leg dialog has its
	 * content; onHide clears it after that dialog closes.
	 */
	private Leg legToEdit = null;
	/**
	 * helpResId, helpResIds, areYouSureResId, loginErrorText and areYouSureUserData follow the
	 * same pattern: a show*Dialog helper sets them, then afterContentSet or onShow hands them to
	 * the new dialog. They must therefore be set before the dialog is shown.
	 */
	private int helpResId = 0;
	private int[] helpResIds = null;
	private int areYouSureResId = 0;
	private String loginErrorText;
	private Object areYouSureUserData;
	
	/** Singleton instance of the currently visible phone dialog, if any. */
	private BasePhoneDialog currentPhoneDialog;
	
	private NavigationPanel navigationPanel;
	private Pagination pagination;
	
	/**
	 * Set in onModelsLoaded and acted on once in the splash onHidden callback, after rootView has
	 * become the content view.
	 */
	private boolean performInitialPhoneTransition = false;
	/**
	 * Works as a one-shot switch: when false, the next tablet locale update leaves the white cover
	 * in place, and updateLocale then sets it back to true.
	 */
	private boolean removeWhiteCoverDuringLocaleUpdate = true;
	
	/**
	 * True between onPause and onResume; onHide uses it to tell dialogs stopped along with the
	 * activity apart from dialogs the user actually closed.
	 */
	private boolean shuttingDown = false;
	
	/**
	 * Guards onHidden so the content view swap and the restore steps run only once, even if the
	 * splash reports hidden again.
	 */
	private boolean setRootView = false;
	
	/**
	 * Last value of the fromEmail extra received through onNewIntent.
	 */
	private boolean oniFromEmail = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.registerContext(this);
		Log.setMinLogLevel(Log.INFO);
		
		Log.d("onCreate (savedInstanceState? " + ((savedInstanceState == null) ? "no" : "yes") + ")");
		Log.d(DisplayUtils.dumpDisplayInformation(getResources()));
		
		FileUtils.registerContext(this);
		DisplayUtils.initScreenInfo(getResources());
		// All precise arithmetic defaults to BigDecimal with 15 decimal places and half-up
		// rounding, so a trailing 2.5 at the last kept digit becomes 3 and -2.5 becomes -3.
		PreciseNumberFactory.setDefaultImplementation(PreciseNumberFactory.Implementation.BIG_DECIMAL);
		PreciseNumberFactory.setDefaultScale(15);
		
		PreciseNumberFactory.setDefaultRoundingMode(RoundingMode.HALF_UP);
		
		// The locale is applied before any layout is inflated, so resources resolve in the chosen
		// language.
		LocaleUtils.setLocaleForContext(this);
		Analytics.configure(this);
		
		// rootView does not exist yet, so getApplicationWindowToken returns null at this point.
		WidgetUtils.hideKeyboard(this, getApplicationWindowToken());
		
		// Show the splash screen.
		splashScreen = new SplashScreen(this);
		splashScreen.setBackgroundColor(getResources().getColor(R.color.splash_screen_bkg));
		splashScreen.setLAImage(R.drawable.splash_screen);
		splashScreen.setScaleType(ImageView.ScaleType.CENTER_CROP);
		splashScreen.setMinTime(2000);
		setContentView(splashScreen);
		
		// Controller receives this activity before anything below can call it, including
		// initialize from the splash listener.
		Controller.setModeler(this);

		// Phones are locked to portrait; tablets keep any orientation and rely on saved state
		// across rotations.
		if(!Controller.isTablet())
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// What's inside savedInstanceState?
		Parcelable[] dlgs = null;
		if(savedInstanceState != null)
		{
			String str = savedInstanceState.getString("currentlyLoadedModel-Model");
			Log.d("SavedInstanceState with model: " + str);
			dlgs = savedInstanceState.getParcelableArray("visibleDialogs");
			
			// The bundle is kept only when it carries a model string or at least one saved dialog;
			// otherwise the start counts as a first launch.
			if(str != null || (dlgs != null && dlgs.length > 0))
			{
				inState = savedInstanceState;
			}
		}
		firstLaunch = (inState == null);
		Log.d("firstLaunch: " + firstLaunch);
		
		// Non-null only when the activity is recreated after a configuration change within the
		// same process.
		lastCustomNonConfigurationInstanceObject = getLastCustomNonConfigurationInstance();
		
		// Copied into a final local so the anonymous listener below can read the saved dialog
		// bundles.
		final Parcelable[] fDlgs = dlgs;

		splashScreen.setListener(new SplashScreen.SplashScreenListener()
		{
			@Override
			public void onShown()
			{
				// Builds rootView and starts model loading while the splash is still visible.
				initialize();
			}
			
			@Override
			public void onHidden()
			{
				// The first hide swaps in the main layout; the guard prevents a second
				// setContentView.
				if(!setRootView)
				{
					setContentView(rootView);
					setRootView = true;
					
					Log.d("performInitialPhoneTransition: " + performInitialPhoneTransition);
					// Set only on phones once a model is loaded. The transition passes -1 as the
					// source dialog id, as onHide also does after the important notices. The
					// action bar, disabled in initialize on phones, is enabled again here.
					if(performInitialPhoneTransition)
					{
						Controller.performPhoneTransition(-1, true, 0);
						
						setActionBarEnabled(true);
					}
					
					Log.d("IML: " + Controller.isAuthenticated() + ", " + Controller.isModelLoaded() + ", " + firstLaunch);
					
					// Saved dialogs are restored only for an authenticated user who either has a
					// model or is returning from saved state; every other case goes through
					// authentication.
					if(Controller.isAuthenticated() && (Controller.isModelLoaded() || !firstLaunch))
					{
						boolean shouldRemoveCover = true;
						
						// Only tablets write these bundles, so on phones this array is null. Each
						// bundle is passed back as the new dialog's arguments, and bundles without
						// a dialogId are skipped. When the important notices were open, the white
						// cover stays up, because continuing that dialog is what removes it.
						if(fDlgs != null && fDlgs.length > 0)
						{
							for(Parcelable p : fDlgs)
							{
								Bundle b = (Bundle)p;
								int id = b.getInt("dialogId", -1);
								
								if(id >= 0)
								{
									if(id == DIALOG_IMPORTANT_NOTICE)
									{
										shouldRemoveCover = false;
									}
									showDialogFragment(id, b, 0, false, null);
								}
							}
						}
						
						Log.d("shouldRemoveCover: " + shouldRemoveCover);
						if(shouldRemoveCover)
						{
							removeWhiteCover();
						}
					}
					else
					{
						Controller.authenticate();
					}
				}
				else
				{
					Log.d("Root view already set!  Returning...");
				}
			}
		});
	}
	
	/**
	 * Inflates a fresh main layout on each call, replacing the widget references. Tablets bind the
	 * two model panels and switch the second to potential mode. Phones bind the navigation header
	 * and pagination instead.
	 */
	private void initializeUI()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.main, null, false);
		
		if(Controller.isTablet() || HV_ENABLED)
		{
			businessCurrent = (ModelPanel)rootView.findViewById(R.id.business_current);
			businessPotential = (ModelPanel)rootView.findViewById(R.id.business_potential);
			
			businessPotential.setPotentialMode();
		}
		else
		{
			navigationPanel = (NavigationPanel)rootView.findViewById(R.id.main_header);
			pagination = (Pagination)rootView.findViewById(R.id.pagination);
		}

		actionBar = (ActionBar)rootView.findViewById(R.id.action_bar);
		actionBar.setButtonOnClickListener(this);
	}
	
	/**
	 * Phones start with the action bar disabled until the initial transition or the important
	 * notices enable it. Models retained across a configuration change are reused; an empty or
	 * missing list triggers a full load.
	 */
	private void initialize()
	{
		initializeUI();

		if(!(Controller.isTablet() || HV_ENABLED))
		{
			setActionBarEnabled(false);
		}
		
		@SuppressWarnings("unchecked")
		List<Model> lastLoadedModels = (List<Model>)lastCustomNonConfigurationInstanceObject;
		
		Log.d("lastCustomNonConfigurationInstance: " + (lastLoadedModels == null ? "null" : lastLoadedModels.size()));
		
		if(lastLoadedModels != null && lastLoadedModels.size() > 0)
		{
			Controller.setModels(lastLoadedModels);
		}
		else
		{
			Controller.loadModels();
		}
	}
	
	/**
	 * Acts only while the splash is visible, so a later model load leaves the current model and
	 * screens alone.
	 */
	public void onModelsLoaded()
	{
		// Don't do this anymore if we're already shown.
		if(splashScreen.getVisibility() == View.VISIBLE)
		{
			// Check if a model was passed into this activity.
			Intent startingIntent = getIntent();
			Uri dataUri = startingIntent.getData();
	
			// A data URI in the launch intent wins on a first launch. Otherwise a fresh start
			// tries persistent storage first and a recreation tries the saved bundle first, each
			// falling back to the other. For example, a rotation that saved a model string loads
			// that model and never reads persistent storage.
			if(dataUri != null && firstLaunch && splashScreen.getVisibility() == View.VISIBLE)
			{
				Log.d("Loading data from intent.");
				Controller.setModel(dataUri);
			}
			else
			{
				if(firstLaunch)
				{
					if(!loadFromPersistantStorage())
					{
						loadFromTemporaryStorage();
					}
				}
				else
				{
					if(!loadFromTemporaryStorage())
					{
						loadFromPersistantStorage();
					}
				}
			}
			
			// The profile check keeps the initial transition from replacing a profile screen that
			// is already open on the phone.
			if(Controller.isAuthenticated() && Controller.isModelLoaded() && !Controller.isTablet() &&
				!(currentPhoneDialog instanceof DialogProfile))
			{
				performInitialPhoneTransition = true;
			}
			
			splashScreen.dismiss();
		}
	}
	
	/**
	 * Delegates to Controller and reports whether a model was loaded, so callers can fall back to
	 * the saved bundle.
	 */
	private boolean loadFromPersistantStorage()
	{
		boolean loaded;
		Log.d("Attempting to restore current state from persistent storage.");
		
		// Try to load from persistent storage.
		loaded = Controller.loadModelFromPersistantStorage();
		Log.d("Loaded: " + loaded);
		
		return loaded;
	}
	
	/**
	 * Returns false when inState is null, when the model string is absent or when building the
	 * model fails. Any exception from JSON parsing or model building is logged and treated as not
	 * loaded.
	 */
	private boolean loadFromTemporaryStorage()
	{
		boolean loaded = false;
		
		Log.d("Attempting to restore current state from temporary storage.");
		
		if(inState != null)
		{
			Log.d("inState != null");
			
			// Load the Model.
			String str = inState.getString("currentlyLoadedModel-Model");
			if(str != null)
			{
				try
				{
					// Load the JSON object from inState.
					JSONObject obj = (JSONObject)new JSONTokener(str).nextValue();
					// The system flag written by onSaveInstanceState picks the model type; a
					// missing flag means USER.
					boolean modelSystem = inState.getBoolean("currentlyLoadedModel-System", false);
					
					// Create a Model for the object.
					Model m = Model.buildModel((modelSystem ? Model.Type.SYSTEM : Model.Type.USER), obj);
					// A null result from buildModel leaves loaded false, so the caller tries
					// persistent storage next.
					if(m != null)
					{
						Controller.setModel(m);
						
						loaded = true;
					}
				}
				catch(Exception e)
				{
					// Unable to load model.
					Log.e("Could not load model from state.", e);
				}
			}
			
			// Load other relevant states.
			if(Controller.isTablet() || HV_ENABLED)
			{
				// Panel state is restored even when the model could not be rebuilt.
				businessCurrent.restoreInstanceState(inState);
				businessPotential.restoreInstanceState(inState);
			}
			
			// Remove inState so that it is not used again (if there is more than one call to loadFromTemporaryStorage()).
			inState = null;
		}
		Log.d("Loaded: " + loaded);
		return loaded;
	}
	
	/**
	 * The keys written here must match those read in onCreate and loadFromTemporaryStorage. Any
	 * failure is logged and the remaining state is skipped.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		Log.d("Saving current state to temporary storage.");
		
		Model model = Controller.getModel();
		
		try
		{
			// Save the model, if any.
			if(model != null)
			{
				Log.d("Saving model '" + model.getProfile().getName() + "'.");
				
				// The model is stored as JSON text plus a flag telling whether it is a system
				// model, because buildModel needs the type to rebuild it.
				outState.putBoolean("currentlyLoadedModel-System", model.getType() == Model.Type.SYSTEM);
				JSONObject obj = model.saveToJSON();
				String str = obj.toString();
				outState.putString("currentlyLoadedModel-Model", str);
			}
		
			// Save the model panels.
			if(Controller.isTablet() || HV_ENABLED)
			{
				// Only tablets save panels and dialogs, so phones restore no dialogs after
				// recreation.
				businessCurrent.saveInstanceState(outState);
				businessPotential.saveInstanceState(outState);
				
				// Save visible dialogs which should be saved.
				List<Parcelable> dlgs = new ArrayList<Parcelable>();
				
				for(PositionableDialogFragment dlg : visibleDialogs)
				{
					// Only profile, add-leg and help dialogs are kept, each writing its own state
					// into a fresh bundle; onHidden expects a dialogId entry in each one.
					if(dlg instanceof DialogProfile || dlg instanceof DialogAddLeg || dlg instanceof DialogHelp)
					{
						Bundle b = new Bundle();
						dlg.onSaveInstanceState(b);
						dlgs.add(b);
					}
				}
				
				// After the array is stored, the open dialogs are dismissed, so the recreated
				// activity shows them again only from these bundles.
				outState.putParcelableArray("visibleDialogs", dlgs.toArray(new Parcelable[] { }));
				
				// Close all the dialogs.
				removeAllDialogs();
			}
		}
		catch(Exception e)
		{
			// Not much we could do anyway...
			Log.e("Could not save state.", e);
		}
	}
	
	/**
	 * The returned list comes back through getLastCustomNonConfigurationInstance in onCreate and
	 * is reused by initialize.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		Log.d("onRetainCustomNonConfigurationInstance: " + Controller.getModels());
		return Controller.getModels();
	}
	
	/**
	 * Only an intent carrying a true fromEmail extra reloads the model from persistent storage;
	 * other new intents change nothing.
	 */
	@Override
	public void onNewIntent(Intent intent)
	{
		Log.d("New intent received");
		Uri dataUri = intent.getData();
		oniFromEmail = intent.getBooleanExtra("fromEmail", false);
		Log.d("fromEmail: " + oniFromEmail);
		
		if(oniFromEmail)
		{
			// Reload the model from persistent storage.
			loadFromPersistantStorage();
		}
	}
	
	/**
	 * The branches are checked in order. After startup, a new version or a missing login always
	 * goes to authentication first. Next, a tablet with no model and the white cover still up gets
	 * the important notices. Otherwise, a tablet with no model gets the profile dialog.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		Analytics.trackAppActive();
		// Cleared before any dialog is shown, so onHide handles closing dialogs normally again.
		shuttingDown = false;
		
		// Go straight to Login if we're on a new version or not authenticated.
		if(splashScreen.getVisibility() != View.VISIBLE && (Controller.isNewVersion() || !Controller.isAuthenticated()))
		{
			Log.d("onResume: authenticate");
			Controller.authenticate();
		}
		// Important Notices if the white cover is still up.
		else if(Controller.isTablet() && !Controller.isModelLoaded() && isWhiteCoverUp())
		{
			Log.d("onResume: impNotice");
			showDialogFragment(DIALOG_IMPORTANT_NOTICE);
		}
		else if(splashScreen.getVisibility() != View.VISIBLE && Controller.isTablet() && !Controller.isModelLoaded())
		{
			Log.d("onResume: profile");
			showDialogFragment(DIALOG_PROFILE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	/**
	 * Marks shutdown, so dialogs stopped along with the activity stay in visibleDialogs and their
	 * close actions in onHide are skipped.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		
		Analytics.trackAppPaused();
		shuttingDown = true;
	}

	/**
	 * A back press writes the current model to persistent storage once, ignoring key repeats, and
	 * then still hands the event to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if(event.getRepeatCount() == 0)
				{	 
					Log.d("Saving current state to persistent storage.");
					Controller.writeCurrentModelToPersistantStorage();
				}
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Duplicate registrations are ignored.
	 */
	@Override
	public void registerLanguageAwareWidget(LocaleUtils.ILanguageAware widget)
	{
		if(!laWidgets.contains(widget))
		{
			laWidgets.add(widget);
		}
	}
	
	/**
	 * Lets a caller keep the white cover up through the next tablet locale update only.
	 */
	public void setRemoveWhiteCoverDuringLocaleUpdate(boolean removeWhiteCoverDuringLocaleUpdate)
	{
		this.removeWhiteCoverDuringLocaleUpdate = removeWhiteCoverDuringLocaleUpdate;
	}

	/**
	 * The UI work runs through runOnUiThread. When called on the UI thread the runnable runs at
	 * once; from any other thread it is posted, so the dialog sweep below runs first.
	 */
	public void updateLocale(final Locale locale)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Update resources.
				LocaleUtils.updateLanguage((ViewGroup)findViewById(R.id.viewRoot), locale);
				
				// Tablets rebuild the whole layout in the new language, which replaces the panel
				// widgets. Any open profile dialog is re-languaged and reset, and Controller is
				// asked to refresh the model.
				if(Controller.isTablet() || HV_ENABLED)
				{
					// Re-create the UI with the new language.
					initializeUI();

					setContentView(rootView);
					
					if(removeWhiteCoverDuringLocaleUpdate)
					{
						removeWhiteCover();
					}
					removeWhiteCoverDuringLocaleUpdate = true;
					
					// Reset any visible profile dialogs.
					for(PositionableDialogFragment pdf : visibleDialogs)
					{
						if(pdf instanceof DialogProfile)
						{
							LocaleUtils.updateLanguage(((DialogProfile)pdf).root, locale);
							((DialogProfile)pdf).resetUI();
						}
					}
					
					Controller.refreshModel();
				}
				else
				{
					// On phones only the current screen is adjusted: results are rebuilt with the
					// same potential flag, while profile and product mix update in place.
					if(currentPhoneDialog instanceof DialogPhoneResults)
					{
						// Recreate the results dialog.
						boolean isPotential = currentPhoneDialog.isPotential();
						
						dismissDialogFragment(currentPhoneDialog.getDialogId());
						// Cleared before showing, so the same-class check in showDialogFragment
						// does not reject the new results dialog.
						currentPhoneDialog = null;
						showDialogFragment(DIALOG_PHONE_RESULTS, null, R.id.main_content, isPotential, null);
					}
					else if(currentPhoneDialog instanceof DialogProfile)
					{
						((DialogProfile)currentPhoneDialog).resetUI();
					}
					// If the product mix is visible, update the internal list.
					else if(currentPhoneDialog instanceof DialogPhoneProductMix)
					{
						((DialogPhoneProductMix)currentPhoneDialog).setModel(Controller.getModel());
					}
				}
			}
		});
		
		// Every other id from 0 to 13 is closed; the current phone dialog's id is spared.
		if(currentPhoneDialog == null)
		{
			// Close all the dialogs.
			removeAllDialogs();
		}
		else
		{
			removeAllDialogs(new int[] { currentPhoneDialog.getDialogId() });
		}
	}
	
	/**
	 * actionBar exists only after initializeUI has run.
	 */
	public void setActionBarEnabled(boolean enabled)
	{
		actionBar.setEnabled(enabled);
	}
	
	/**
	 * Returns true on tablets for every id. On phones the dialog floats unless it is the profile,
	 * login, important notices or add-leg dialog, or its id is above 13. For example, DIALOG_HELP
	 * (7) floats while DIALOG_PHONE_LEGS (16) fills the content area. The == false applies to the
	 * parenthesised group before the ||.
	 */
	private boolean showDialogFragmentInDialog(int dialogId)
	{
		return Controller.isTablet() ||
			((dialogId == DIALOG_PROFILE) || (dialogId == DIALOG_LOGIN) || (dialogId == DIALOG_IMPORTANT_NOTICE) ||
			(dialogId == DIALOG_ADDLEG) || (dialogId > DIALOG_COMPOUND_HELP)) == false;
	}
	
	/**
	 * Shorthand with no arguments, the default container, not potential and no user data.
	 */
	public void showDialogFragment(int dialogId)
	{
		showDialogFragment(dialogId, null, 0, false, null);
	}
	
	public void showDialogFragment(int dialogId, Bundle args, int iContainer, boolean isPotential, Object userData)
	{
		FragmentManager m = getSupportFragmentManager();
		
		PositionableDialogFragment dlg = null;
		String dialogName = null;
		
		// Each known id creates a new fragment and takes its class name as the tag; an unknown id
		// only logs a warning and nothing is shown.
		switch(dialogId)
		{
			case DIALOG_MENU_MORE:
				dlg = new MenuMore();
				dialogName = MenuMore.class.getSimpleName();
				break;
			case DIALOG_MENU_OPEN:
				dlg = new MenuOpen();
				dialogName = MenuOpen.class.getSimpleName();
				break;
			case DIALOG_MENU_REGION:
				dlg = new MenuRegion();
				dialogName = MenuRegion.class.getSimpleName();
				break;
			case DIALOG_MENU_NEW:
				dlg = new MenuNew();
				dialogName = MenuNew.class.getSimpleName();
				break;
			case DIALOG_MENU_NOTES:
				dlg = new MenuNotes();
				dialogName = MenuNotes.class.getSimpleName();
				break;
			case DIALOG_PROFILE:
				dlg = new DialogProfile();
				dialogName = DialogProfile.class.getSimpleName();
				break;
			case DIALOG_ADDLEG:
				dlg = new DialogAddLeg();
				dialogName = DialogAddLeg.class.getSimpleName();
				break;
			case DIALOG_HELP:
				dlg = new DialogHelp();
				dialogName = DialogHelp.class.getSimpleName();
				break;
			case DIALOG_LOGIN:
				dlg = new DialogLogin();
				dialogName = DialogLogin.class.getSimpleName();
				break;
			case DIALOG_IMPORTANT_NOTICE:
				dlg = new DialogImportantNotices();
				dialogName = DialogImportantNotices.class.getSimpleName();
				break;
			case DIALOG_SAVE_PROFILE:
				dlg = new DialogSaveProfile();
				dialogName = DialogSaveProfile.class.getSimpleName();
				break;
			case DIALOG_ARE_YOU_SURE:
				dlg = new DialogAreYouSure();
				dialogName = DialogAreYouSure.class.getSimpleName();
				break;
			case DIALOG_LOGIN_ERROR:
				dlg = new DialogLoginError();
				dialogName = DialogLoginError.class.getSimpleName();
				break;
			case DIALOG_COMPOUND_HELP:
				dlg = new DialogCompoundHelp();
				dialogName = DialogCompoundHelp.class.getSimpleName();
				break;
			case DIALOG_PHONE_BUSINESS:
				dlg = new DialogPhoneBusiness();
				dialogName = DialogPhoneBusiness.class.getSimpleName();
				break;
			case DIALOG_PHONE_PRODUCT_MIX:
				dlg = new DialogPhoneProductMix();
				dialogName = DialogPhoneProductMix.class.getSimpleName();
				break;
			case DIALOG_PHONE_LEGS:
				dlg = new DialogPhoneLegs();
				dialogName = DialogPhoneLegs.class.getSimpleName();
				break;
			case DIALOG_PHONE_RESULTS:
				dlg = new DialogPhoneResults();
				dialogName = DialogPhoneResults.class.getSimpleName();
				break;
			default:
				Log.w("No dialog found for id " + dialogId);
				break;
		}
		
		if(dlg != null)
		{
			// A request is ignored when the current phone dialog has the same class, so asking for
			// the screen already on display does nothing. Other dialogs get a new instance on
			// every call.
			if(currentPhoneDialog == null || !dlg.getClass().equals(currentPhoneDialog.getClass()))
			{
				dlg.setDialogId(dialogId);
				dlg.setListener(this);
				// Tracked before it is shown, so onHide can find it however it closes.
				visibleDialogs.add(dlg);
				
				// Check show in dialog.
				boolean showInDialog = showDialogFragmentInDialog(dialogId);
				
				if(args != null)
				{
					dlg.setArguments(args);
				}
				
				// A fullscreen dialog replaces the current phone dialog.
				if(!showInDialog && currentPhoneDialog != null)
				{
					// The old phone dialog is dismissed before the new one takes over
					// currentPhoneDialog. Its onHide clears only its own instance, never the new one.
					dismissDialogFragment(currentPhoneDialog.getDialogId());
				}
				
				// Update the current phone dialog instance.
				BasePhoneDialog oldCurrentPhoneDialog = currentPhoneDialog;
				if(dlg instanceof BasePhoneDialog)
				{
					Log.d("Setting " + dlg.getClass().getSimpleName() + " as the current phone dialog.");
					currentPhoneDialog = (BasePhoneDialog)dlg;
					currentPhoneDialog.setPotential(isPotential);
				}
		
				// Show either as a dialog or in the content container.
				Log.d(dlg.getClass().getSimpleName() + ": show in " + ((showDialogFragmentInDialog(dialogId)) ? "dialog" : "fullscreen"));
				
				if(showInDialog)
				{
					// show is wrapped because a fragment transaction can throw once the activity
					// has saved its state; the failure is only logged.
					try
					{
						dlg.show(m, dialogName);
					}
					catch(Exception e)
					{
						Log.w("Could not show dialog; shutting down?", e);
					}
				}
				else
				{
					// Full-screen swaps use no transition animation.
					FragmentTransaction t = m.beginTransaction();
					
					t.setTransition(FragmentTransaction.TRANSIT_NONE);
					
					// A container of 0 means android.R.id.content. replace drops any fragment
					// already in the target container before adding this one.
					int targetId = (iContainer == 0) ? android.R.id.content : iContainer;
					
					try
					{
						t.replace(targetId, dlg);
						t.commit();
					}
					catch(Exception e)
					{
						Log.w("Could not add fragment; shutting down?", e);
					}
				}
			}
			else
			{
				Log.d("Asked to display " + currentPhoneDialog.getClass().getSimpleName() + " but it's already visible.");
			}
		}
	}
	
	/**
	 * Dismisses every tracked dialog with this id but leaves the list alone, since entries are
	 * removed in onHide. Walking from the end keeps the indices valid should onHide remove an
	 * entry during the loop. dismissAllowingStateLoss lets this run after state has been saved, as
	 * onSaveInstanceState requires.
	 */
	public void dismissDialogFragment(int dialogId)
	{
		Log.d("Try to dismiss " + dialogId);
		
		FragmentManager m = getSupportFragmentManager();
		PositionableDialogFragment dialog;
		
		for(int x = visibleDialogs.size() - 1; x >= 0; x--)
		{
			dialog = visibleDialogs.get(x);
			
			if(dialog.getDialogId() == dialogId)
			{
				try
				{
					Log.d("Trying to dismiss...");
					dialog.dismissAllowingStateLoss();
					Log.d("...dismissed.");
				}
				catch(Exception e)
				{
					// Already dismissed.
					Log.w("Dialog already dismissed.");
				}
			}
		}
	}
	
	/**
	 * Only stores the values; afterContentSet applies them when the add-leg dialog gets its
	 * content.
	 */
	public void setAddLegDialogParams(boolean isPotential, Leg legToEdit)
	{
		this.addLegCalledFromPotential = isPotential;
		this.legToEdit = legToEdit;
	}
	
	public void showAddLegDialog(boolean isPotential, Leg legToEdit)
	{
		setAddLegDialogParams(isPotential, legToEdit);
		showDialogFragment(DIALOG_ADDLEG);
	}
	
	/**
	 * Each show*Dialog helper stores its input before showing, because the dialog reads it later
	 * in afterContentSet; a second call before that point overwrites the first call's value.
	 */
	public void showHelpDialog(int helpResId)
	{
		this.helpResId = helpResId;
		showDialogFragment(DIALOG_HELP);
	}
	
	/**
	 * Compound help receives its ids in both afterContentSet and onShow.
	 */
	public void showHelpDialog(int[] helpResIds)
	{
		Log.d("showing compound help");
		this.helpResIds = helpResIds;
		showDialogFragment(DIALOG_COMPOUND_HELP);
	}
	
	public void showLoginErrorDialog(String loginErrorText)
	{
		this.loginErrorText = loginErrorText;
		showDialogFragment(DIALOG_LOGIN_ERROR);
	}
	
	public void showAreYouSureDialog(int areYouSureResId)
	{
		showAreYouSureDialog(areYouSureResId, null);
	}
	
	/**
	 * The user data is set on the dialog in afterContentSet along with the body text.
	 */
	public void showAreYouSureDialog(int areYouSureResId, Object areYouSureUserData)
	{
		this.areYouSureResId = areYouSureResId;
		this.areYouSureUserData = areYouSureUserData;
		showDialogFragment(DIALOG_ARE_YOU_SURE);
	}
	
	/**
	 * The cover counts as up while the current content still contains a view with that id.
	 */
	public boolean isWhiteCoverUp()
	{
		return (findViewById(R.id.white_cover) != null);
	}
	
	/**
	 * Removes the cover from the viewRoot parent; a second call finds nothing and does nothing.
	 */
	public void removeWhiteCover()
	{
		View whiteCover = findViewById(R.id.white_cover);
		if(whiteCover != null)
		{
			((ViewGroup)findViewById(R.id.viewRoot)).removeView(whiteCover);
		}
	}
	
	/** Remove all (potentially) visible dialogs. */
	private void removeAllDialogs()
	{
		// An empty exception list closes every id in the sweep.
		removeAllDialogs(new int[] { });
	}
	
	/** @param except Closes all open dialogs except for those listed. */
	private void removeAllDialogs(int[] except)
	{
		// Each id from 0 to DIALOG_COUNT inclusive is dismissed unless it is listed in except. For
		// example, except {5, 13} leaves profile and compound help open and dismisses ids 0 to 4
		// and 6 to 12. Ids with nothing open are simply not found by dismissDialogFragment.
		boolean dismiss;
		for(int x = 0; x <= DIALOG_COUNT; x++)
		{
			dismiss = true;
			
			for(int y = 0; y < except.length; y++)
			{
				if(x == except[y])
				{
					dismiss = false;
					break;
				}
			}
			
			if(dismiss)
			{
				removeDialogFragment(x);
			}
		}
	}
	
	/**
	 * Public alias of dismissDialogFragment.
	 */
	public void removeDialogFragment(int id)
	{
		dismissDialogFragment(id);
	}
	
	@Override
	public void onHide(final PositionableDialogFragment dialog)
	{
		Log.d("onHide: " + dialog.getClass().getSimpleName() + " [" + dialog.getDialogId() + "], " + 
			showDialogFragmentInDialog(dialog.getDialogId()) + ", " + dialog.wasDismissed());
		
		// Removal happens here rather than on dismiss, so the list tracks dialogs that have
		// actually gone away. A dialog only stopped with the paused activity stays listed, since
		// onSaveInstanceState runs after onStop (Android 9 on) and saves it from this list.
		if(!shuttingDown || dialog.wasDismissed())
		{
			visibleDialogs.remove(dialog);
		}
		
		if(currentPhoneDialog == dialog)
		{
			currentPhoneDialog = null;
		}
		
		Controller.hideKeyboard();
		
		// Was the DialogProfile dialog just closed, but we haven't seen a help yet?
		if(dialog.getDialogId() == DIALOG_PROFILE && !Controller.hasSeenInitialHelp() && Controller.isTablet())
		{
			// Closing the profile on a tablet before the initial help has been seen opens compound
			// help with three pages; closing that help in turn stores seenInitialHelp.
			Controller.showHelp(new int[] { R.string.enter_data, R.string.change_data, R.string.add_legs_and_info });
		}
		
		// Close actions run only when the activity is not pausing, and only for full-screen
		// content, for explicit dismissals or for the add-leg dialog, which is handled even when
		// it merely hid.
		if(!shuttingDown && (!showDialogFragmentInDialog(dialog.getDialogId()) ||
			dialog.wasDismissed() || dialog instanceof DialogAddLeg))
		{
			switch(dialog.getDialogId())
			{
				case DIALOG_PROFILE:
					Controller.onProfileClose((DialogProfile)dialog);
					break;
				case DIALOG_ADDLEG:
					DialogAddLeg addLegDialog = (DialogAddLeg)dialog;
					
					if(Controller.isTablet() || HV_ENABLED)
					{
						Controller.onAddLegClose(addLegDialog);
					}
					else
					{
						// When finished, perform the transition.
						if(addLegDialog.getAction() == DialogAddLeg.ACTION_DELETE)
						{
							Controller.onAddLegClose(addLegDialog);
							Controller.performPhoneTransition(dialog.getDialogId(), false, 0, addLegDialog.isCalledFromPotential(), null);
						}
					}
					
					// Cleared so the next add-leg dialog does not reuse an old leg unless
					// setAddLegDialogParams sets one.
					legToEdit = null;
					break;
				case DIALOG_ARE_YOU_SURE:
					Controller.onAreYouSureClosed((DialogAreYouSure)dialog);
					break;
				case DIALOG_COMPOUND_HELP:
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
					// commit writes synchronously, so the flag is stored before this method
					// returns.
					prefs.edit().putBoolean("seenInitialHelp", true).commit();
					break;
				case DIALOG_IMPORTANT_NOTICE:
					// Only the continue button removes the white cover and moves on; any other
					// close leaves the cover in place.
					if(((DialogImportantNotices)dialog).wasContinueButtonClicked())
					{
						// Dismiss the white screen.
						removeWhiteCover();
						
						if(!(Controller.isTablet() || HV_ENABLED))
						{
							setActionBarEnabled(true);
						}
						
						Log.d("createNewModel");
						// Without a model a new one is created; on phones an existing model
						// instead triggers the initial phone transition.
						if(!Controller.isModelLoaded())
						{
							Controller.createNewModel();
						}
						else if(!(Controller.isTablet() || HV_ENABLED))
						{
							Controller.performPhoneTransition(-1, true, 0);
						}
						
						Log.d("show welcome");
						// Show the welcome message.
						Controller.showHelp(R.array.welcome);
					}
					break;
				case DIALOG_SAVE_PROFILE:
					DialogSaveProfile saveDlg = (DialogSaveProfile)dialog;
					
					// If the save was not cancelled, then do the save.
					if(!saveDlg.wasCanceled())
					{
						Controller.saveCurrentModel(saveDlg);
					}
					break;
			}
		}
	}
	
	@Override
	public void afterContentSet(PositionableDialogFragment dialog)
	{
		// Runs once a dialog's content exists and pushes in the data stashed earlier, plus its
		// position. Menus are anchored to their action bar button and most other dialogs are
		// centred on both axes. Ids with no case keep their default placement.
		switch(dialog.getDialogId())
		{
			case DIALOG_MENU_MORE:
				positionMenuDialog(findViewById(R.id.action_bar_more), dialog);
				break;
			case DIALOG_MENU_OPEN:
				((MenuOpen)dialog).refreshModels(Controller.getModels());
				positionMenuDialog(findViewById(R.id.action_bar_open), dialog);
				break;
			case DIALOG_MENU_REGION:
				((MenuRegion)dialog).updateLanguageSelection(Controller.getCurrentLanguage());
				((MenuRegion)dialog).updateCountrySelection(Controller.getCurrentCountry());
				positionMenuDialog(findViewById(R.id.action_bar_region), dialog);
				break;
			case DIALOG_MENU_NEW:
				positionMenuDialog(findViewById(R.id.action_bar_new), dialog);
				break;
			case DIALOG_MENU_NOTES:
				positionMenuDialog(findViewById(R.id.action_bar_notes), dialog);
				break;
			case DIALOG_PROFILE:
			case DIALOG_PHONE_BUSINESS:
			case DIALOG_PHONE_PRODUCT_MIX:
			case DIALOG_PHONE_LEGS:
			case DIALOG_PHONE_RESULTS:
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_ADDLEG:
				((DialogAddLeg)dialog).setPotentialMode(addLegCalledFromPotential);
				((DialogAddLeg)dialog).setLegToEdit(legToEdit);
				
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_HELP:
				((DialogHelp)dialog).setHelpResId(helpResId);
				
				if(Controller.isTablet() || HV_ENABLED)
				{
					dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				}
				else
				{
					// On phones help is centred horizontally and placed at a fixed offset from the
					// top, taken from resources.
					int yPos = (int)getResources().getDimension(R.dimen.dialog_help_offset_top);
					dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.HORIZONTAL, yPos);
				}
				break;
			case DIALOG_LOGIN:
				if(Controller.isTablet() || HV_ENABLED)
				{
					dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				}
				else
				{					
					// Manually fill the screen.
					int[] dims = DisplayUtils.getScreenDimensions(this);
					// Phone login is sized to the full display, width first, then height.
					dialog.setSize(dims[0], dims[1]);
				}
				break;
			case DIALOG_SAVE_PROFILE:
				((DialogSaveProfile)dialog).setModel(Controller.getModel());
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_IMPORTANT_NOTICE:
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_ARE_YOU_SURE:
				((DialogAreYouSure)dialog).setBodyText(areYouSureResId);
				((DialogAreYouSure)dialog).setUserData(areYouSureUserData);
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_LOGIN_ERROR:
				((DialogLoginError)dialog).setText(loginErrorText);
				dialog.centerOnScreen(DisplayUtils.getScreenDimensions(this), PositionableDialogFragment.CenterType.BOTH);
				break;
			case DIALOG_COMPOUND_HELP:
				((DialogCompoundHelp)dialog).setHelpResIds(helpResIds);
				// Fill the screen.
				int[] dims = DisplayUtils.getScreenDimensions(this);
				dialog.setSize(dims[0], dims[1]);
				break;
			default:
				// Do nothing.
				break;
		}
	}

	@Override
	public void onCancel(PositionableDialogFragment dialog)
	{
		Log.d("onCancel: " + dialog.getClass().getSimpleName() + " [" + dialog.getDialogId() + "], " + dialog.wasDismissed());
	}

	@Override
	public void onShow(PositionableDialogFragment dialog)
	{
		// Compound help is configured again when shown, repeating the ids and full-screen size
		// from afterContentSet; other ids need nothing here.
		switch(dialog.getDialogId())
		{
			case DIALOG_COMPOUND_HELP:
				((DialogCompoundHelp)dialog).setHelpResIds(helpResIds);
				
				int[] dims = DisplayUtils.getScreenDimensions(this);
				dialog.setSize(dims[0], dims[1]);
				break;
			default:
				// Do nothing.
				break;
		}
	}
	
	private void positionMenuDialog(View actionBarButton, PositionableDialogFragment dlg)
	{
		// Ignores null arguments and any dialog that is not a MenuBase menu.
		if(actionBarButton != null && dlg != null)
		{
			if(dlg instanceof MenuBase)
			{
				if(Controller.isTablet() || HV_ENABLED)
				{
					// Pointing...
					int[] screenPos = new int[2];
					actionBarButton.getLocationOnScreen(screenPos);
					// On tablets the arrow on the menu's top edge points at the button's bottom
					// centre, with -dialog_menu_arrow_center as the arrow offset. A 60 by 40
					// button at (100, 20) gives the point (130, 60).
					final int x = screenPos[0] + actionBarButton.getWidth()/2;
					final int y = screenPos[1] + actionBarButton.getHeight();
					int toCenter = (int)getResources().getDimension(R.dimen.dialog_menu_arrow_center);
					dlg.setArrowPosition(PositionableDialogFragment.Edge.TOP, -toCenter);
					dlg.pointAt(x, y);
				}
				else
				{
					// Screen padding.
					int[] sDims = DisplayUtils.getScreenDimensions(this);
					((MenuBase)dlg).setBackgroundWidth(sDims[0]);
					
					// Dialog positioning.
					dlg.centerOnScreen(sDims, PositionableDialogFragment.CenterType.HORIZONTAL);
					
					// Arrow positioning.
					int[] screenPos = new int[2];
					actionBarButton.getLocationOnScreen(screenPos);
					// Phones use the button's top centre, because the menu spans the screen width
					// and only its arrow moves; the same 60-wide button at (100, 20) gives (130,
					// 20).
					final int x = screenPos[0] + actionBarButton.getWidth()/2;
					final int y = screenPos[1];
					Log.d("[" + x + ", " + y + "]");
					((MenuBase)dlg).adjustArrowPosition(x, y);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		// Maps each action bar button to its menu or to the profile dialog; other views do
		// nothing. openMenuOnTapFromDialog also routes taps here.
		final int id = v.getId();
		
		if(id == R.id.action_bar_more)
		{
			showDialogFragment(DIALOG_MENU_MORE);
		}
		else if(id == R.id.action_bar_open)
		{
			showDialogFragment(DIALOG_MENU_OPEN);
		}
		else if(id == R.id.action_bar_region)
		{
			showDialogFragment(DIALOG_MENU_REGION);
		}
		else if(id == R.id.action_bar_new)
		{
			showDialogFragment(DIALOG_MENU_NEW);
		}
		else if(id == R.id.action_bar_notes)
		{
			showDialogFragment(DIALOG_MENU_NOTES);
		}
		else if(id == R.id.action_bar_profile)
		{
			showDialogFragment(DIALOG_PROFILE);
		}
	}
	
	public boolean openMenuOnTapFromDialog(PositionableDialogFragment dialog, MotionEvent event)
	{
		try
		{
			// Lets a tap inside a floating dialog's window that lands over an action bar button
			// act on that button. Only ACTION_DOWN events in dialogs shown as dialogs count.
			if(dialog.getShowsDialog() && event.getAction() == MotionEvent.ACTION_DOWN)
			{
				WindowManager.LayoutParams wmLP = dialog.getDialog().getWindow().getAttributes();
				int top = wmLP.y;
				int left = wmLP.x;
				
				// The touch position is relative to the dialog window, so the window offset from
				// its layout params is added. A touch at (10, 5) in a window placed at x 200, y 0
				// is tested at (210, 5).
				View v = actionBar.getButtonAtPoint((int)event.getX() + left, (int)event.getY() + top);
				if(v != null)
				{
					// An open menu is dismissed first, so the tapped button's dialog replaces it;
					// other kinds of dialog stay open.
					if(dialog instanceof MenuBase)
					{
						dialog.dismiss();
					}
					
					onClick(v);
					return true;
				}
			}
		}
		catch(Exception e)
		{
			// Any failure is logged and reported as not handled.
			Log.e("Caught error opening menu on tap.", e);
		}
		return false;
	}
	
	public void setModel(Model model)
	{
		this.model = model;
		
		// Tablets push the baseline into the current panel and the potential into the other.
		// Phones refresh only the current screen, passing Controller.getModel() rather than the
		// argument.
		if(Controller.isTablet() || HV_ENABLED)
		{
			businessCurrent.setBusinessModel(model.getBaseline());
			businessPotential.setBusinessModel(model.getPotential());
		}
		else
		{
			if(currentPhoneDialog != null)
			{
				currentPhoneDialog.setModel(Controller.getModel());
			}
		}
		
		// Close all the dialogs, excluding DIALOG_PROFILE and DIALOG_COMPOUND_HELP.
		removeAllDialogs(new int[] { DIALOG_PROFILE, DIALOG_COMPOUND_HELP });
	}
	
	public NavigationPanel getNavigationPanel()
	{
		// Null on tablets, where initializeUI binds the model panels instead.
		return navigationPanel;
	}
	
	public Pagination getPagination()
	{
		return pagination;
	}
	
	public BasePhoneDialog getCurrentPhoneDialog()
	{
		return currentPhoneDialog;
	}
	
	/**
	 * Sets the current phone dialog.
	 * @param currentPhoneDialog
	 */
	public void setCurrentPhoneDialog(BasePhoneDialog currentPhoneDialog)
	{
		// Replaces the tracked phone dialog directly, bypassing the same-class check and the
		// potential flag that showDialogFragment applies.
		this.currentPhoneDialog = currentPhoneDialog;
	}

	public IBinder getApplicationWindowToken()
	{
		// Returns null until initializeUI inflates rootView, as happens during onCreate.
		return (rootView == null) ? null : rootView.getApplicationWindowToken();
	}
}
