/*
 * Tablet-sized Robolectric tests of two menu behaviours. One starts a new model from the New menu.
 * It checks that the profile dialog opens with an empty name and that no child with an ID appears
 * in the results bar, even after a relayout. The other opens the profile, add-leg and help dialogs
 * together and recreates the activity. It checks that the model, the typed name and all three
 * dialogs come back, the help as a new instance.
 */
package com.rennetix.amway.am11;

import static com.rennetix.amway.am11.MenuScreens.answer;
import static com.rennetix.amway.am11.MenuScreens.launchWith;
import static com.rennetix.amway.am11.MenuScreens.open;
import static com.rennetix.amway.am11.MenuScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.view.ViewGroup;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.dialog.menu.MenuNew;
import com.rennetix.amway.am11.widget.LabeledTextEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The menus' jobs that differ on a tablet: new model in the profile dialog, dialogs kept on recreation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
public class MenuTabletTest {

    @Test
    public void newModelOpensTheProfileDialog() throws Exception {
        // launchWith leaves a loaded model named Plan, so starting a new one must first ask about
        // unsaved changes.
        AmwayBusinessModeler a = launchWith("Plan", 100).get();

        MenuNew menu = open(a, R.id.action_bar_new, MenuNew.class);
        view(menu, R.id.dialog_menu_new_button).performClick();
        answer(a, R.string.unsaved_changes_will_be_lost, true);

        DialogProfile profile = TestApp.waitForShown(a, DialogProfile.class);
        // Both the profile field and the model's name are empty, so the field shows the new model
        // rather than the old value.
        assertEquals("", ((LabeledTextEntry) view(profile, R.id.dialog_profile_ibo_name)).getValue());
        assertEquals("", Controller.getModel().getProfile().getName());

        // The new model has no bonuses: its results bar stays empty, resized or not.
        ViewGroup bar = (ViewGroup) a.findViewById(R.id.business_current).findViewById(R.id.results_bar);
        // Moving the bar's right edge in by 10 pixels forces a new layout pass before its children
        // are checked.
        bar.layout(bar.getLeft(), bar.getTop(), bar.getRight() - 10, bar.getBottom());
        TestApp.waitUntil(() -> true);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Every child must still carry NO_ID after that layout.
            assertEquals(View.NO_ID, bar.getChildAt(i).getId());
        }
    }

    @Test
    public void recreationKeepsTheModelAndTheProfileAddLegAndHelpDialogs() throws Exception {
        ActivityController<AmwayBusinessModeler> c = launchWith("Plan", 432);
        AmwayBusinessModeler a = c.get();
        DialogProfile profile = open(a, R.id.action_bar_profile, DialogProfile.class);
        ((LabeledTextEntry) view(profile, R.id.dialog_profile_ibo_name)).setValue("Typed");
        // The add-leg and help dialogs open on top of the profile dialog, so all three are up when
        // the activity is recreated.
        a.findViewById(R.id.business_current).findViewById(R.id.add_leg_button).performClick();
        TestApp.waitForShown(a, DialogAddLeg.class);
        a.findViewById(R.id.business_current).findViewById(R.id.personal_pv)
                .findViewById(R.id.labeledtextentry_help).performClick();
        DialogHelp help = TestApp.waitForShown(a, DialogHelp.class);

        // TestApp.started takes the controller that recreate returns, and b is the new activity
        // instance.
        AmwayBusinessModeler b = TestApp.started(c.recreate()).get();
        assertNotSame(a, b);
        assertEquals("Plan", Controller.getModel().getProfile().getName());
        // A personal PV of 432 shows that the model kept its values through recreation.
        assertEquals(432, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());
        profile = TestApp.waitForShown(b, DialogProfile.class);
        // The name was typed but never saved, so finding it again shows that the dialog's field
        // state survives recreation.
        assertEquals("Typed", ((LabeledTextEntry) view(profile, R.id.dialog_profile_ibo_name)).getValue());
        TestApp.waitForShown(b, DialogAddLeg.class);
        // The help comes back as a fresh fragment, not the old object.
        assertNotSame(help, TestApp.waitForShown(b, DialogHelp.class));
    }
}
