/*
 * Exercises the input rules of the tablet panels through the TabletScreens helpers. Covered are:
 * the potential side copying the current side until it is edited; personal PV being cut at the PV
 * limit; help icons opening their help, including a templated table; legs being added, edited and
 * deleted, with a confirmation step and a leg limit; and a product mix that must total 100 before
 * its panel closes. Each click or typed text is followed by TestApp.waitUntil, so every assertion
 * reads a settled screen.
 */
package com.rennetix.amway.am11;

import static com.rennetix.amway.am11.TabletScreens.addLeg;
import static com.rennetix.amway.am11.TabletScreens.click;
import static com.rennetix.amway.am11.TabletScreens.entry;
import static com.rennetix.amway.am11.TabletScreens.helpShown;
import static com.rennetix.amway.am11.TabletScreens.panel;
import static com.rennetix.amway.am11.TabletScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.amway.am11.widget.LabeledTextEntry;
import com.rennetix.amway.am11.widget.ModelPanelLegs;
import com.rennetix.amway.am11.widget.ModelPanelLegsLeg;
import com.rennetix.amway.am11.widget.ModelPanelLegsProductMixRow;
import com.rennetix.common.math.PreciseNumberFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** What the tablet panels accept and refuse: PV entries, legs, product mix; the help icons. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = TabletScreens.TABLET)
public class TabletRulesTest {
    @Test
    public void potentialFollowsCurrentUntilEditedAndTeamPvIsCut() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        type(modeler, false, R.id.personal_pv, "1000");
        // Typing on the current side copies the value to the potential side, as long as the
        // potential side has not been edited.
        assertEquals("1000", pv(modeler, true, R.id.personal_pv));

        // Editing the potential side ends the copying: 1500 typed on the current side afterwards
        // leaves the potential side at 3000.
        type(modeler, true, R.id.personal_pv, "3000");
        type(modeler, false, R.id.personal_pv, "1500");
        assertEquals("3000", pv(modeler, true, R.id.personal_pv));
        assertEquals("1500", pv(modeler, false, R.id.personal_pv));

