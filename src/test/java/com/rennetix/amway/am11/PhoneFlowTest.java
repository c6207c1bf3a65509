/*
 * Robolectric tests that walk the phone pages through PhoneScreens, checking the header, subheader
 * and pagination dot at each step and reading the figures back from Controller.getModel(). The
 * main walk enters the current business, continues into the potential business, shows the results,
 * then steps back with the left button through every page in reverse. The other tests cover the
 * add-leg page, the leg and PV limits, the product mix total and the one-time help. Each test
 * starts fresh from startAtProfile. The pagination runs 0 profile, 1 current personal, 2 current
 * legs, 3 potential personal and 4 potential legs, with -1 where it is hidden.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.amway.am11.dialog.DialogPhoneBusiness;
import com.rennetix.amway.am11.dialog.DialogPhoneLegs;
import com.rennetix.amway.am11.dialog.DialogPhoneProductMix;
import com.rennetix.amway.am11.dialog.DialogPhoneResults;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.model.Bonuses;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Leg;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.amway.am11.widget.ModelPanelLegsLeg;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The phone flow: profile, personal, legs, product mix and results pages (default configuration). */
@RunWith(RobolectricTestRunner.class)
public class PhoneFlowTest {

    @Test
    public void walksForwardAndBackWithTheEnteredValuesAndShowsTheResultsOfTheModel() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        // The profile is the first page: it has no subheader, because 0 means an empty one, and it
        // shows the first pagination dot.
        s.assertNav(R.string.profile, 0, 0);
        s.profile("Dana");

        s.waitForPage(DialogPhoneBusiness.class);
        // The first personal page opens with the one-time enter-data help, which is closed before
        // typing.
        s.assertNav(R.string.personal, R.string.current_business, 1);
        assertTrue(s.helpShown(R.string.enter_data));
        s.closeHelps();
        s.type(R.id.personal_pv, "1500");
        s.type(R.id.retail_pv, "200");
        View personal = s.page(DialogPhoneBusiness.class).getView();
        // The total PV is derived on the page: 1500 personal plus 200 retail gives 1700.
        assertEquals("1700", PhoneScreens.text(personal.findViewById(R.id.total_pv), R.id.valuelabel_value));
        // The retail PV help says the same: it is added to the personal PV.
        personal.findViewById(R.id.retail_pv).findViewById(R.id.labeledtextentry_help).performClick();
        TestApp.waitUntil(() -> s.helpShown(R.array.help_retail_pv));
        // The help body is HTML loaded into a WebView, so the check reads the data Robolectric's
        // shadow recorded for the last loadDataWithBaseURL call.
        assertTrue(shadowOf(s.helps().get(0).getHelpText()).getLastLoadDataWithBaseURL().data
                .contains("It is added to your personal PV"));
        s.closeHelps();
        personal.findViewById(R.id.qualifier).findViewById(R.id.valuelabel_cbvalue).performClick();
        // Clicking the checkbox inside the qualifier row sets the flag on the baseline IBO at
        // once, before any continue.
        assertTrue(Controller.getModel().getBaseline().getIBO().isQualifier50());
        s.click(R.id.dialog_phone_business_continue);

        s.waitForPage(DialogPhoneLegs.class);
        s.assertNav(R.string.legs, R.string.current_business, 2);
        assertTrue(s.helpShown(R.string.add_legs_and_info));
        s.closeHelps();
        // One leg of 2500 PV goes into the current business; it is carried over to the potential
        // side.
        s.addLeg("Anna", "2500");
        s.click(R.id.dialog_phone_legs_continue);

        // Continue on the current legs page leads to the potential personal page, dot 3, which
        // shows a change-data help instead of enter-data.
        assertTrue(s.waitForPage(DialogPhoneBusiness.class).isPotential());
        s.assertNav(R.string.personal, R.string.potential_business, 3);
        assertTrue(s.helpShown(R.string.change_data));
        s.closeHelps();
        // The potential page starts from the current personal PV of 1500, before it is raised to
        // 4000.
        assertEquals("1500", personalPV(s));
        s.type(R.id.personal_pv, "4000");
        s.click(R.id.dialog_phone_business_continue);

