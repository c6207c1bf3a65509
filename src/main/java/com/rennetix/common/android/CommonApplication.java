/*
 * Sets up logging for the whole application process and offers an opt-in crash reporter whose
 * report fields, dialog mode and logcat capture come from the class annotation.
 */
package com.rennetix.common.android;

import android.app.Application;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * Crashes open a dialog and send only the listed fields; the logcat arguments keep the last 200
 * log lines with timestamps.
 */
@ReportsCrashes(
      formKey = "",
      mode = ReportingInteractionMode.DIALOG,
      customReportContent = {
            ReportField.ANDROID_VERSION,
            ReportField.PHONE_MODEL,
            ReportField.USER_COMMENT,
            ReportField.USER_CRASH_DATE,
            ReportField.CRASH_CONFIGURATION, 
            ReportField.STACK_TRACE, 
            ReportField.LOGCAT
      },
logcatArguments = {"-t", "200", "-v", "time"},
mailTo = "crash-reports@mailhost.example"
)
public abstract class CommonApplication extends Application {
   
   @Override
   public void onCreate() {
      super.onCreate();
      
      Log.registerContext(this);
      Log.setMinLogLevel(Log.VERBOSE);
   }
   
   // The icon, toast, text and prompt setters all act on the config object handed to
   // ACRA.setConfig, and ACRA.init runs last so it starts with them in place.
   public void enableACRA(int dialogIconId) {
      Log.d("Enabling ACRA.");
      ACRAConfiguration config = ACRA.getNewDefaultConfig(this);
      ACRA.setConfig(config);
      config.setResDialogIcon(dialogIconId);
      config.setResToastText(R.string.crash_toast);
      config.setResDialogText(R.string.crash_dialog_text);
      config.setResDialogCommentPrompt(R.string.crash_dialog_comment_prompt);
      
      ACRA.init(this);
   }
}
