/*
 * Stores fixed demo login settings on creation: a sysId of "1" and a username are written to the
 * private "client_preferences" store, replacing any earlier values under those keys.
 */
package org.elderen.demoapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

/**
 * A simple demo activity that stores the client login settings.
 * 
 */
public class DemoAppActivity extends Activity {

  private SharedPreferences sharedPrefs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("DemoAppActivity", "onCreate()...");
    // Save login info
    sharedPrefs = this.getSharedPreferences("client_preferences", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putString("XMPP_SYSID", "1");
    editor.putString("XMPP_USERNAME", "demouser");
    // commit writes synchronously and returns whether it succeeded; the result is ignored here.
    editor.commit();

  }

}
