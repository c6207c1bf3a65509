/*
 * Runs a login off the UI thread. It posts the credentials' query parameters to the given URL and
 * turns the XML reply, or any failure, into a LoginResult. Back on the UI thread, success records
 * the login and passes control to the controller. A failure is reported through the dialog when
 * one was given, and the login dialog is reopened when none was.
 */
package com.rennetix.amway.am11.controller.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.rennetix.amway.am11.R;
import com.rennetix.amway.am11.controller.Analytics;
import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.amway.am11.dialog.DialogLogin;
import com.rennetix.amway.am11.model.Credentials;
import com.rennetix.amway.am11.model.LoginResult;
import com.rennetix.amway.am11.model.UserCredentials;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.NetworkUtils;

/**
 * A background task that will log a user in to the online server.
 */
public class AuthenticateTask extends AsyncTask<Credentials, Void, LoginResult> {
  private static final int MODE_USE_CREDENTIALS = 0;
  private static final int MODE_USE_TOKEN = 1;
  
  private DialogLogin dlg;
  private String url;
  private Context context;
  private int mode = MODE_USE_CREDENTIALS;
  
  public AuthenticateTask(Context context, DialogLogin dlg, String url) {
    this.context = context;
    this.dlg = dlg;
    this.url = url;
  }

  @Override
  protected LoginResult doInBackground(Credentials... params) {
    LoginResult rtrn = null;

    // Only the first credentials object is used. The task must be executed with at least one, or
    // this line throws outside the try.
    Credentials creds = params[0];
    Log.d("Authenticating "+(creds instanceof UserCredentials ? ((UserCredentials)creds).getUsername() : creds.getClass().getSimpleName())+" at "+url);
    
    try {
      NetworkUtils.XMLRequest xmlRequest = new NetworkUtils.XMLRequest();
      xmlRequest.setContext(context);
      xmlRequest.setUrl(url);
      xmlRequest.setParams(creds.toQueryParams());
      // POST
      xmlRequest.setMethod(NetworkUtils.METHOD_POST);
      NetworkUtils.XMLResponse xmlResponse = NetworkUtils.makeXMLRequest(xmlRequest);
      // Network failures map to NO_NETWORK or CONNECTION, and any other error code becomes
      // UNKNOWN.
      if(xmlResponse.isError()) {
        LoginResult.Error err = LoginResult.Error.UNKNOWN;
        switch(xmlResponse.getError()) {
          case NetworkUtils.ERROR_NO_NETWORK:
            err = LoginResult.Error.NO_NETWORK;
            break;
          case NetworkUtils.ERROR_CONNECTION:
            err = LoginResult.Error.CONNECTION;
            break;
          default:
            err = LoginResult.Error.UNKNOWN;
        }
        rtrn = new LoginResult(err);
      }
      else {
        // A reply that arrived is handed whole to LoginResult to interpret.
        rtrn = new LoginResult(xmlResponse.getXML());
      }
    }
    catch(Exception ex) {
      // Every path assigns a new LoginResult, so onPostExecute never receives null from this
      // method.
      rtrn = new LoginResult(LoginResult.Error.UNKNOWN);
      Log.e("Could not log in.", ex);
    }
    return rtrn;
  }
  
  @Override
  protected void onPostExecute(LoginResult result) {
    Log.d("In post execute.");
    Log.d("Authentication result: "+result);
    if(result.isError()) {
      if(dlg != null) {
        // IN_RESPONSE errors show the message carried in the result. Every other kind shows the
        // generic login-error string.
        switch(result.getError()) {
          case IN_RESPONSE:
            Log.e("Error in response: "+result.getErrorMessage());
            Controller.showLoginError(result.getErrorMessage());
            break;
          default:
            Log.e("Error logging in.");
            Controller.showLoginError(R.string.dialog_login_error);
            break;
        }
        // Re-enables the dialog's button so the user can retry.
        dlg.setButtonEnabled(true);
      }
      else {
        Controller.showLoginDialog();
      }
    }
    else {
      // Tracking happens before control passes to the controller with the same dialog, which may
      // be null.
      Analytics.trackLogin(result.getCustomerNumber());
      Controller.onValidAuthentication(dlg);
    }
  }
}
