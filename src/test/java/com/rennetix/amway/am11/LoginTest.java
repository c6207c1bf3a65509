/*
 * Robolectric tests of the sign-in flow, starting from the login dialog. Each test launches the
 * app through TestApp, waits for the login dialog, and fills it and taps it through the logIn
 * helpers. It then checks what follows: the saved preferences and region, the important notices
 * and the welcome help on a phone or a tablet, the error dialog for a wrong password or a missing
 * network, and the analytics events. The web view helpers read the HTML the shadow last recorded.
 * They also scroll to the end as a reader would, which the notices' continue button waits for.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.dialog.DialogImportantNotices;
import com.rennetix.amway.am11.dialog.DialogLogin;
import com.rennetix.amway.am11.dialog.DialogLoginError;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.model.RegionEnums;
import com.rennetix.common.android.widget.WebViewPlus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

/** Log in through the sign-in stand-in, login errors, the important notices and analytics. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void rightPasswordLogsInToTheNoticesAndContinueGivesANewModel() {
        AmwayBusinessModeler modeler = TestApp.launch().get();
        DialogLogin login = TestApp.waitForShown(modeler, DialogLogin.class);
        TextView button = (TextView) login.getView().findViewById(R.id.dialog_login_login);
        assertFalse("no taps while the fields are empty", button.hasOnClickListeners());

        // Canada and French, chosen on the login screen, are applied by the login.
        select(login, R.id.dialog_login_country, RegionEnums.Country.CANADA.ordinal());
        select(login, R.id.dialog_login_language, RegionEnums.Language.FRENCH.ordinal());
        logIn(modeler, login, TestApp.PASSWORD);

        DialogImportantNotices notices = TestApp.waitForShown(modeler, DialogImportantNotices.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(modeler);
        assertTrue(prefs.getBoolean("authenticated", false));
        assertEquals(TestApp.USERNAME, prefs.getString("username", null));
        assertEquals("1.0", prefs.getString("versionName", null));
        assertEquals(RegionEnums.Country.CANADA, Controller.getCurrentCountry());
        assertEquals(RegionEnums.Language.FRENCH, Controller.getCurrentLanguage());
        assertNull(TestApp.shown(modeler, DialogLogin.class));

        // Phone: the notices are the page in main_content, the header is the navigation panel's.
        assertFalse(notices.getShowsDialog());
        assertEquals(R.id.main_content, ((View) notices.getView().getParent()).getId());
        String body = body(notices.getHelpText());
        assertTrue(body.contains(modeler.getString(R.string.results_are_estimates)));
        // The HTML is checked by substring, and the second sentence must open an unordered list as
        // its first item.
        assertTrue(body.contains("<ul><li>" + modeler.getString(R.string.success_based_on_hard_work)));

        View cont = notices.getView().findViewById(R.id.dialog_help_continue);
        assertEquals(View.VISIBLE, cont.getVisibility());
        // performClick returns false when no listener is attached. So the first call shows
        // continue is not yet wired, and the second, after scrolling, shows that it is.
        assertFalse("continue waits for the scroll to the end", cont.performClick());
        scrollToEnd(notices.getHelpText());
        assertTrue(cont.performClick());

        // The wait covers three conditions that may come in any order: the user model loaded, the
        // profile page current, and the welcome help shown.
        TestApp.waitUntil(() -> Controller.isModelLoaded()
                && modeler.getCurrentPhoneDialog() instanceof DialogProfile && welcome(modeler) != null);
        assertEquals(Model.Type.USER, Controller.getModel().getType());
        assertNull(TestApp.shown(modeler, DialogImportantNotices.class));
        assertFalse(modeler.isWhiteCoverUp());
        // The welcome help's HTML holds an ordered list, unlike the unordered one in the notices.
        assertTrue(body(welcome(modeler).getHelpText()).contains("<ol><li>"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndTheButtonWorksAgain() {
        AmwayBusinessModeler modeler = TestApp.launch().get();
        DialogLogin login = TestApp.waitForShown(modeler, DialogLogin.class);
        logIn(modeler, login, "wrong");

        DialogLoginError error = TestApp.waitForShown(modeler, DialogLoginError.class);
        // The error body carries this exact English sentence from the server's reply. The header
        // and button checked next are app strings.
        assertTrue(body(error.getHelpText()).contains("The username or password is incorrect."));
        assertEquals(modeler.getString(R.string.error), text(error, R.id.headerText));
        assertEquals(modeler.getString(R.string.ok), text(error, R.id.dialog_help_continue));
        assertFalse(Controller.isAuthenticated());
        TextView button = (TextView) login.getView().findViewById(R.id.dialog_login_login);
        // The login button is wired again after the failure, and the last step of the test relies
        // on that.
        assertTrue(button.hasOnClickListeners());

        // OK closes the message; without a network the app says it can't reach the server.
        error.getView().findViewById(R.id.dialog_help_continue).performClick();
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogLoginError.class) == null);
        ConnectivityManager cm = (ConnectivityManager) modeler.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored before the final login.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the shadow's active network makes getActiveNetworkInfo return null for the
        // app's next check.
        shadowOf(cm).setActiveNetworkInfo(null);
        logIn(modeler, login, TestApp.PASSWORD);
        error = TestApp.waitForShown(modeler, DialogLoginError.class);
        assertTrue(body(error.getHelpText()).contains(modeler.getString(R.string.dialog_login_error)));
        error.getView().findViewById(R.id.dialog_help_continue).performClick();
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogLoginError.class) == null);

        // Back online, the same button logs in.
        shadowOf(cm).setActiveNetworkInfo(online);
        // performClick returns true only because the button kept its listener through both
        // failures.
        assertTrue(button.performClick());
        TestApp.waitForShown(modeler, DialogImportantNotices.class);
    }

    @Test
    public void aPasswordWithHashSpaceAmpersandAndPlusLogsIn() {
        AmwayBusinessModeler modeler = TestApp.launch().get();
        // The second account's password holds '#', a space, '&' and '+', which must survive the
        // encoding of the request.
        logIn(modeler, TestApp.waitForShown(modeler, DialogLogin.class), TestApp.OTHER_USERNAME, TestApp.OTHER_PASSWORD);
        TestApp.waitForShown(modeler, DialogImportantNotices.class);
        // The stored username shows that the login went through with the second account.
        assertEquals(TestApp.OTHER_USERNAME, PreferenceManager.getDefaultSharedPreferences(modeler).getString("username", null));
    }

    @Test
    public void analyticsHearTheLoginWithTheCustomerNumberAndTheAppsPauseAndResume() {
        // The measurement object is one shared instance. Before any login it already has report
        // suites and a tracking server, and its last event is App_active from the launch.
        ADMS_Measurement am = ADMS_Measurement.sharedInstance();
        ActivityController<AmwayBusinessModeler> controller = TestApp.launch();
        AmwayBusinessModeler modeler = controller.get();
        assertNotNull(am.getReportSuiteIDs());
        assertNotNull(am.getTrackingServer());
        // events is fetched once and read again after later actions, so the test relies on
        // getTrackedEvents returning a list that keeps growing.
        List<String> events = am.getTrackedEvents();
        assertEquals("App_active", events.get(events.size() - 1));

        logIn(modeler, TestApp.waitForShown(modeler, DialogLogin.class), TestApp.PASSWORD);
        TestApp.waitForShown(modeler, DialogImportantNotices.class);
        // lastIndexOf finds the login's event1. The context data at the same index belongs to that
        // event, so its eVar4 must be the customer number, as must eVar 4 and prop 2.
        int login = events.lastIndexOf("event1");
        assertTrue(login >= 0);
        assertEquals(TestApp.CUSTOMER_NUMBER, am.getTrackedContextData().get(login).get("eVar4"));
        assertEquals(TestApp.CUSTOMER_NUMBER, am.getEvar(4));
        assertEquals(TestApp.CUSTOMER_NUMBER, am.getProp(2));

        // pause and resume drive the activity lifecycle, and each must append its event as the
        // newest.
        controller.pause();
        assertEquals("App_paused", events.get(events.size() - 1));
        controller.resume();
        assertEquals("App_active", events.get(events.size() - 1));
    }

    @Test
    @Config(qualifiers = "sw600dp-w1280dp-h800dp-land")
    public void tabletLogsInToTheFloatingNoticesOverTheWhiteCover() {
        AmwayBusinessModeler modeler = TestApp.launch().get();
        // The qualifiers give a 600dp smallest width and a landscape 1280 by 800 dp screen, which
        // Controller reports as a tablet.
        assertTrue(Controller.isTablet());
        logIn(modeler, TestApp.waitForShown(modeler, DialogLogin.class), TestApp.PASSWORD);

        DialogImportantNotices notices = TestApp.waitForShown(modeler, DialogImportantNotices.class);
        // On a tablet the notices float as a dialog over the white cover. The cover goes once
        // continue leads to the profile, which is also a dialog.
        assertTrue(notices.getShowsDialog());
        assertTrue(modeler.isWhiteCoverUp());
        assertEquals(modeler.getString(R.string.important_notices), text(notices, R.id.headerText));

        scrollToEnd(notices.getHelpText());
        assertTrue(notices.getView().findViewById(R.id.dialog_help_continue).performClick());
        TestApp.waitUntil(() -> Controller.isModelLoaded()
                && TestApp.shown(modeler, DialogProfile.class) != null && welcome(modeler) != null);
        assertFalse(modeler.isWhiteCoverUp());
        assertTrue(TestApp.shown(modeler, DialogProfile.class).getShowsDialog());
    }

    /**
     * Selects by position, so it relies on the spinner's entries following the enum's ordinal
     * order.
     */
    private static void select(DialogLogin login, int spinnerId, int position) {
        ((android.widget.Spinner) login.getView().findViewById(spinnerId)).setSelection(position);
    }

    /** Types the demo username and the given password and taps the login button. */
    private static void logIn(AmwayBusinessModeler modeler, DialogLogin login, String password) {
        logIn(modeler, login, TestApp.USERNAME, password);
    }

    private static void logIn(AmwayBusinessModeler modeler, DialogLogin login, String username, String password) {
        View v = login.getView();
        ((EditText) v.findViewById(R.id.username)).setText(username);
        ((EditText) v.findViewById(R.id.password)).setText(password);
        // performClick returns true only if the login button has a listener, so this fails when
        // the button is not wired after the text is set.
        assertTrue(v.findViewById(R.id.dialog_login_login).performClick());
        TestApp.waitUntil(() -> true);
    }

    /** Scrolls the web view to its end, as the reader does. */
    private static void scrollToEnd(WebViewPlus web) {
        // The scroll range is the scaled content height minus the view height. For example,
        // content 500 at scale 2.0 in an 800-pixel view gives 200. Content shorter than the view
        // gives a negative value, which becomes 1, so the scroll position still changes and
        // onScrollChanged fires.
        int end = (int) Math.floor(web.getContentHeight() * web.getScale()) - web.getHeight();
        web.scrollTo(0, Math.max(end, 1));
    }

    private static String body(WebViewPlus web) {
        // Reads the HTML the shadow recorded from the last loadDataWithBaseURL call, so content
        // loaded any other way is not seen.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static String text(DialogHelp help, int id) {
        return ((TextView) help.getView().findViewById(id)).getText().toString();
    }

    /** The welcome help, when it is shown. */
    private static DialogHelp welcome(AmwayBusinessModeler modeler) {
        // Matches the exact class, so subclasses of DialogHelp such as the error and notices
        // dialogs are skipped. The fragment must also be added and have a view, because its header
        // is read next.
        for (Fragment f : modeler.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == DialogHelp.class && f.isAdded() && f.getView() != null
                    && "Welcome to the Business Modeler".equals(text((DialogHelp) f, R.id.headerText))) {
                return (DialogHelp) f;
            }
        }
        return null;
    }
}
