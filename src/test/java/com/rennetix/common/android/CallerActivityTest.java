package com.rennetix.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.debug.hv.ViewServer;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.widget.LATextView;
import com.rennetix.common.android.widget.PositionableDialogFragment;
import com.rennetix.common.android.widget.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** A caller's activity built on CommonActivity: its setup, the view server and the library's widgets. */
@RunWith(RobolectricTestRunner.class)
public class CallerActivityTest {
    /** The caller's activity: calls super.onCreate first, then builds its view. */
    public static class CallerActivity extends CommonActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setText("Caller");
            setContentView(text);
        }
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void onCreateAppliesTheSavedLocaleAndSetsUpFilesAndDensity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("localeLanguage", "fr").putString("localeCountry", "CA").commit();

        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();

        assertEquals(new Locale("fr", "CA"), activity.getResources().getConfiguration().locale);
        assertEquals(15, DisplayUtils.scaleForDensity(10));
        File file = FileUtils.getPreferredProxy().createNewFile("caller.txt");
        assertTrue(file.exists());
    }

    @Test
    public void viewServerFollowsEnablingResumeAndDestroy() {
        ActivityController<CallerActivity> first = Robolectric.buildActivity(CallerActivity.class).setup();
        View firstWindow = first.get().getWindow().getDecorView();
        ViewServer server = ViewServer.get(first.get());
        assertFalse(server.getWindows().contains(firstWindow));

        first.get().setViewServerEnabled(true);
        assertTrue(server.getWindows().contains(firstWindow));

        // While enabled, a new activity registers itself, is focused when resumed and leaves
        // when destroyed.
        ActivityController<CallerActivity> second = Robolectric.buildActivity(CallerActivity.class).setup();
        View secondWindow = second.get().getWindow().getDecorView();
        assertTrue(server.getWindows().contains(secondWindow));
        assertEquals(secondWindow, server.getFocusedWindow());
        second.pause().stop().destroy();
        assertFalse(server.getWindows().contains(secondWindow));
        assertNull(server.getFocusedWindow());

        first.get().setViewServerEnabled(false);
        assertFalse(server.getWindows().contains(firstWindow));
        first.pause().resume();
        assertNull(server.getFocusedWindow());
    }

    /** A caller's own dialog, with a framework layout. */
    public static class CallerDialog extends PositionableDialogFragment {
        @Override
        public int getContentResId() {
            return android.R.layout.simple_list_item_1;
        }
    }

    @Test
    public void aDialogInTheCallersActivityTellsTheListenerItWasGiven() {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        List<String> heard = new ArrayList<>();
        CallerDialog dialog = new CallerDialog();
        dialog.setListener(new PositionableDialogFragment.Listener() {
            public void onShow(PositionableDialogFragment d) { heard.add("show"); }
            public void onHide(PositionableDialogFragment d) { heard.add("hide"); }
            public void onCancel(PositionableDialogFragment d) { heard.add("cancel"); }
            public void afterContentSet(PositionableDialogFragment d) { heard.add("content"); }
        });
        dialog.show(activity.getSupportFragmentManager(), "caller");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("content", "show", "hide"), heard);
    }

    @Test
    public void shrunkTextGrowsBackForShorterText() {
        LATextView text = new LATextView(Robolectric.buildActivity(CallerActivity.class).setup().get());
        text.setLayoutParams(new ViewGroup.LayoutParams(200, ViewGroup.LayoutParams.WRAP_CONTENT));
        text.setShrinkToSingleLine();
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 30);
        text.setText("A line too tall for its view");
        layOut(text, 20);
        assertTrue(text.getTextSize() < 30);

        // New text with room for it comes back at the full size.
        text.setText("Short");
        layOut(text, 100);
        assertEquals(30, text.getTextSize(), 0.01f);
    }

    private static void layOut(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 200, height);
    }

    /** A splash in the caller's screen, counting what it reports. */
    private static SplashScreen splash(CallerActivity activity, int size, int[] shownHidden) {
        SplashScreen splash = new SplashScreen(activity);
        splash.setListener(new SplashScreen.SplashScreenListener() {
            public void onShown() { shownHidden[0]++; }
            public void onHidden() { shownHidden[1]++; }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(splash, new FrameLayout.LayoutParams(size, size));
        return splash;
    }

    @Test
    public void aSplashClosedBeforeItWasSeenStopsPolling() throws Exception {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        SplashScreen splash = splash(activity, 0, new int[2]); // nothing of it on screen: it polls
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) splash.getParent()).removeView(splash);
        Thread.sleep(300);
        Set<String> timers = timerThreads();
        Thread.sleep(600);
        assertEquals(timers, timerThreads());
    }

    /** Each poll runs on a new Timer thread. */
    private static Set<String> timerThreads() {
        Set<String> names = new HashSet<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Timer-")) {
                names.add(t.getName());
            }
        }
        return names;
    }

    @Test
    public void aSplashDismissedAgainBeforeAPostedDismissRanHidesOnce() throws Exception {
        CallerActivity activity = Robolectric.buildActivity(CallerActivity.class).setup().get();
        int[] shownHidden = new int[2];
        SplashScreen splash = splash(activity, 50, shownHidden);
        Thread timer = new Thread(splash::dismissNow);
        timer.start();
        timer.join();
        splash.dismissNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shownHidden[1]);
        assertNull(splash.getParent());
    }
}
