/*
 * Compares the figures the two tablet panels show against a USER Model that the test feeds the
 * same input directly. The input goes in through TabletScreens (type, addLeg), and the shown text
 * is read back with value. assertShows checks group PV and BV, the monthly bonuses, the summed
 * annual bonuses and how many annual rows the layout builds. The other cases cover the portrait
 * layout, a bonus label turning black at zero, and an annual award that a new leg unlocks without
 * adding ruby PV.
 */
package com.rennetix.amway.am11;

import static com.rennetix.amway.am11.TabletScreens.addLeg;
import static com.rennetix.amway.am11.TabletScreens.panel;
import static com.rennetix.amway.am11.TabletScreens.type;
import static com.rennetix.amway.am11.TabletScreens.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.model.Bonuses;
import com.rennetix.amway.am11.model.BusinessModel;
import com.rennetix.amway.am11.model.Currency;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.math.PreciseNumber;
import com.rennetix.common.math.PreciseNumberFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The results of both sides on a tablet, against the business model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabletScreens.TABLET)
public class TabletResultsTest {
    /**
     * Entry x here is compared with monthly bonus x in assertShows, so this order must match
     * indices 0 to 7 of getMonthlyBonuses(). Index 8 is read separately as the monthly income.
     */
    private static final int[] BONUS_IDS = { R.id.retail_potential, R.id.ft_incentives, R.id.ppb,
            R.id.dpb, R.id.gi_portion, R.id.ruby_bonus, R.id.depth, R.id.leadership };

    @Test
    public void resultsShownAreTheBusinessModelsOnBothSides() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        type(modeler, false, R.id.personal_pv, "1200");
        type(modeler, false, R.id.retail_pv, "300");
        // Two legs go on the current panel and one on the potential panel. Ben has the 50%
        // qualifier box ticked.
        addLeg(modeler, false, "Ann", 2500, false);
        addLeg(modeler, false, "Ben", 800, true);
        addLeg(modeler, true, "Cara", 4000, false);

        // The same input, given to a model directly.
        Model expected = new Model(Model.Type.USER);
        expected.setPersonalPV(false, PreciseNumberFactory.build(1200));
        expected.setRetailPV(false, PreciseNumberFactory.build(300));
        // The trailing flag is true for the legs entered on the current panel and false for Cara,
        // who was entered on the potential panel. Ben's third argument is true, matching his
        // ticked qualifier box.
        expected.addLeg(expected.createLeg("Ann", PreciseNumberFactory.build(2500), false, false, false, false, false), true);
        expected.addLeg(expected.createLeg("Ben", PreciseNumberFactory.build(800), true, false, false, false, false), true);
        expected.addLeg(expected.createLeg("Cara", PreciseNumberFactory.build(4000), false, false, false, false, false), false);

        assertShows(modeler, false, expected.getBaseline());
        assertShows(modeler, true, expected.getPotential());
        // The potential panel lists the current panel's two legs plus Cara, so it shows 3 legs
        // against 2.
        assertEquals(2, legs(modeler, false));
        assertEquals(3, legs(modeler, true));
        // Index 8 holds the monthly income, so the potential side's extra leg must raise it above
        // the baseline's.
        assertTrue(expected.getPotential().getMonthlyBonuses()[8].compareTo(
                expected.getBaseline().getMonthlyBonuses()[8]) > 0);

