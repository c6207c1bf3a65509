package com.rennetix.amway.am11;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.rennetix.amway.am11.controller.Controller;
import com.rennetix.common.android.Log;
import com.rennetix.common.android.util.FileUtils;

/**
 * This activity will load an emailed model.  It only exists
 * as a compromise for phones that do not have a documents folder
 * they can use.
 */
public class ReadEmailAttachment extends Activity {
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Any failure while reading the attachment is only logged, so the modeler below still opens.
    try {
      Log.registerContext(this);
      Log.setMinLogLevel(Log.VERBOSE);
      Log.d("ReadEmailAttachment onCreate (savedInstanceState? "+(savedInstanceState == null ? "no" : "yes")+")");
      FileUtils.registerContext(this);
      Controller.setContext(this);
      Uri uri = this.getIntent().getData();
      // An intent without data skips the write but still opens the modeler.
      if(uri != null) {
        Log.d("Loading data from intent.");
        Controller.writeURIModelToPersistantStorage(uri, this);
      }
    }
    catch(Exception ex) {
      Log.e("Couldn't get data from attachment.", ex);
    }
    
    // Always hands off to the main modeler, flagged as coming from email, then finishes so this
    // activity does not stay on the back stack.
    Intent intent = new Intent(this, AmwayBusinessModeler.class);
    intent.putExtra("fromEmail", true);
    startActivity(intent);
    finish();
  }
}
