/*
 * Robolectric tests that launch the app through TestApp and check what is ready when the login
 * dialog appears: the loaded models, the country and language spinners, and the username field.
 * The three cases share one private check and differ only in device configuration: the default, a
 * landscape tablet, and a Korean locale.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogLogin;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.RegionEnums;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The start: splash, the models loaded, and the login asked for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startsToTheLoginWithTheReadyMadeModels() {
        startsToTheLogin();
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void startsToTheLoginOnATablet() {
        startsToTheLogin();
        assertTrue(Controller.isTablet());
    }

    @Test
    @Config(qualifiers = "ko")
    public void aKoreanDeviceStartsInKorean() {
        startsToTheLogin();
        assertEquals(RegionEnums.Language.KOREAN, Controller.getCurrentLanguage());
        // The Korean qualifier must also switch resource lookup, so the login label resolves from
        // the Korean strings.
        assertEquals("로그인", RuntimeEnvironment.getApplication().getString(R.string.login));
    }

    private void startsToTheLogin() {
        AmwayBusinessModeler modeler = TestApp.launch().get();

        // Checked straight after launch, before waiting for the login dialog: at least two models
        // are loaded, and every one of them is of the SYSTEM type.
        assertTrue(Controller.getModels().size() >= 2);
        for (Model m : Controller.getModels()) {
            assertEquals(Model.Type.SYSTEM, m.getType());
        }
        DialogLogin login = TestApp.waitForShown(modeler, DialogLogin.class);
        Spinner countries = (Spinner) login.getView().findViewById(R.id.dialog_login_country);
        Spinner languages = (Spinner) login.getView().findViewById(R.id.dialog_login_language);
        assertEquals(3, countries.getCount());
        assertEquals(6, languages.getCount());
        // The selected language row must equal the current language's ordinal, so the spinner rows
        // have to follow the order of RegionEnums.Language.
        assertEquals(Controller.getCurrentLanguage().ordinal(), languages.getSelectedItemPosition());
        assertNotNull(login.getView().findViewById(R.id.username));
    }
}
