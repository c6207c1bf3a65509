/*
 * Shared steps that drive the tablet app the way a person would. They start through the important
 * notices to the profile, enter a profile, find the current or potential panel, click, type, add
 * legs, read shown values, measure dialog widths and detect which help is shown. Each action ends
 * with TestApp.waitUntil, so the next assertion sees the settled UI. The start steps call
 * TestApp.loggedIn before the launch, so the app opens to the notices rather than the login.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.dialog.DialogImportantNotices;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.common.android.widget.PositionableDialogFragment;

/** Steps through the tablet screens as a person does, for the tablet tests. */
public final class TabletScreens {
    /** The tablet configuration of these tests. */
    public static final String TABLET = "sw600dp-w1280dp-h800dp-land";

    /**
     * Holds only static helpers; it is never instantiated.
     */
    private TabletScreens() {
    }

    /**
     * Starts from the launcher with a logged-in user and no model, reads the important notices to
     * the end and continues: the profile is then shown.
     */
    public static AmwayBusinessModeler startToProfile() {
        TestApp.loggedIn();
        AmwayBusinessModeler modeler = TestApp.launch().get();
        DialogImportantNotices notices = TestApp.waitForShown(modeler, DialogImportantNotices.class);
        // The notices' help text view may not exist yet, so this waits for it before scrolling.
        TestApp.waitUntil(() -> notices.getHelpText() != null);
        // Scrolling to the bottom enables continue, so the click on continue works.
        notices.getHelpText().scrollTo(0, 1); // read to the end: enables continue
        click(notices, R.id.dialog_help_continue);
        TestApp.waitForShown(modeler, DialogProfile.class);
        return modeler;
    }

    /** Starts as above and enters a profile with this name; the model is then set on both panels. */
    public static AmwayBusinessModeler startWithProfile(String name) {
        AmwayBusinessModeler modeler = startToProfile();
        DialogProfile profile = TestApp.shown(modeler, DialogProfile.class);
        entry(profile, R.id.dialog_profile_ibo_name).setValue(name);
        click(profile, R.id.dialog_profile_continue);
        // Returns only once the profile has closed, so both panels have their model by then.
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogProfile.class) == null);
        return modeler;
    }

    /** The current (left) or the potential (right) panel. */
    public static View panel(AmwayBusinessModeler modeler, boolean potential) {
        // False selects business_current, the left panel; true selects business_potential, the
        // right panel.
        return modeler.findViewById(potential ? R.id.business_potential : R.id.business_current);
    }

    /** Clicks the view of this id in the given panel (or any view) and lets the app settle. */
    public static void click(View parent, int id) {
        View v = parent.findViewById(id);
        // A wrong id fails here with an assertion rather than a NullPointerException on the click.
        assertNotNull(v);
        v.performClick();
        // Waiting on a condition that is already true gives the app a pass to settle after the
        // click.
        TestApp.waitUntil(() -> true);
    }

    /** Adds a leg on one side through the add-leg dialog. */
    public static void addLeg(AmwayBusinessModeler modeler, boolean potential, String name, int pv,
            boolean qualifier50) {
        click(panel(modeler, potential), R.id.add_leg_button);
        DialogAddLeg dialog = TestApp.waitForShown(modeler, DialogAddLeg.class);
        entry(dialog, R.id.dialog_addleg_name).setValue(name);
        entry(dialog, R.id.dialog_addleg_totalPV).setValue(String.valueOf(pv));
        // The qualifier box is the checkbox inside the qualifier50 label, so it is clicked
        // directly.
        if (qualifier50) {
            View box = dialog.getView().findViewById(R.id.dialog_addleg_qualifier50).findViewById(R.id.valuelabel_cbvalue);
            box.performClick();
        }
        click(dialog, R.id.dialog_addleg_save);
        // Returns only after the dialog has closed, which happens once the save was accepted.
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogAddLeg.class) == null);
    }

    /** Types text into the entry of this id in a panel. */
    public static void type(AmwayBusinessModeler modeler, boolean potential, int id, String text) {
        ((LabeledTextEntry) panel(modeler, potential).findViewById(id)).getValueWidget().setText(text);
        // Setting the text on the inner value widget is what the entry reacts to, as a user's
        // typing would be.
        TestApp.waitUntil(() -> true);
    }

    /** The value text of a ValueLabel of this id in a panel. */
    public static String value(AmwayBusinessModeler modeler, boolean potential, int id) {
        return ((com.rennetix.amway.am11.widget.ValueLabel) panel(modeler, potential).findViewById(id)).getValueString();
    }

    public static void click(PositionableDialogFragment dialog, int id) {
        View v = dialog.getView().findViewById(id);
        assertNotNull(v);
        v.performClick();
        TestApp.waitUntil(() -> true);
    }

    /** Checks the width of the dialog's layout, in dp, once it is laid out. */
    public static void assertWidth(PositionableDialogFragment dialog, int dp) {
        // The dialog's root wraps the layout being measured; its first child has a width only
        // after layout, hence the wait.
        View content = ((android.view.ViewGroup) dialog.getView()).getChildAt(0);
        TestApp.waitUntil(() -> content.getWidth() > 0);
        // dp is converted to pixels with the display density and rounded, for example 420 dp at
        // density 2.0 gives 840 px.
        org.junit.Assert.assertEquals(Math.round(dp * content.getResources().getDisplayMetrics().density),
                content.getWidth());
    }

    public static LabeledTextEntry entry(PositionableDialogFragment dialog, int id) {
        // The id must belong to a LabeledTextEntry, or the cast fails.
        return (LabeledTextEntry) dialog.getView().findViewById(id);
    }

    /** True when a help dialog (not the notices) shows the help array of this id. */
    public static boolean helpShown(AmwayBusinessModeler modeler, int arrayId) {
        for (android.support.v4.app.Fragment f : modeler.getSupportFragmentManager().getFragments()) {
            // Important notices are a kind of DialogHelp, so they are excluded; fragments no
            // longer added are skipped too.
            if (f instanceof DialogHelp && !(f instanceof DialogImportantNotices) && f.isAdded()) {
                android.widget.TextView header = (android.widget.TextView) f.getView().findViewById(R.id.headerText);
                // Item 0 of the help array is its title, which is compared with the dialog's
                // header; the array is recycled once read.
                android.content.res.TypedArray array = modeler.getResources().obtainTypedArray(arrayId);
                String title = array.getString(0);
                array.recycle();
                if (title.equals(header.getText().toString())) {
                    return true;
                }
            }
        }
        return false;
    }
}
