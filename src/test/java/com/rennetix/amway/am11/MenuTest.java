/*
 * Phone-sized Robolectric tests of the action bar menus. Each test starts from launchWith, which
 * loads a named model as unsaved work. It opens a menu with open, taps rows found by their label
 * through rows and row, and answers any are-you-sure question. The checks then read Controller's
 * model and models and the visibility of the menu rows. They also read the files the app writes:
 * the saved-models file, the unsaved-work file, and an exported .abm file reached through its
 * content URI. Later tests walk the phone pages with waitForPage and clickOnPage.
 */
package com.rennetix.amway.am11;

import static com.rennetix.amway.am11.MenuScreens.answer;
import static com.rennetix.amway.am11.MenuScreens.file;
import static com.rennetix.amway.am11.MenuScreens.launchWith;
import static com.rennetix.amway.am11.MenuScreens.open;
import static com.rennetix.amway.am11.MenuScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogPhoneBusiness;
import com.rennetix.amway.am11.dialog.DialogPhoneLegs;
import com.rennetix.amway.am11.dialog.DialogPhoneResults;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.dialog.DialogSaveProfile;
import com.rennetix.amway.am11.dialog.menu.MenuMore;
import com.rennetix.amway.am11.dialog.menu.MenuNew;
import com.rennetix.amway.am11.dialog.menu.MenuNotes;
import com.rennetix.amway.am11.dialog.menu.MenuOpen;
import com.rennetix.amway.am11.dialog.menu.MenuRegion;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.RegionEnums;
import com.rennetix.amway.am11.widget.LabeledTextEntry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

