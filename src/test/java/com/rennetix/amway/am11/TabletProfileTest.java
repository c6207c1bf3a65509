package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogCompoundHelp;
import com.rennetix.amway.am11.dialog.DialogProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The profile on a tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabletScreens.TABLET)
public class TabletProfileTest {
    @Test
    public void profileFillsBothSides() {
        AmwayBusinessModeler modeler = TabletScreens.startToProfile();
        DialogProfile profile = TestApp.shown(modeler, DialogProfile.class);

        // An empty name is refused with its message and the profile stays.
        TabletScreens.click(profile, R.id.dialog_profile_continue);
        assertTrue(TabletScreens.helpShown(modeler, R.array.dialog_profile_name_error));
        assertNotNull(TestApp.shown(modeler, DialogProfile.class));

        TabletScreens.entry(profile, R.id.dialog_profile_ibo_name).setValue("Dana Reyes");
        TabletScreens.click(profile, R.id.dialog_profile_continue);
        assertNull(TestApp.shown(modeler, DialogProfile.class));
        assertEquals("Dana Reyes", Controller.getModel().getBaseline().getIBO().getName());
        assertEquals("Dana Reyes", Controller.getModel().getPotential().getIBO().getName());
        assertNotNull(TestApp.shown(modeler, DialogCompoundHelp.class));
    }
}