        // The breakdown opens and closes.
        View breakdown = panel(modeler, false).findViewById(R.id.toggleable_results_panel);
        TextView toggleText = (TextView) panel(modeler, false).findViewById(R.id.show_results_button_text);
        // Opening counts as done once the breakdown is taller than 1 px and the toggle label reads
        // the hide text. A second click must shrink it back to exactly 1 px and restore the show
        // text.
        TabletScreens.click(panel(modeler, false), R.id.show_results_button);
        TestApp.waitUntil(() -> breakdown.getHeight() > 1
                && toggleText.getText().toString().equals(modeler.getString(R.string.hide_results)));
        TabletScreens.click(panel(modeler, false), R.id.show_results_button);
        TestApp.waitUntil(() -> breakdown.getHeight() == 1
                && toggleText.getText().toString().equals(modeler.getString(R.string.show_results)));
    }

    /**
     * Reads every figure from the BusinessModel and formats it with the model's own currency. The
     * screen text must then match exactly, so any formatting difference fails the test.
     */
    private static void assertShows(AmwayBusinessModeler modeler, boolean potential, BusinessModel bm) {
        Currency currency = bm.getCurrency();
        PreciseNumber[] monthly = bm.getMonthlyBonuses();
        // Group PV and BV are shown as whole numbers, rounded with roundToInt.
        assertEquals(String.valueOf(bm.getGroupPV().roundToInt()), value(modeler, potential, R.id.group_pv));
        assertEquals(String.valueOf(bm.getGroupBV().roundToInt()), value(modeler, potential, R.id.group_bv));
        assertEquals(currency.convertAndFormat(monthly[8]), value(modeler, potential, R.id.monthly_income));
        for (int x = 0; x < BONUS_IDS.length; x++) {
            assertEquals(currency.convertAndFormat(monthly[x]), value(modeler, potential, BONUS_IDS[x]));
        }
        // The annual total adds only the non-null annual bonuses. The plan bonus is counted in the
        // row total by annualShown, but it is not part of this sum.
        PreciseNumber annual = PreciseNumberFactory.zero();
        for (Bonuses.AnnualBonus b : bm.getAnnualBonuses()) {
            if (b != null) {
                annual = annual.add(b.bonus);
            }
        }
        assertEquals(currency.convertAndFormat(annual), value(modeler, potential, R.id.annual_bonuses));
        // Landscape: the annual bonuses two to a row.
        ViewGroup rows = (ViewGroup) panel(modeler, potential).findViewById(R.id.annual_bonuses_container);
        // In landscape two bonuses share a row, so the row count is the shown count halved and
        // rounded up: 3 bonuses give (3+1)/2 = 2 rows, and 4 also give 2.
        assertEquals((annualShown(bm) + 1) / 2, rows.getChildCount());
    }

    @Test
    @Config(qualifiers = "sw600dp-w800dp-h1280dp-port")
    public void inPortraitTheAnnualBonusesAreOnePerLine() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        type(modeler, false, R.id.personal_pv, "1200");
        addLeg(modeler, false, "Ann", 7000, false);
        BusinessModel bm = Controller.getModel().getBaseline();
        // Needs more than one annual bonus, otherwise one per line and two per row would give the
        // same count.
        assertTrue(annualShown(bm) > 1);
        ViewGroup lines = (ViewGroup) panel(modeler, false).findViewById(R.id.annual_bonuses_container_port);
        assertEquals(annualShown(bm), lines.getChildCount());
        assertEquals(bm.getCurrency().convertAndFormat(bm.getMonthlyBonuses()[8]),
                value(modeler, false, R.id.monthly_income));
    }

    @Test
    public void aBonusLosesItsColourWhenItDropsToZero() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        // The value text view inside the PPB label; its colour is read directly.
        TextView ppb = (TextView) panel(modeler, false).findViewById(R.id.ppb).findViewById(R.id.valuelabel_value);
        type(modeler, false, R.id.personal_pv, "1200");
        // While the PPB is nonzero, the text uses the PPB results colour; once personal PV is 0 it
        // falls back to black.
        assertEquals(modeler.getResources().getColor(R.color.model_panel_results_ppb), ppb.getCurrentTextColor());
        type(modeler, false, R.id.personal_pv, "0");
        assertEquals(Color.BLACK, ppb.getCurrentTextColor());
    }

    @Test
    public void theQ7ToQ11AwardBelow7500RubyPvNeedsANewLeg() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        // 4150 personal PV with no legs does not bring the 7500-ruby-PV award.
        type(modeler, false, R.id.personal_pv, "4150");
        String award = modeler.getString(R.string.q7q11_bonus_7500);
        View annual = panel(modeler, false).findViewById(R.id.annual_bonuses_container);
        assertFalse(shows(annual, award));

        // A leg new this fiscal year: it adds no ruby PV, but brings the award.
        TabletScreens.click(panel(modeler, false), R.id.add_leg_button);
        DialogAddLeg dialog = TestApp.waitForShown(modeler, DialogAddLeg.class);
        TabletScreens.entry(dialog, R.id.dialog_addleg_name).setValue("Ann");
        TabletScreens.entry(dialog, R.id.dialog_addleg_totalPV).setValue("500");
        // Ticking "new this fiscal year" is what marks the leg as new.
        TabletScreens.click(dialog, R.id.dialog_addleg_new_this);
        TabletScreens.click(dialog, R.id.dialog_addleg_save);
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogAddLeg.class) == null);
        // Total ruby PV stays at 4150 after the leg is added, so the award that now appears comes
        // from the new leg and not from extra PV.
        assertEquals(4150, Controller.getModel().getBaseline().getTotalRubyPV().asInt());
        assertTrue(shows(annual, award));
    }

    /** True when a text view under v shows this text. */
    private static boolean shows(View v, String text) {
        // Depth-first search: matches a TextView at v itself, then recurses into each child when v
        // is a ViewGroup. It returns false for any other view type.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** How many annual bonuses the results list: the non-empty ones and the plan bonus. */
    private static int annualShown(BusinessModel bm) {
        // The plan bonus adds one row when present; each non-null annual bonus adds another.
        int shown = bm.getAnnualPlanBonus() == null ? 0 : 1;
        for (Bonuses.AnnualBonus b : bm.getAnnualBonuses()) {
            shown += b == null ? 0 : 1;
        }
        return shown;
    }

    private static int legs(AmwayBusinessModeler modeler, boolean potential) {
        ViewGroup container = (ViewGroup) panel(modeler, potential).findViewById(R.id.legs_container);
        int n = 0;
        for (int x = 0; x < container.getChildCount(); x++) {
            // The container may hold other children, so only ModelPanelLegsLeg views are counted
            // as legs.
            if (container.getChildAt(x) instanceof com.rennetix.amway.am11.widget.ModelPanelLegsLeg) {
                n++;
            }
        }
        return n;
    }
}