        type(modeler, false, R.id.retail_pv, "5000");
        type(modeler, false, R.id.personal_pv, "200000");
        // Personal PV is cut so that it plus the 5000 retail PV equals Model.PV_LIMIT, and the
        // over-limit help is shown.
        assertEquals(String.valueOf(Model.PV_LIMIT - 5000), pv(modeler, false, R.id.personal_pv));
        assertTrue(helpShown(modeler, R.array.over_pv_limit_error));
    }

    @Test
    public void helpIconsOpenTheirHelp() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        click(panel(modeler, false).findViewById(R.id.personal_pv), R.id.labeledtextentry_help);
        assertTrue(helpShown(modeler, R.array.help_personal_pv));
        // Dismissing directly stands in for a tap outside the dialog.
        TestApp.shown(modeler, DialogHelp.class).dismiss(); // a tap outside closes it
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogHelp.class) == null);

        // A help with a table: the template is filled from the strings its placeholders name.
        click(panel(modeler, true).findViewById(R.id.bonus), R.id.valuelabel_help);
        assertTrue(helpShown(modeler, R.array.help_ppb));
        DialogHelp help = TestApp.shown(modeler, DialogHelp.class);
        // The help text is a WebView; its shadow keeps the HTML of the last loadDataWithBaseURL
        // call.
        String html = shadowOf(help.getHelpText()).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(modeler.getString(R.string.if_your_monthly_pv_is)));
        // No "~" may remain, so every placeholder in the template must have been replaced.
        assertFalse(html.contains("~"));
    }

    @Test
    public void legsAreAddedEditedAndDeletedOnBothSides() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");

        // An empty name is refused and the dialog stays.
        click(panel(modeler, false), R.id.add_leg_button);
        DialogAddLeg dialog = TestApp.waitForShown(modeler, DialogAddLeg.class);
        // Saving with the name still empty must show the name error and keep the dialog open.
        click(dialog, R.id.dialog_addleg_save);
        assertTrue(helpShown(modeler, R.array.dialog_addleg_name_error));
        assertNotNull(TestApp.shown(modeler, DialogAddLeg.class));
        click(dialog, R.id.dialog_addleg_cancel);

        addLeg(modeler, false, "Ann", 1200, false);
        // A leg added on the current side also appears first on the potential side.
        assertEquals("Ann", legName(modeler, false, 0));
        assertEquals("Ann", legName(modeler, true, 0));

        // Tapping a leg edits it.
        leg(modeler, false, 0).performClick();
        dialog = TestApp.waitForShown(modeler, DialogAddLeg.class);
        assertEquals("Ann", entry(dialog, R.id.dialog_addleg_name).getValue());
        entry(dialog, R.id.dialog_addleg_name).setValue("Anna");
        click(dialog, R.id.dialog_addleg_save);
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogAddLeg.class) == null);
        assertEquals("Anna", legName(modeler, false, 0));

        // Delete asks first; "no" keeps the leg, "yes" removes it.
        leg(modeler, false, 0).performClick();
        dialog = TestApp.waitForShown(modeler, DialogAddLeg.class);
        click(dialog, R.id.dialog_addleg_delete);
        DialogAreYouSure sure = TestApp.waitForShown(modeler, DialogAreYouSure.class);
        // The confirmation must carry the leg-loss warning as its body text.
        assertEquals(R.string.all_data_with_this_leg_will_be_lost, sure.getBodyResId());
        // The tablet's floating dialogs keep their own widths.
        TabletScreens.assertWidth(dialog, 440);
        // The add-leg dialog and the confirmation each keep their own width, 440 and 360 dp, even
        // while stacked.
        TabletScreens.assertWidth(sure, 360);
        click(sure, R.id.save_profile_cancel);
        // Cancelling the confirmation leaves the model's baseline with its one leg.
        assertEquals(1, Controller.getModel().getBaseline().getLegs().size());
        click(dialog, R.id.dialog_addleg_delete);
        sure = TestApp.waitForShown(modeler, DialogAreYouSure.class);
        // Confirming removes the leg and also closes the add-leg dialog underneath.
        click(sure, R.id.save_profile_ok);
        TestApp.waitUntil(() -> TestApp.shown(modeler, DialogAddLeg.class) == null);
        assertEquals(0, legs(modeler, false).getChildCount());

        // No more than MAX_LEGS.
        Model model = Controller.getModel();
        // Fills the model to MAX_LEGS directly, without the dialog. The true flag adds each leg to
        // the baseline, which is the side whose button is tried next.
        for (int x = 0; x < Model.MAX_LEGS; x++) {
            model.addLeg(model.createLeg("Leg " + x, PreciseNumberFactory.build(100),
                    false, false, false, false, false), true);
        }
        // A condition that is already true still lets the app run its pending work, so the panel
        // catches up with the model before the click.
        TestApp.waitUntil(() -> true);
        click(panel(modeler, false), R.id.add_leg_button);
        assertTrue(helpShown(modeler, R.array.over_leg_limit_error));
        // At the limit only the error help appears; the add-leg dialog never opens.
        assertNull(TestApp.shown(modeler, DialogAddLeg.class));
    }

    @Test
    public void productMixMustTotal100BeforeItCloses() {
        AmwayBusinessModeler modeler = TabletScreens.startWithProfile("Dana Reyes");
        ModelPanelLegs legs = (ModelPanelLegs) panel(modeler, false).findViewById(R.id.model_panel_legs);
        // The mix panel must start closed before the button opens it.
        TestApp.waitUntil(() -> !legs.isProductMixPanelOpen());
        // Each side's mix table sizes its own header columns.
        for (boolean potential : new boolean[] { false, true }) {
            // Each side's header column must have been given a positive width of its own.
            assertTrue(panel(modeler, potential).findViewById(R.id.model_panel_legs_product_mix_mix_table_header_1)
                    .getLayoutParams().width > 0);
        }
        click(legs, R.id.product_mix_button);
        assertTrue(legs.isProductMixPanelOpen());

        TextView first = row(legs, R.id.model_panel_legs_product_mix_1);
        String before = first.getText().toString();
        // Raises the first row by 10, so the mix no longer totals 100 and closing must be refused.
        first.setText(String.valueOf(Integer.parseInt(before) + 10));
        TestApp.waitUntil(() -> true);
        click(legs, R.id.product_mix_button);
        assertTrue(helpShown(modeler, R.array.product_mix_error_must_equal));
        // The refusal keeps the panel open, along with the must-equal help.
        assertTrue(legs.isProductMixPanelOpen());

        // Restoring the old value brings the total back to 100, so the next click closes the
        // panel.
        row(legs, R.id.model_panel_legs_product_mix_1).setText(before);
        TestApp.waitUntil(() -> true);
        click(legs, R.id.product_mix_button);
        assertFalse(legs.isProductMixPanelOpen());
    }

    private static String pv(AmwayBusinessModeler modeler, boolean potential, int id) {
        return ((LabeledTextEntry) panel(modeler, potential).findViewById(id)).getValue();
    }

    private static TextView row(ModelPanelLegs legs, int id) {
        return ((ModelPanelLegsProductMixRow) legs.findViewById(id)).getValueWidget();
    }

    private static ViewGroup legs(AmwayBusinessModeler modeler, boolean potential) {
        return (ViewGroup) panel(modeler, potential).findViewById(R.id.legs_container);
    }

    private static View leg(AmwayBusinessModeler modeler, boolean potential, int index) {
        return legs(modeler, potential).getChildAt(index);
    }

    private static String legName(AmwayBusinessModeler modeler, boolean potential, int index) {
        View leg = leg(modeler, potential, index);
        // Fails clearly if the child at this index is not a leg row, before the name is read.
        assertTrue(leg instanceof ModelPanelLegsLeg);
        return ((TextView) leg.findViewById(R.id.name)).getText().toString();
    }
}
