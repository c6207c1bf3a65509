/*
 * Robolectric layout checks for the phone pages. A walk helper opens the profile page, the add-leg
 * page of an existing leg and the delete question, and asserts that every visible view lies within
 * the screen width. The walk runs once with the default configuration and once with a tall phone
 * qualifier. In the tall case it goes on through the potential pages to the results and checks
 * that each result row and each annual bonus entry has a height.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.amway.am11.dialog.DialogPhoneBusiness;
import com.rennetix.amway.am11.dialog.DialogPhoneLegs;
import com.rennetix.amway.am11.dialog.DialogPhoneResults;
import com.rennetix.amway.am11.dialog.DialogProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The phone pages fit the screen: the default phone (320dp wide) and a larger, tall one. */
@RunWith(RobolectricTestRunner.class)
public class PhoneScreenSizeTest {

    @Test
    public void profileAddLegAndTheQuestionFitTheDefaultPhone() {
        walkThePagesThatMustFit();
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void onATallPhoneThePagesFitAndTheResultsShowEveryRow() {
        // The walk ends on the current legs page with one leg. Continue reaches the potential
        // personal page, its help is closed, and two more continues reach the results.
        PhoneScreens s = walkThePagesThatMustFit();
        s.click(R.id.dialog_phone_legs_continue);
        s.waitForPage(DialogPhoneBusiness.class);
        s.closeHelps();
        s.click(R.id.dialog_phone_business_continue);
        s.waitForPage(DialogPhoneLegs.class);
        s.click(R.id.dialog_phone_legs_continue);
        View page = s.waitForPage(DialogPhoneResults.class).getView();
        // Heights are read only after the layout has settled.
        TestApp.waitUntil(() -> !page.isLayoutRequested());

        // Every result row must have a height, and so must its value view, whose text must not be
        // empty.
        for (int id : new int[] { R.id.monthly_income, R.id.annual_bonuses, R.id.retail_potential,
                R.id.ft_incentives, R.id.ppb, R.id.dpb, R.id.gi_portion, R.id.ruby_bonus, R.id.leadership,
                R.id.depth }) {
            View row = page.findViewById(id);
            View value = row.findViewById(R.id.valuelabel_value);
            assertTrue(row.getHeight() > 0 && value.getHeight() > 0);
            assertFalse(PhoneScreens.text(row, R.id.valuelabel_value).isEmpty());
        }
        // The portrait annual bonuses container must hold at least one child, and each child must
        // have a height.
        LinearLayout annual = (LinearLayout) page.findViewById(R.id.annual_bonuses_container_port);
        assertTrue(annual.getChildCount() > 0);
        for (int i = 0; i < annual.getChildCount(); i++) {
            assertTrue(annual.getChildAt(i).getHeight() > 0);
        }
    }

    /**
     * Profile page, add-leg page of an edited leg (with Delete) and the question Delete asks:
     * each of their views lies inside the screen. Ends on the current legs page with one leg.
     */
    private static PhoneScreens walkThePagesThatMustFit() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        assertFits(s, s.page(DialogProfile.class).getView());
        s.profile("Mariso Delgado-Fontaine");
        s.waitForPage(DialogPhoneBusiness.class);
        s.closeHelps();
        s.type(R.id.personal_pv, "7600");
        s.click(R.id.dialog_phone_business_continue);
        s.waitForPage(DialogPhoneLegs.class);
        s.closeHelps();

        // One leg is added so that its row can be clicked, which opens the add-leg page in edit
        // mode with its Delete button.
        s.addLeg("Anna", "800");
        ((ViewGroup) s.page(DialogPhoneLegs.class).getView().findViewById(R.id.legs_container)).getChildAt(0).performClick();
        assertFits(s, s.waitForPage(DialogAddLeg.class).getView());

        s.click(R.id.dialog_addleg_delete);
        DialogAreYouSure question = TestApp.waitForShown(s.modeler, DialogAreYouSure.class);
        assertFits(s, question.getView());
        // Cancelling the question and leaving with left keeps the leg, so callers start from a
        // legs page with one row.
        question.getView().findViewById(R.id.save_profile_cancel).performClick();
        TestApp.waitUntil(() -> TestApp.shown(s.modeler, DialogAreYouSure.class) == null);
        s.left();
        s.waitForPage(DialogPhoneLegs.class);
        return s;
    }

    /** Every shown view under root has a width and lies between the screen's left and right edges. */
    private static void assertFits(PhoneScreens s, View root) {
        // Waits until the root has a width and no pending layout, since views not yet measured
        // would have a width of zero.
        TestApp.waitUntil(() -> root.getWidth() > 0 && !root.isLayoutRequested());
        int screen = s.modeler.getResources().getDisplayMetrics().widthPixels;
        assertFits(root, screen);
    }

    private static void assertFits(View v, int screen) {
        // Views that are not VISIBLE are skipped together with their children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // The message names the view's class, its id entry name when it has one, and its left edge
        // plus its width, for example "TextView name at 16+288". NO_ID is tested first because it
        // has no entry name.
        String where = v.getClass().getSimpleName() + " " + (v.getId() == View.NO_ID ? ""
                : v.getResources().getResourceEntryName(v.getId())) + " at " + at[0] + "+" + v.getWidth();
        // Only the horizontal bounds are checked; the height and the vertical position are not.
        assertTrue(where, v.getWidth() > 0 && at[0] >= 0 && at[0] + v.getWidth() <= screen);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                assertFits(((ViewGroup) v).getChildAt(i), screen);
            }
        }
    }
}
