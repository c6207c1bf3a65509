package com.rennetix.common.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.android.debug.hv.ViewServer;
import com.rennetix.common.android.util.DisplayUtils;
import com.rennetix.common.android.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Locale;

/** A caller's activity built on CommonActivity: its setup and the view server. */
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
}
