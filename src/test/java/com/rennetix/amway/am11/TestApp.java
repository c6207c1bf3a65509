package com.rennetix.amway.am11;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import signin.SignInServer;

/**
 * Starts the app as its launcher does, with the sign-in stand-in listening, and waits for what it
 * does on its own threads (splash timer, loading, sign-in).
 */
public final class TestApp {
    public static final String USERNAME = "demo";
    public static final String PASSWORD = "secret";
    public static final String CUSTOMER_NUMBER = "7001234";
    /** A second account, whose password holds characters that a query string must encode. */
    public static final String OTHER_USERNAME = "lena.ortiz";
    public static final String OTHER_PASSWORD = "Kestrel#7 &+";

    private TestApp() {
    }

    /** Starts the sign-in stand-in once for the whole run, with the sample account. */
    public static void startSignIn() {
        if (System.getProperty("signin.started") == null) {
            try {
                SignInServer server = new SignInServer();
                server.addAccount(USERNAME, PASSWORD, CUSTOMER_NUMBER);
                server.addAccount(OTHER_USERNAME, OTHER_PASSWORD, "7005678");
                server.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("signin.started", "true");
        }
    }

    /** Stores a past login of this version, as a successful login does. */
    public static void loggedIn() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("authenticated", true)
                .putString("username", USERNAME)
                .putString("versionName", "1.0")
                .commit();
    }

    /** Starts the launcher activity of the manifest and waits until the splash has gone. */
    public static ActivityController<AmwayBusinessModeler> launch() {
        startSignIn();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return started(Robolectric.buildActivity(AmwayBusinessModeler.class, intent).setup());
    }

    /** Waits until the modeler's splash has gone. */
    public static ActivityController<AmwayBusinessModeler> started(ActivityController<AmwayBusinessModeler> c) {
        waitUntil(() -> c.get().rootView != null && c.get().rootView.getParent() != null);
        return c;
    }

    /** The shown fragment of the given class, or null. */
    public static <T> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until a fragment of the given class is shown, and returns it. */
    public static <T> T waitForShown(FragmentActivity activity, Class<T> type) {
        waitUntil(() -> shown(activity, type) != null);
        return shown(activity, type);
    }

    /** Runs the main looper until the condition holds, for 20 seconds at most. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
