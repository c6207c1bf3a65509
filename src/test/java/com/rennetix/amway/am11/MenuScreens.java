/*
 * Shared helpers for the menu tests. They reach the app's files folder through FileUtils, read and
 * write files as UTF-8, and build model JSON from the first entry of the models_en raw resource.
 * They also launch a logged-in app whose unsaved-work file holds such a model. open, view and
 * answer then drive the action bar, its menus and the are-you-sure question as a user would,
 * waiting through TestApp until each step has shown or gone.
 */
package com.rennetix.amway.am11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogAreYouSure;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.widget.PositionableDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/** The action bar's menus, reached as a user reaches them, and the files the app keeps. */
public final class MenuScreens {
    private MenuScreens() {
    }

    /** The app's own files (FileUtils' folder). */
    public static File file(String name) {
        // registerContext runs on every call because getPreferredProxy reads FileUtils' static
        // context, which must be set first.
        FileUtils.registerContext(RuntimeEnvironment.getApplication());
        return FileUtils.getPreferredProxy().getFile(name);
    }

    public static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }

    public static void write(File f, String text) throws Exception {
        // Parent folders are made first so that a nested path, such as a mail app's cache folder,
        // can be written.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The first ready-made US model of res/raw, renamed and with the given current personal PV: a
     * model as Model.saveToJSON writes it.
     */
    public static JSONObject model(String name, int personalPV) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The resource is looked up by name at run time, since the test has no compiled ID
        // constant for it.
        int id = c.getResources().getIdentifier("models_en", "raw", c.getPackageName());
        try (InputStream in = c.getResources().openRawResource(id); Scanner s = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes the Scanner return the whole stream as one token. The first
            // element of its models array is taken.
            JSONObject m = new JSONObject(s.useDelimiter("\\A").next()).getJSONArray("models").getJSONObject(0);
            // JSONObject.put returns the same object, so name and readonly are set on profile in
            // one chain. The edited model object itself is returned.
            m.getJSONObject("profile").put("name", name).put("readonly", false);
            m.getJSONObject("current").getJSONObject("ibo").put("personalPV", personalPV);
            return m;
        }
    }

    public static String models(JSONObject... models) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject m : models) {
            arr.put(m);
        }
        // Wraps the models as {"models": [...]}, the layout that model() reads and that the
        // saved-models file holds.
        return new JSONObject().put("models", arr).toString();
    }

    /**
     * A logged-in user whose last session left the model of this name as work in progress
     * (unsaved.json): the start loads it and the action bar works.
     */
    public static ActivityController<AmwayBusinessModeler> launchWith(String name, int personalPV)
            throws Exception {
        TestApp.loggedIn();
        // The file is written after loggedIn and before launch, so the start finds it as the last
        // session's work.
        write(file(Controller.PERSISTENT_STORAGE_FILE_NAME), models(model(name, personalPV)));
        ActivityController<AmwayBusinessModeler> c = TestApp.launch();
        // Waiting for the open button's listener too makes sure the action bar is wired, not just
        // that the model is loaded.
        TestApp.waitUntil(() -> Controller.isModelLoaded()
                && c.get().findViewById(R.id.action_bar_open).hasOnClickListeners());
        return c;
    }

    /** Clicks an action bar button and returns the menu (or dialog) it shows. */
    public static <T extends PositionableDialogFragment> T open(AmwayBusinessModeler a, int button, Class<T> menu) {
        a.findViewById(button).performClick();
        return TestApp.waitForShown(a, menu);
    }

    public static View view(PositionableDialogFragment d, int id) {
        View v = d.getView().findViewById(id);
        // Fails the test at once on a missing view, rather than with a later NullPointerException.
        assertNotNull(v);
        return v;
    }

    /** Waits for the are-you-sure question, checks its text and answers it. */
    public static void answer(AmwayBusinessModeler a, int question, boolean ok) {
        DialogAreYouSure q = TestApp.waitForShown(a, DialogAreYouSure.class);
        // Checking the body resource ID first makes the test fail when a different question
        // appears.
        assertEquals(question, q.getBodyResId());
        view(q, ok ? R.id.save_profile_ok : R.id.save_profile_cancel).performClick();
        // Waits for the question to close so that the next step sees the result of the answer.
        TestApp.waitUntil(() -> TestApp.shown(a, DialogAreYouSure.class) == null);
    }
}