        DialogPhoneLegs legs = s.waitForPage(DialogPhoneLegs.class);
        assertTrue(legs.isPotential());
        s.assertNav(R.string.legs, R.string.potential_business, 4);
        // The add-legs help was already shown on the current legs page, so it does not appear
        // again here.
        assertFalse(s.helpShown(R.string.add_legs_and_info));
        s.addLeg("Ben", "1200");
        legs = s.page(DialogPhoneLegs.class);
        assertTrue(legs.isPotential());
        s.assertNav(R.string.legs, R.string.potential_business, 4);
        // The leg added on the potential side only is set apart below the separator.
        assertEquals(3, legRows(s).getChildCount());
        assertTrue(legRows(s).getChildAt(1) instanceof LATextView);
        assertEquals("Ben", PhoneScreens.text(legRows(s).getChildAt(2), R.id.name));
        assertEquals(1, Controller.getModel().getBaseline().getLegs().size());
        assertEquals(2, Controller.getModel().getPotential().getLegs().size());
        // On the potential legs page the continue button reads View results.
        assertEquals(s.modeler.getString(R.string.view_results),
                PhoneScreens.text(legs.getView(), R.id.dialog_phone_legs_continue));
        s.click(R.id.dialog_phone_legs_continue);

        DialogPhoneResults results = s.waitForPage(DialogPhoneResults.class);
        // The results page has no subheader, no pagination and no right button.
        s.assertNav(R.string.results, 0, -1);
        assertNull(s.button(false));
        Model m = Controller.getModel();
        // Each side keeps its own personal PV: 1500 for the current business and 4000 for the
        // potential one.
        assertEquals(1500, m.getBaseline().getIBO().getPersonalPV().asInt());
        assertEquals(4000, m.getPotential().getIBO().getPersonalPV().asInt());
        assertShowsResults(results.getView(), m.getBaseline(), m.getPotential());