/** The action bar's menus on a phone: save, open, delete, notes, new, region, email, keeping work. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /** The rows of a menu list (separators left out), each a LinearLayout. */
    private static List<LinearLayout> rows(LinearLayout list, int labelId) {
        // A child counts as a row only when it contains the label view, which leaves separators
        // out. Each matching child is cast to LinearLayout.
        List<LinearLayout> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v.findViewById(labelId) != null) {
                rows.add((LinearLayout) v);
            }
        }
        return rows;
    }

    private static LinearLayout row(LinearLayout list, int labelId, String label) {
        // Returns the first row whose label text equals the given string, or null, which tests use
        // to prove that a row is gone.
        for (LinearLayout r : rows(list, labelId)) {
            if (label.equals(((TextView) r.findViewById(labelId)).getText().toString())) {
                return r;
            }
        }
        return null;
    }

    private static DialogSaveProfile openSave(AmwayBusinessModeler a) {
        // The save dialog is reached only through the More menu.
        MenuMore more = open(a, R.id.action_bar_more, MenuMore.class);
        view(more, R.id.dialog_menu_more_save).performClick();
        return TestApp.waitForShown(a, DialogSaveProfile.class);
    }

    @Test
    public void phoneMenuSpansTheScreenRightAboveItsButtonWithTheArrowAtTheButton() throws Exception {
        AmwayBusinessModeler a = launchWith("Plan", 100).get();
        View button = a.findViewById(R.id.action_bar_more);
        MenuMore menu = open(a, R.id.action_bar_more, MenuMore.class);
        View bkg = view(menu, R.id.menu_bkg);
        // The menu background gets its size only after layout, so the checks wait until its height
        // is above zero.
        TestApp.waitUntil(() -> bkg.getHeight() > 0);

        int[] at = new int[2];
        button.getLocationOnScreen(at);
        WindowManager.LayoutParams window = menu.getDialog().getWindow().getAttributes();
        assertEquals(a.getResources().getDisplayMetrics().widthPixels, bkg.getWidth());
        // A window x of 0 and a width equal to the screen width make the menu span the screen.
        assertEquals(0, window.x);
        // The menu's bottom edge, window.y plus its height, must sit exactly at the button's top
        // on screen.
        assertEquals(at[1], window.y + bkg.getHeight());
        LayerDrawable layers = (LayerDrawable) bkg.getBackground();
        // The arrow's right edge is the background width minus the arrow layer's right inset. With
        // a width of 1080 and an inset of 100 it is 980, and a 40-pixel arrow then covers 940 to
        // 980, which must contain the button's centre.
        int arrowRight = bkg.getWidth() - layers.getLayerInsetRight(layers.findIndexByLayerId(R.id.dialog_menu_arrow));
        int arrowWidth = a.getResources().getDrawable(R.drawable.menu_bkg_arrow).getIntrinsicWidth();
        int center = at[0] + button.getWidth() / 2;
        assertTrue(arrowRight - arrowWidth <= center && center <= arrowRight);
    }

    @Test
    public void savedModelIsListedAfterARestartAndOpensWithItsValues() throws Exception {
        // A name with a non-ASCII letter checks that saving and reading back keep it intact.
        ActivityController<AmwayBusinessModeler> c = launchWith("Plan Ångström", 321);
        AmwayBusinessModeler a = c.get();

        DialogSaveProfile save = openSave(a);
        EditText name = (EditText) view(save, R.id.save_profile_name);
        assertEquals("Plan Ångström", name.getText().toString());
        name.setText("My Plan");
        view(save, R.id.save_profile_save).performClick();
        File saved = file(Controller.USER_MODELS_FILE_NAME);
        // Waits until the file exists before parsing it.
        TestApp.waitUntil(saved::exists);
        JSONArray inFile = new JSONObject(MenuScreens.read(saved)).getJSONArray("models");
        assertEquals(1, inFile.length());
        // The chosen name is stored as profile.saveName, while profile.name keeps the model's own
        // name, as checked after opening.
        assertEquals("My Plan", inFile.getJSONObject(0).getJSONObject("profile").getString("saveName"));

        // The name is taken now: the save dialog warns about it, and only about it.
        save = openSave(a);
        name = (EditText) view(save, R.id.save_profile_name);
        // When the dialog opens again the warning starts hidden, and typing the taken name shows
        // it.
        assertEquals(View.GONE, view(save, R.id.save_profile_warning).getVisibility());
        name.setText("My Plan");
        assertEquals(View.VISIBLE, view(save, R.id.save_profile_warning).getVisibility());
        view(save, R.id.save_profile_cancel).performClick();
        // Ending the activity and launching again acts as a restart, and this time launchWith
        // writes Plan B as the unsaved work.
        c.pause().stop().destroy();

        a = launchWith("Plan B", 100).get();
        MenuOpen menu = open(a, R.id.action_bar_open, MenuOpen.class);
        LinearLayout list = (LinearLayout) view(menu, R.id.dialog_menu_open_content);
        // Every model in Controller.getModels must have exactly one row.
        assertEquals(Controller.getModels().size(), rows(list, R.id.model_file_name).size());
        LinearLayout mine = row(list, R.id.model_file_name, "My Plan");
        assertNotNull(mine);
        mine.performClick();
        answer(a, R.string.unsaved_changes_will_be_lost, true);

        TestApp.waitUntil(() -> "My Plan".equals(Controller.getModel().getProfile().getSaveName()));
        Model opened = Controller.getModel();
        // The opened model keeps its own name and values: 321 personal PV and the ready-made
        // model's two legs.
        assertEquals("Plan Ångström", opened.getProfile().getName());
        assertEquals(321, opened.getBaseline().getIBO().getPersonalPV().asInt());
        assertEquals(2, opened.getBaseline().getLegs().size());
        // Opening must give a model object distinct from each entry in the list.
        for (Model listed : Controller.getModels()) {
            assertNotSame(listed, opened);
        }
    }

    @Test
    public void leavingTheSaveDialogWithoutItsSaveButtonSavesNothing() throws Exception {
        AmwayBusinessModeler a = launchWith("Plan A", 100).get();
        DialogSaveProfile save = openSave(a);
        ((EditText) view(save, R.id.save_profile_name)).setText("Scratch Copy");
        // Back closes the dialog through the platform, not through the dialog's cancel button.
        save.getDialog().onBackPressed();
        TestApp.waitUntil(() -> TestApp.shown(a, DialogSaveProfile.class) == null);
        assertFalse(file(Controller.USER_MODELS_FILE_NAME).exists());
    }

    @Test
    public void openListsReadyMadeModelsLockedAndDeletesASavedOneAfterConfirmation() throws Exception {
        JSONObject keep = MenuScreens.model("Keep", 100);
        keep.getJSONObject("profile").put("saveName", "Keep");
        JSONObject drop = MenuScreens.model("Drop", 100);
        drop.getJSONObject("profile").put("saveName", "Drop");
        // Both saved models are written before launch, so the app starts with them on disk.
        MenuScreens.write(file(Controller.USER_MODELS_FILE_NAME), MenuScreens.models(keep, drop));
        AmwayBusinessModeler a = launchWith("Plan", 100).get();

        MenuOpen menu = open(a, R.id.action_bar_open, MenuOpen.class);
        LinearLayout list = (LinearLayout) view(menu, R.id.dialog_menu_open_content);
        LinearLayout readyMade = row(list, R.id.model_file_name, a.getString(R.string.earning_fast_track_200));
        // Ready-made models show the lock and hide the delete button, while the saved model hides
        // the lock.
        assertEquals(View.VISIBLE, readyMade.findViewById(R.id.model_file_locked).getVisibility());
        assertEquals(View.GONE, readyMade.findViewById(R.id.model_file_delete).getVisibility());
        LinearLayout dropRow = row(list, R.id.model_file_name, "Drop");
        assertEquals(View.GONE, dropRow.findViewById(R.id.model_file_locked).getVisibility());

        // Cancelled, nothing goes; confirmed, the list and the file lose it.
        dropRow.findViewById(R.id.model_file_delete).performClick();
        answer(a, R.string.all_data_will_be_lost, false);
        assertNotNull(row(list, R.id.model_file_name, "Drop"));
        row(list, R.id.model_file_name, "Drop").findViewById(R.id.model_file_delete).performClick();
        answer(a, R.string.all_data_will_be_lost, true);

        // A confirmed delete removes the model from the list and from the file, while the current
        // model stays Plan.
        assertNull(row(list, R.id.model_file_name, "Drop"));
        assertNotNull(row(list, R.id.model_file_name, "Keep"));
        String inFile = MenuScreens.read(file(Controller.USER_MODELS_FILE_NAME));
        assertTrue(inFile.contains("Keep"));
        assertFalse(inFile.contains("Drop"));
        assertEquals("Plan", Controller.getModel().getProfile().getName());
    }

    @Test
    public void noteIsListedWithItsDateAndGoesAfterAConfirmedDelete() throws Exception {
        AmwayBusinessModeler a = launchWith("Plan", 100).get();
        // The count before adding allows for any notes the ready-made model already has.
        int before = Controller.getModel().getNotes().getNotes().size();

        MenuNotes notes = open(a, R.id.action_bar_notes, MenuNotes.class);
        ((EditText) view(notes, R.id.dialog_menu_notes_add_text)).setText("Call the upline on Friday");
        view(notes, R.id.dialog_menu_notes_add_button).performClick();
        // Adding closes the notes menu, so the menu is opened again to see the new list.
        TestApp.waitUntil(() -> TestApp.shown(a, MenuNotes.class) == null);

        notes = open(a, R.id.action_bar_notes, MenuNotes.class);
        LinearLayout list = (LinearLayout) view(notes, R.id.dialog_menu_notes_content);
        assertEquals(before + 1, rows(list, R.id.note_text).size());
        LinearLayout note = row(list, R.id.note_text, "Call the upline on Friday");
        // The shown date must be today in the M/d/yy pattern of the default locale, without
        // leading zeros and with a two-digit year.
        assertEquals(new SimpleDateFormat("M/d/yy").format(new Date()),
                ((TextView) note.findViewById(R.id.note_date)).getText().toString());
        // The note must also be in the model's JSON, not just in the list.
        assertTrue(Controller.getModel().saveToJSON().getJSONArray("notes").toString()
                .contains("Call the upline on Friday"));

        note.findViewById(R.id.note_delete).performClick();
        answer(a, R.string.all_data_with_this_note_will_be_lost, true);
        notes = open(a, R.id.action_bar_notes, MenuNotes.class);
        list = (LinearLayout) view(notes, R.id.dialog_menu_notes_content);
        assertNull(row(list, R.id.note_text, "Call the upline on Friday"));
        // Deleting brings the count back to what it was before the note was added.
        assertEquals(before, rows(list, R.id.note_text).size());
    }

    @Test
    public void newModelAsksFirstThenStartsAnEmptyOne() throws Exception {
        AmwayBusinessModeler a = launchWith("Plan", 100).get();

        MenuNew menu = open(a, R.id.action_bar_new, MenuNew.class);
        view(menu, R.id.dialog_menu_new_button).performClick();
        // Cancelling leaves the current model untouched.
        answer(a, R.string.unsaved_changes_will_be_lost, false);
        assertEquals("Plan", Controller.getModel().getProfile().getName());

        menu = open(a, R.id.action_bar_new, MenuNew.class);
        view(menu, R.id.dialog_menu_new_button).performClick();
        answer(a, R.string.unsaved_changes_will_be_lost, true);
        TestApp.waitUntil(() -> "".equals(Controller.getModel().getProfile().getName()));
        // A confirmed new model starts from zero, with an empty name and no personal PV.
        assertEquals(0, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());
    }

    @Test
    public void regionMenuChecksTheCurrentChoicesAndSpanishRelabelsTheScreen() throws Exception {
        AmwayBusinessModeler a = launchWith("Plan", 100).get();

        MenuRegion menu = open(a, R.id.action_bar_region, MenuRegion.class);
        LinearLayout countries = (LinearLayout) view(menu, R.id.select_country_content);
        LinearLayout languages = (LinearLayout) view(menu, R.id.select_language_content);
        // Three countries are offered, and there is one row per Language value.
        assertEquals(3, rows(countries, R.id.label).size());
        assertEquals(RegionEnums.Language.values().length, rows(languages, R.id.label).size());
        assertEquals(View.VISIBLE, row(countries, R.id.label, a.getString(R.string.united_states))
                .findViewById(R.id.checked).getVisibility());
        // INVISIBLE rather than GONE keeps the space of the check in unchecked rows.
        assertEquals(View.INVISIBLE, row(countries, R.id.label, a.getString(R.string.canada))
                .findViewById(R.id.checked).getVisibility());

        row(languages, R.id.label, a.getString(R.string.spanish)).performClick();
        TestApp.waitUntil(() -> Controller.getCurrentLanguage() == RegionEnums.Language.SPANISH);
        TextView openLabel = a.findViewById(R.id.action_bar_open).findViewById(R.id.action_bar_button_label);
        // The action bar label turns into the Spanish word, so the screen is relabelled in place
        // while the model stays.
        assertEquals("Abrir", openLabel.getText().toString());
        assertEquals("Plan", Controller.getModel().getProfile().getName());

        menu = open(a, R.id.action_bar_region, MenuRegion.class);
        languages = (LinearLayout) view(menu, R.id.select_language_content);
        // After reopening the menu, the check has moved to Spanish.
        assertEquals(View.VISIBLE, row(languages, R.id.label, a.getString(R.string.spanish))
                .findViewById(R.id.checked).getVisibility());
    }

    /** Waits until the phone shows the page of this class, resumed. */
    private static void waitForPage(AmwayBusinessModeler a, Class<?> page) {
        // Both the page class and its resumed state are required, since a page can be current
        // before it has resumed.
        TestApp.waitUntil(() -> page.isInstance(a.getCurrentPhoneDialog()) && a.getCurrentPhoneDialog().isResumed());
    }

    private static void clickOnPage(AmwayBusinessModeler a, int id) {
        // Reads the current page on each call, because it changes after every continue.
        a.getCurrentPhoneDialog().getView().findViewById(id).performClick();
    }

    @Test
    public void canadaStartsANewModelWithTheCanadianDollarInTheResults() throws Exception {
        ActivityController<AmwayBusinessModeler> c = launchWith("Plan", 100);
        AmwayBusinessModeler a = c.get();
        // Marks the three initial helps as seen, under seenInitialHelp- plus the string ID, before
        // the country change starts the page flow.
        SharedPreferences.Editor seen = PreferenceManager.getDefaultSharedPreferences(a).edit();
        for (int help : new int[] {R.string.enter_data, R.string.change_data, R.string.add_legs_and_info}) {
            seen.putBoolean("seenInitialHelp-" + help, true);
        }
        // commit writes synchronously, so the flags are stored before the region menu opens.
        seen.commit();

        MenuRegion menu = open(a, R.id.action_bar_region, MenuRegion.class);
        LinearLayout countries = (LinearLayout) view(menu, R.id.select_country_content);
        row(countries, R.id.label, a.getString(R.string.canada)).performClick();
        // Picking Canada starts a new model, which shows in its empty name, and sets the country.
        TestApp.waitUntil(() -> "".equals(Controller.getModel().getProfile().getName()));
        assertEquals(RegionEnums.Country.CANADA, Controller.getCurrentCountry());

        waitForPage(a, DialogProfile.class);
        ((LabeledTextEntry) a.getCurrentPhoneDialog().getView().findViewById(R.id.dialog_profile_ibo_name))
                .setValue("Maple");
        // Leaving the app and coming back keeps what was typed.
        c.pause().resume();
        clickOnPage(a, R.id.dialog_profile_continue);
        // The phone flow passes the business and legs pages twice before reaching the results.
        for (int step = 0; step < 2; step++) {
            waitForPage(a, DialogPhoneBusiness.class);
            clickOnPage(a, R.id.dialog_phone_business_continue);
            waitForPage(a, DialogPhoneLegs.class);
            clickOnPage(a, R.id.dialog_phone_legs_continue);
        }
        waitForPage(a, DialogPhoneResults.class);
        View income = a.getCurrentPhoneDialog().getView().findViewById(R.id.monthly_income);
        // The new model earns nothing, so monthly income is zero, shown with the C$ prefix for
        // Canada.
        assertEquals("C$0", ((TextView) income.findViewById(R.id.valuelabel_value)).getText().toString());
        // The name typed before the pause and resume is kept in the model.
        assertEquals("Maple", Controller.getModel().getProfile().getName());
    }

    @Test
    public void emailHandsTheModelAsAnAbmFileToASendIntent() throws Exception {
        // The accented name checks that both the file name and the content keep it.
        AmwayBusinessModeler a = launchWith("Plan Élan", 321).get();

        MenuMore more = open(a, R.id.action_bar_more, MenuMore.class);
        view(more, R.id.dialog_menu_more_email).performClick();

        // The app starts a chooser whose EXTRA_INTENT is the real send intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String body = send.getStringExtra(Intent.EXTRA_TEXT);
        // The mail text must hold the three strings that explain how to open the file.
        for (int s : new int[] {R.string.to_open_on_mobile_devices, R.string.to_open_on_desktop_computers,
                R.string.must_have_modeler_installed}) {
            assertTrue(body.contains(a.getString(s)));
        }
        // The platform's check of an intent that leaves the app: a file:// URI would throw here.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            chooser.migrateExtraStreamToClipData(a);
            chooser.prepareToLeaveProcess(a);
        } finally {
            // The policy is turned off in finally so that later code runs without it.
            StrictMode.disableDeathOnFileUriExposure();
        }
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The stream is a content URI whose last segment is the model name plus .abm.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("Plan Élan.abm", uri.getLastPathSegment());
        JSONObject m;
        // Reading through the content resolver shows that the URI gives the exported file, whose
        // JSON is the current model.
        try (Scanner in = new Scanner(a.getContentResolver().openInputStream(uri), "UTF-8")) {
            m = new JSONObject(in.useDelimiter("\\A").next());
        }
        assertEquals("Plan Élan", m.getJSONObject("profile").getString("name"));
        assertEquals(321, m.getJSONObject("current").getJSONObject("ibo").getInt("personalPV"));
    }

    @Test
    public void openedAbmFileEndsWithItsModelLoaded() throws Exception {
        TestApp.loggedIn();
        // A mail app's folder and a name with a dot: the filter's pattern must still match.
        File abm = new File(file("mail"), "Android/data/com.example.mail/cache/plan v1.2.abm");
        // The file holds a single model object, not a models array.
        MenuScreens.write(abm, MenuScreens.model("Mailed Plan", 654).toString());
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(abm), "application/octet-stream");
        // Resolving the VIEW intent shows which activity the app's intent filters route such a
        // file to.
        ResolveInfo found = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(ReadEmailAttachment.class.getName(), found.activityInfo.name);

        ReadEmailAttachment reader = Robolectric.buildActivity(ReadEmailAttachment.class, view).setup().get();
        // The reader finishes at once and hands over to the main activity with a new intent.
        assertTrue(reader.isFinishing());
        Intent next = shadowOf(reader).getNextStartedActivity();
        assertEquals(AmwayBusinessModeler.class.getName(), next.getComponent().getClassName());

        // Starting the main activity with that intent loads the mailed model.
        TestApp.started(Robolectric.buildActivity(AmwayBusinessModeler.class, next).setup());
        assertEquals("Mailed Plan", Controller.getModel().getProfile().getName());
        assertEquals(654, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());
        // Opening a mailed file leaves no unsaved-work file behind.
        assertFalse(file(Controller.PERSISTENT_STORAGE_FILE_NAME).exists());
    }

    @Test
    public void backKeepsTheWorkForTheNextStartAndRecreationKeepsTheModel() throws Exception {
        ActivityController<AmwayBusinessModeler> c = launchWith("Kept für Jörg", 432);
        File unsaved = file(Controller.PERSISTENT_STORAGE_FILE_NAME);
        // launchWith wrote the unsaved-work file, and the start loaded it and removed it.
        assertFalse(unsaved.exists());

        // Recreation keeps the model as it was.
        TestApp.started(c.recreate());
        assertEquals("Kept für Jörg", Controller.getModel().getProfile().getName());
        assertEquals(432, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());

        // The back key writes the model to the unsaved-work file before the activity goes.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(unsaved.exists());
        c.pause().stop().destroy();

        // A new launch loads that file and removes it again.
        TestApp.launch();
        assertEquals("Kept für Jörg", Controller.getModel().getProfile().getName());
        assertEquals(432, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());
        assertFalse(unsaved.exists());
    }
}
