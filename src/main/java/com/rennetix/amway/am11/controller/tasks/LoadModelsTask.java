/*
 * Builds the in-memory model list off the UI thread by reading two JSON sources in turn: a
 * country-specific raw resource of system models, then the saved user file. Each source must hold
 * a "models" array. Its entries are converted one by one and appended to one shared list, which
 * goes to the controller when the task finishes.
 */
package com.rennetix.amway.am11.controller.tasks;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.model.Model;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.FileUtils;
import com.rennetix.common.android.util.JSONUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads all the system models pre-bundled with the apk, plus all the user models that have been saved, into
 * memory for use on the device.
 */
public class LoadModelsTask extends AsyncTask<Void, Void, List<Model>> {
  private Resources res;

  public LoadModelsTask(Resources res) {
    this.res = res;
  }

  @Override
  protected List<Model> doInBackground(Void... params) {
    List<Model> rtrn = new ArrayList<Model>();
    // System models are added first, so they come before user models in the list.
    load(Model.Type.SYSTEM, rtrn);
    load(Model.Type.USER, rtrn);
    Log.d("Loaded " + rtrn.size() + " models.");
    return rtrn;
  }

  private void load(Model.Type type, List<Model> arr) {
    // Failures are caught per source. For example, a missing or corrupt user file still leaves the
    // system models loaded.
    try {
      switch (type) {
      case SYSTEM:
        // The resource id is looked up through the controller by country for the base name
        // "models".
        load(Controller.getCountryResId("models"), type, arr);
        break;
      case USER:
        load("user_models.json", type, arr);
        break;
      default:
        Log.w("Bad model type given; cannot load models for " + type + ".");
      }
    } catch (Exception ex) {
      Log.e("Could not load models.", ex);
    }
  }

  private void load(int resId, Model.Type type, List<Model> arr) throws IOException, JSONException {
    InputStream is = null;
    JSONObject obj;
    try {
      is = res.openRawResource(resId);
      obj = JSONUtils.loadJSONObject(is);
    } finally {
      // The stream is closed even when parsing throws, and a failed close propagates to the
      // per-source catch.
      if (is != null)
        is.close();
    }
    // A null load result skips this source without error.
    if (obj != null) {
      parse(obj, type, arr);
    }
  }

  private void load(String fileName, Model.Type type, List<Model> arr) throws IOException, JSONException {
    InputStream is = null;
    JSONObject obj;
    try {
      is = FileUtils.getPreferredProxy().openFileInputStream(fileName);
      obj = JSONUtils.loadJSONObject(is);
    } finally {
      if (is != null)
        is.close();
    }
    if (obj != null) {
      parse(obj, type, arr);
    }
  }

  /**
   * A missing array throws and aborts only this source. A bad single entry is logged and skipped,
   * so the remaining entries still load.
   */
  private void parse(JSONObject obj, Model.Type type, List<Model> arr) throws JSONException {
    if (obj == null || arr == null)
      throw new IllegalArgumentException("Either the source or the target is null, cannot read models.");
    JSONArray models = JSONUtils.getArray(obj, "models");
    if (models == null)
      throw new IllegalArgumentException("JSON is not well formed.  Missing models array.");
    for (int x = 0; x < models.length(); x++) {
      try {
        Model mdl = Model.buildModel(type, models.getJSONObject(x));
        Log.v("Loaded model " + (mdl.getType() == Model.Type.SYSTEM ? "System: " + mdl.getProfile().getName() : "User: " + mdl.getProfile().getSaveName()));
        arr.add(mdl);
      }
      catch(Exception ex) {
        Log.e("Could not parse model.", ex);
      }
    }
  }

  @Override
  protected void onPostExecute(List<Model> models) {
    // Runs on the UI thread, and the list may be empty if both sources failed.
    Controller.setModels(models);
  }
}