        // Going left from the results retraces pages 4, 3, 2, 1 and 0. The current personal PV is
        // still 1500 after the potential change.
        s.left();
        s.waitForPage(DialogPhoneLegs.class);
        s.assertNav(R.string.legs, R.string.potential_business, 4);
        s.left();
        s.waitForPage(DialogPhoneBusiness.class);
        s.assertNav(R.string.personal, R.string.potential_business, 3);
        s.left();
        assertFalse(s.waitForPage(DialogPhoneLegs.class).isPotential());
        s.assertNav(R.string.legs, R.string.current_business, 2);
        s.left();
        s.waitForPage(DialogPhoneBusiness.class);
        s.assertNav(R.string.personal, R.string.current_business, 1);
        assertEquals("1500", personalPV(s));
        s.left();
        s.waitForPage(DialogProfile.class);
        s.assertNav(R.string.profile, 0, 0);
        // No help reappears on the way back.
        assertTrue(s.helps().isEmpty());
    }

    /**
     * Reads the personal PV entry of the business page that is already current; page() only casts
     * and does not wait.
     */
    private static String personalPV(PhoneScreens s) {
        return ((LabeledTextEntry) s.page(DialogPhoneBusiness.class).getView().findViewById(R.id.personal_pv)).getValue();
    }

    /** Each bonus row shows the current value in its second column and the potential one last. */
    private static void assertShowsResults(View page, BusinessModel current, BusinessModel potential) {
        // Row i on the page matches monthly bonus i, so this order must follow
        // getMonthlyBonuses(). Index 8, the last, is the monthly income.
        int[] rows = { R.id.retail_potential, R.id.ft_incentives, R.id.ppb, R.id.dpb, R.id.gi_portion,
                R.id.ruby_bonus, R.id.depth, R.id.leadership, R.id.monthly_income };
        for (int i = 0; i < rows.length; i++) {
            View row = page.findViewById(rows[i]);
            // The values are compared as strings formatted by each model's own currency, so the
            // check covers the conversion and the formatting too.
            assertEquals(money(current, current.getMonthlyBonuses()[i]), PhoneScreens.text(row, R.id.valuelabel_second_value));
            assertEquals(money(potential, potential.getMonthlyBonuses()[i]), PhoneScreens.text(row, R.id.valuelabel_value));
        }
        // With 4000 personal PV and an extra leg, the potential monthly income must exceed the
        // current one.
        assertTrue(potential.getMonthlyBonuses()[8].compareTo(current.getMonthlyBonuses()[8]) > 0);
        View annual = page.findViewById(R.id.annual_bonuses);
        assertEquals(money(current, annualTotal(current)), PhoneScreens.text(annual, R.id.valuelabel_second_value));
        assertEquals(money(potential, annualTotal(potential)), PhoneScreens.text(annual, R.id.valuelabel_value));
    }

    /**
     * Sums a model's annual bonuses starting from zero and skips null entries; an array of only
     * nulls gives zero.
     */
    private static PreciseNumber annualTotal(BusinessModel b) {
        PreciseNumber total = PreciseNumberFactory.zero();
        for (Bonuses.AnnualBonus a : b.getAnnualBonuses()) {
            if (a != null) {
                total = total.add(a.bonus);
            }
        }
        return total;
    }

    private static String money(BusinessModel b, PreciseNumber n) {
        return b.getCurrency().convertAndFormat(n);
    }

    /**
     * Shared setup: it fills the profile and continues without entering values. It lands on the
     * current legs page with no legs and its help closed.
     */
    private static PhoneScreens atCurrentLegs() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        s.profile("Dana");
        s.waitForPage(DialogPhoneBusiness.class);
        s.click(R.id.dialog_phone_business_continue);
        s.waitForPage(DialogPhoneLegs.class);
        s.closeHelps();
        return s;
    }

    private static LinearLayout legRows(PhoneScreens s) {
        return (LinearLayout) s.page(DialogPhoneLegs.class).getView().findViewById(R.id.legs_container);
    }

    @Test
    public void legsAreAddedEditedAndDeletedOnTheirOwnPages() {
        PhoneScreens s = atCurrentLegs();
        assertEquals(0, legRows(s).getChildCount());

        // With the legs page current, the right button acts as the plus button and opens the
        // add-leg page. That page has no pagination and offers Cancel and Save.
        s.right();
        s.waitForPage(DialogAddLeg.class);
        s.assertNav(R.string.add_leg, R.string.current_business, -1);
        assertEquals(s.modeler.getString(R.string.cancel), s.button(true));
        assertEquals(s.modeler.getString(R.string.save), s.button(false));
        // Saving with an empty name shows the name error help and stays on the add-leg page.
        s.right();
        assertTrue(s.helpShown(R.array.dialog_addleg_name_error));
        assertTrue(s.page(DialogAddLeg.class) != null);
        s.closeHelps();
        s.type(R.id.dialog_addleg_name, "Anna");
        s.type(R.id.dialog_addleg_totalPV, "800");
        s.right();

        s.waitForPage(DialogPhoneLegs.class);
        s.assertNav(R.string.legs, R.string.current_business, 2);
        ModelPanelLegsLeg row = (ModelPanelLegsLeg) legRows(s).getChildAt(0);
        assertEquals("Anna", PhoneScreens.text(row, R.id.name));
        assertTrue(PhoneScreens.text(row, R.id.model_panel_legs_leg_pv).contains("800"));

        // Clicking a leg row reopens the add-leg page for editing, with the leg's name as the
        // header.
        row.performClick();
        s.waitForPage(DialogAddLeg.class);
        assertEquals("Anna", s.header());
        s.type(R.id.dialog_addleg_totalPV, "900");
        s.right();
        s.waitForPage(DialogPhoneLegs.class);
        // The first leg added has id 0.
        Leg leg = Controller.getModel().getBaseline().getLegs().getLegByID(0);
        assertEquals(900, leg.getPersonalPV().asInt());

        // Leaving with the left Cancel button discards the edit, so the PV stays 900 and not 5.
        legRows(s).getChildAt(0).performClick();
        s.waitForPage(DialogAddLeg.class);
        s.type(R.id.dialog_addleg_totalPV, "5");
        s.left();
        s.waitForPage(DialogPhoneLegs.class);
        assertEquals(900, Controller.getModel().getBaseline().getLegs().getLegByID(0).getPersonalPV().asInt());

        legRows(s).getChildAt(0).performClick();
        s.waitForPage(DialogAddLeg.class);
        // Delete asks first; cancelling the question keeps both the add-leg page and the leg.
        s.click(R.id.dialog_addleg_delete);
        TestApp.waitForShown(s.modeler, DialogAreYouSure.class).getView().findViewById(R.id.save_profile_cancel).performClick();
        TestApp.waitUntil(() -> TestApp.shown(s.modeler, DialogAreYouSure.class) == null);
        assertTrue(s.modeler.getCurrentPhoneDialog() instanceof DialogAddLeg);
        assertEquals(1, Controller.getModel().getBaseline().getLegs().size());
        s.click(R.id.dialog_addleg_delete);
        // Confirming removes the leg and returns to the legs page with no rows.
        TestApp.waitForShown(s.modeler, DialogAreYouSure.class).getView().findViewById(R.id.save_profile_ok).performClick();
        s.waitForPage(DialogPhoneLegs.class);
        s.assertNav(R.string.legs, R.string.current_business, 2);
        assertEquals(0, legRows(s).getChildCount());
        assertEquals(0, Controller.getModel().getBaseline().getLegs().size());
    }

    @Test
    public void thePlusButtonRefusesALegOverTheLimit() {
        PhoneScreens s = atCurrentLegs();
        Model m = Controller.getModel();
        // MAX_LEGS legs are added straight through the model, and the page then shows one row per
        // leg.
        for (int i = 0; i < Model.MAX_LEGS; i++) {
            m.addLeg(m.createLeg("Leg " + i, PreciseNumberFactory.build("100"), false, false, false, false, false), true);
        }
        TestApp.waitUntil(() -> legRows(s).getChildCount() == Model.MAX_LEGS);
        // At the limit, the plus button shows the over-limit help and stays on the legs page, and
        // the potential leg count stays at MAX_LEGS.
        s.right();
        assertTrue(s.helpShown(R.array.over_leg_limit_error));
        assertTrue(s.modeler.getCurrentPhoneDialog() instanceof DialogPhoneLegs);
        assertEquals(Model.MAX_LEGS, m.getPotential().getLegs().size());
    }

    @Test
    public void thePersonalPageCapsThePvAtTheTeamLimit() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        s.profile("Dana");
        s.waitForPage(DialogPhoneBusiness.class);
        s.closeHelps();
        // Retail PV is entered first so that the cap on personal PV leaves room for it.
        s.type(R.id.retail_pv, "5000");
        s.type(R.id.personal_pv, "200000");
        assertTrue(s.helpShown(R.array.over_pv_limit_error));
        // Worked number: the personal PV is cut to PV_LIMIT minus 5000, so that retail plus
        // personal equals PV_LIMIT. Both the model and the entry field hold the cut value.
        int capped = Model.PV_LIMIT - 5000;
        assertEquals(capped, Controller.getModel().getBaseline().getIBO().getPersonalPV().asInt());
        assertEquals(String.valueOf(capped), personalPV(s));
    }

    @Test
    public void productMixReturnsWithDoneOnlyWhenItsRowsTotal100() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        s.profile("Dana");
        s.waitForPage(DialogPhoneBusiness.class);
        s.closeHelps();
        // The product mix page keeps the personal header and the current subheader but hides the
        // pagination; its right button reads Done.
        s.click(R.id.adjust_your_product_mix);
        DialogPhoneProductMix mix = s.waitForPage(DialogPhoneProductMix.class);
        s.assertNav(R.string.personal, R.string.current_business, -1);
        assertEquals(s.modeler.getString(R.string.done), s.button(false));

        EditText first = (EditText) mix.getView().findViewById(R.id.model_panel_legs_product_mix_1).findViewById(R.id.row_value);
        EditText second = (EditText) mix.getView().findViewById(R.id.model_panel_legs_product_mix_2).findViewById(R.id.row_value);
        // The test needs the first two rows to hold whole numbers and the second to hold at least
        // 10, so that 10 can move from the second row to the first.
        int a = Integer.parseInt(first.getText().toString());
        int b = Integer.parseInt(second.getText().toString());
        assertTrue(b >= 10);
        // Raising only the first row by 10 breaks the 100 total, for example 60 and 40 become 70
        // and 40. Done then shows the must-equal help and stays on the page.
        first.setText(String.valueOf(a + 10));
        s.right();
        assertTrue(s.helpShown(R.array.product_mix_error_must_equal));
        assertTrue(s.modeler.getCurrentPhoneDialog() instanceof DialogPhoneProductMix);
        s.closeHelps();

        // Lowering the second row by 10 restores the total, for example 70 and 30. Done then
        // returns to the personal page at dot 1.
        second.setText(String.valueOf(b - 10));
        s.right();
        s.waitForPage(DialogPhoneBusiness.class);
        s.assertNav(R.string.personal, R.string.current_business, 1);
        // The share is stored as a fraction; multiplying it by 100 gives the percent typed, for
        // example 0.70 becomes 70.
        assertEquals(a + 10, Controller.getModel().getBaseline().getProductMix().getProduct(0)
                .getPercentOfSpend().multiply("100").asInt());
    }

    @Test
    public void theOneTimeHelpOfAPageShowsOnlyTheFirstTime() {
        PhoneScreens s = PhoneScreens.startAtProfile();
        s.profile("Dana");
        s.waitForPage(DialogPhoneBusiness.class);
        assertTrue(s.helpShown(R.string.enter_data));
        s.closeHelps();
        s.left();
        s.waitForPage(DialogProfile.class);
        s.profile("Dana");
        s.waitForPage(DialogPhoneBusiness.class);
        // Going back to the profile and forward again does not bring back the enter-data help.
        assertFalse(s.helpShown(R.string.enter_data));
        assertTrue(s.helps().isEmpty());
    }
}
