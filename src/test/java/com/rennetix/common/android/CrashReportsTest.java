package com.rennetix.common.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rennetix.amway.am11.R;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A caller's application turns crash reports on with its own dialog icon. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CrashReportsTest.CallerApp.class)
public class CrashReportsTest {
    /** The caller's application, as its manifest would name it. */
    public static class CallerApp extends CommonApplication {
    }

    @Test
    public void enableACRASetsTheDialogOnTheAnnotatedConfigurationAndStartsReporting() {
        CallerApp app = (CallerApp) RuntimeEnvironment.getApplication();
        // onCreate registered the log context with the package's logTag string.
        assertEquals(app.getString(R.string.logTag), Log.getLogTag());

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            app.enableACRA(R.drawable.splash_screen);

            ACRAConfiguration config = ACRA.getConfig();
            assertEquals(R.drawable.splash_screen, config.resDialogIcon());
            assertEquals(R.string.crash_toast, config.resToastText());
            assertEquals(R.string.crash_dialog_text, config.resDialogText());
            assertEquals(R.string.crash_dialog_comment_prompt, config.resDialogCommentPrompt());
            // The rest comes from CommonApplication's @ReportsCrashes: a dialog, mailed reports.
            assertEquals(ReportingInteractionMode.DIALOG, config.mode());
            assertEquals("crash-reports@mailhost.example", config.mailTo());
            assertArrayEquals(new String[] {"-t", "200", "-v", "time"}, config.logcatArguments());
            assertNotNull(ACRA.getErrorReporter());
        } finally {
            // ACRA catches uncaught exceptions from now on; give the rest of the run its own.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
