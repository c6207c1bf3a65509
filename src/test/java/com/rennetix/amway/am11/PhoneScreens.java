/*
 * Test helper that drives the modeler activity as a user would. It clicks the navigation panel's
 * left and right containers and types into the LabeledTextEntry widgets of the current page. It
 * reads the header, subheader, buttons and active pagination dot for assertions. Every page access
 * goes through modeler.getCurrentPhoneDialog(), so waitForPage must come first after a page
 * change, since page() only casts. Help dialogs are found among the support fragment manager's
 * fragments and matched by their header or their HTML body.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennetix.amway.am11.dialog.BasePhoneDialog;
import com.rennetix.amway.am11.dialog.DialogAddLeg;
import com.rennetix.amway.am11.dialog.DialogHelp;
import com.rennetix.amway.am11.dialog.DialogImportantNotices;
import com.rennetix.amway.am11.dialog.DialogPhoneLegs;
import com.rennetix.amway.am11.dialog.DialogProfile;
import com.rennetix.amway.am11.widget.LabeledTextEntry;

import java.util.ArrayList;
import java.util.List;

/** Drives the phone pages (navigation panel, pagination, full-screen pages) as a user would. */
final class PhoneScreens {
    /**
     * The launched activity. Tests use it for resources, for the current dialog and for the
     * fragments shown.
     */
    final AmwayBusinessModeler modeler;

    private PhoneScreens(AmwayBusinessModeler modeler) {
        this.modeler = modeler;
    }

    /** Launches with a logged-in user and goes through the important notices to the profile page. */
    static PhoneScreens startAtProfile() {
        TestApp.loggedIn();
        PhoneScreens s = new PhoneScreens(TestApp.launch().get());
        DialogImportantNotices notice = TestApp.waitForShown(s.modeler, DialogImportantNotices.class);
        // The notice's text takes the page's height less its header and button.
        View text = notice.getView().findViewById(R.id.dialog_help_wv_container);
        TestApp.waitUntil(() -> text.getLayoutParams().height > 0);
        // Adds up the heights of the header and the continue button with their vertical margins.
        // The text container must be at least the main content height minus this sum, for example
        // 1000 minus 120 gives 880 or more.
        int rest = 0;
        for (int id : new int[] { R.id.headerText, R.id.dialog_help_continue }) {
            View v = notice.getView().findViewById(id);
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            rest += v.getHeight() + lp.topMargin + lp.bottomMargin;
        }
        assertTrue(text.getLayoutParams().height >= s.modeler.findViewById(R.id.main_content).getHeight() - rest);
        // Reading to the end of the notice enables its continue button.
        notice.onScrollChanged(0, Integer.MAX_VALUE / 2, 0, 0);
        notice.getView().findViewById(R.id.dialog_help_continue).performClick();
        s.waitForPage(DialogProfile.class);
        return s;
    }

    /** Fills the profile and continues to the current personal page. */
    void profile(String name) {
        // The name is the only field filled before continuing.
        View v = page(DialogProfile.class).getView();
        ((LabeledTextEntry) v.findViewById(R.id.dialog_profile_ibo_name)).setValue(name);
        v.findViewById(R.id.dialog_profile_continue).performClick();
    }

    /** Adds a leg through the plus button and the add-leg page, back to the legs page. */
    void addLeg(String name, String pv) {
        // Right on the legs page is the plus button, and right on the add-leg page saves. This
        // therefore needs the legs page current and a non-empty name.
        right();
        waitForPage(DialogAddLeg.class);
        type(R.id.dialog_addleg_name, name);
        type(R.id.dialog_addleg_totalPV, pv);
        right();
        waitForPage(DialogPhoneLegs.class);
    }

    <T extends BasePhoneDialog> T waitForPage(Class<T> type) {
        // A page counts as ready when it is the current phone dialog, it is resumed and TestApp
        // reports it shown. After that the cast cannot fail.
        TestApp.waitUntil(() -> type.isInstance(modeler.getCurrentPhoneDialog())
                && modeler.getCurrentPhoneDialog().isResumed()
                && TestApp.shown(modeler, type) != null);
        return type.cast(modeler.getCurrentPhoneDialog());
    }

    <T extends BasePhoneDialog> T page(Class<T> type) {
        // There is no wait here: the current dialog must already be of this type, or Class.cast
        // throws ClassCastException.
        return type.cast(modeler.getCurrentPhoneDialog());
    }

