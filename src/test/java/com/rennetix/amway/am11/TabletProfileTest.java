/*
 * Walks the tablet profile dialog as a user would, from the launch through the notices, which
 * TabletScreens handles. It checks the dialog's laid-out width and that an empty name is refused
 * with its help message. It then fills the name, time in business and level, and checks that these
 * land on both the baseline and the potential IBO. Last, it checks that the first-time compound
 * help appears after the first profile only, and not when the profile is reopened from the action
 * bar.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogCompoundHelp;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.model.IBO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabletScreens.TABLET)
public class TabletProfileTest {
    @Test
    public void profileFillsBothSidesAndTheFirstTimeHelpShowsOnce() {
        AmwayBusinessModeler modeler = TabletScreens.startToProfile();
        DialogProfile profile = TestApp.shown(modeler, DialogProfile.class);
        // The width is given in dp; assertWidth multiplies it by the screen density and compares
        // the result with the content's pixel width.
        TabletScreens.assertWidth(profile, 420);

        // An empty name is refused with its message and the profile stays.
        TabletScreens.click(profile, R.id.dialog_profile_continue);
        // The refusal is detected by a help dialog whose header equals the first item of the
        // name-error array.
        assertTrue(TabletScreens.helpShown(modeler, R.array.dialog_profile_name_error));
        assertNotNull(TestApp.shown(modeler, DialogProfile.class));

        // The spinners below are set by enum ordinal, so their rows must be listed in the order of
        // the IBO enums.
        TabletScreens.entry(profile, R.id.dialog_profile_ibo_name).setValue("Dana Reyes");
        ((Spinner) profile.getView().findViewById(R.id.dialog_profile_length)).setSelection(IBO.TimeInBusiness.A_YEAR_OR_MORE.ordinal());
        ((Spinner) profile.getView().findViewById(R.id.dialog_profile_level)).setSelection(IBO.BusinessLevel.EMERALD.ordinal());
        TabletScreens.click(profile, R.id.dialog_profile_continue);
        assertNull(TestApp.shown(modeler, DialogProfile.class));
        // Each side holds its own IBO object, and one press of continue must write the same values
        // into both.
        for (IBO ibo : new IBO[] { Controller.getModel().getBaseline().getIBO(), Controller.getModel().getPotential().getIBO() }) {
            assertEquals("Dana Reyes", ibo.getName());
            assertEquals(IBO.TimeInBusiness.A_YEAR_OR_MORE, ibo.getVintage());
            assertEquals(IBO.BusinessLevel.EMERALD, ibo.getHighestBusinessLevel());
        }

        // The first-time help; a tap on its background closes it.
        DialogCompoundHelp help = TestApp.waitForShown(modeler, DialogCompoundHelp.class);
        // The help closes from a click on its background view, with no button involved.
        TabletScreens.click(help, R.id.dialog_help_bkg);
        assertNull(TestApp.shown(modeler, DialogCompoundHelp.class));

        // The profile button opens the profile again with what was entered; no help the second time.
        TabletScreens.click(modeler.findViewById(R.id.action_bar), R.id.action_bar_profile);
        profile = TestApp.waitForShown(modeler, DialogProfile.class);
        // Reopening shows the name already stored in the model, not an empty entry.
        assertEquals("Dana Reyes", TabletScreens.entry(profile, R.id.dialog_profile_ibo_name).getValue());
        TabletScreens.click(profile, R.id.dialog_profile_continue);
        assertNull(TestApp.shown(modeler, DialogProfile.class));
        // The compound help is not shown this second time: it appears only after the first
        // profile.
        assertNull(TestApp.shown(modeler, DialogCompoundHelp.class));
    }
}