    /** Clicks a view of the current page. */
    void click(int id) {
        modeler.getCurrentPhoneDialog().getView().findViewById(id).performClick();
        // The condition is always true, so no particular state is awaited.
        TestApp.waitUntil(() -> true);
    }

    /** Types into a LabeledTextEntry of the current page. */
    void type(int id, String text) {
        LabeledTextEntry e = (LabeledTextEntry) modeler.getCurrentPhoneDialog().getView().findViewById(id);
        // The text goes to the entry's inner value widget, not to the LabeledTextEntry itself.
        e.getValueWidget().setText(text);
        TestApp.waitUntil(() -> true);
    }

    void left() {
        modeler.getNavigationPanel().findViewById(R.id.navigationpanel_container_left).performClick();
        TestApp.waitUntil(() -> true);
    }

    void right() {
        modeler.getNavigationPanel().findViewById(R.id.navigationpanel_container_right).performClick();
        TestApp.waitUntil(() -> true);
    }

    String header() {
        return text(modeler.getNavigationPanel(), R.id.navigationpanel_header);
    }

    String subheader() {
        return text(modeler.getNavigationPanel(), R.id.navigationpanel_subheader);
    }

    /** The text on a navigation panel button, or null when the button is hidden. */
    String button(boolean left) {
        View c = modeler.getNavigationPanel().findViewById(left
                ? R.id.navigationpanel_container_left : R.id.navigationpanel_container_right);
        // A hidden button is either INVISIBLE or GONE.
        return c.getVisibility() == View.VISIBLE
                ? text(modeler.getNavigationPanel(), left ? R.id.navigationpanel_button_left
                        : R.id.navigationpanel_button_right)
                : null;
    }

    /** The highlighted pagination page, or -1 when the pagination is hidden. */
    int paginationPage() {
        if (modeler.getPagination().getVisibility() != View.VISIBLE) {
            return -1;
        }
        LinearLayout c = (LinearLayout) modeler.getPagination().findViewById(R.id.pagination_container);
        int active = -1;
        for (int i = 0; i < c.getChildCount(); i++) {
            ImageView dot = (ImageView) c.getChildAt(i);
            // The active dot is recognised by the drawable resource it was created from, read
            // through Robolectric's shadow.
            if (shadowOf(dot.getDrawable()).getCreatedFromResId() == R.drawable.pagination_active) {
                // More than one active dot fails the test; if none is active the method also
                // returns -1, as it does for a hidden pagination.
                assertEquals("one active page", -1, active);
                active = i;
            }
        }
        return active;
    }

    /** Checks the navigation panel and the pagination of the page shown. */
    void assertNav(int header, int subheader, int page) {
        Resources r = modeler.getResources();
        assertEquals(r.getString(header), header());
        // A subheader id of 0 expects an empty subheader.
        assertEquals(subheader == 0 ? "" : r.getString(subheader), subheader());
        assertEquals(page, paginationPage());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The help dialogs shown, each as the resource id it shows (string body or array header). */
    List<DialogHelp> helps() {
        List<DialogHelp> list = new ArrayList<>();
        for (Fragment f : modeler.getSupportFragmentManager().getFragments()) {
            // Dialogs already being removed are left out, so closeHelps can wait for this list to
            // become empty.
            if (f instanceof DialogHelp && f.isAdded() && !f.isRemoving()) {
                list.add((DialogHelp) f);
            }
        }
        return list;
    }

    /** True when a shown help dialog shows the given string or help array. */
    boolean helpShown(int resId) {
        Resources r = modeler.getResources();
        for (DialogHelp h : helps()) {
            // An array resource is matched by its first item against the help's header. A string
            // resource is matched by its text within the HTML last loaded into the help's WebView.
            if ("array".equals(r.getResourceTypeName(resId))) {
                TypedArray a = r.obtainTypedArray(resId);
                String title = a.getString(0);
                a.recycle();
                if (title.equals(text(h.getView(), R.id.headerText))) {
                    return true;
                }
            } else if (shadowOf(h.getHelpText()).getLastLoadDataWithBaseURL().data
                    .contains(r.getString(resId))) {
                return true;
            }
        }
        return false;
    }

    /** Closes every help dialog shown. */
    void closeHelps() {
        for (DialogHelp h : helps()) {
            h.dismiss();
        }
        // DialogFragment.dismiss commits a fragment transaction, so the method waits until no help
        // is still added.
        TestApp.waitUntil(() -> helps().isEmpty());
    }
}
