/*
 * Connects native code to the Helpshift Support screens. handleBundle opens FAQ and conversation
 * views and builds the settings map they receive, while delegate callbacks relay session-end and
 * notification events back as native messages. Custom metadata is built by a sequence of bundles:
 * HELPSHIFT_INIT_CUSTOM_DATA resets settings, customData and tags, the SET bundles fill them, and
 * HELPSHIFT_END_CUSTOM_DATA copies the tags into customData and customData into settings. Show
 * requests use whatever settings hold at that moment. install sets up the library for the
 * application, separately from attach.
 */
package com.privera.android.horque.integrations;

import android.os.Bundle;
import android.util.Log;

import com.helpshift.a_2;
import com.helpshift.b_2;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.e_2;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class HelpshiftBridge implements Support.Delegate,
   com.privera.android.horque.BundleHandler {

   private HorqueActivity activity = null;
   /**
    * Passed as-is to every Support show call; it stays empty until HELPSHIFT_INIT_CUSTOM_DATA adds
    * defaults.
    */
   private HashMap<String, Object> settings = new HashMap<String, Object>();
   private HashMap<String, Object> customData = new HashMap<String, Object>();
   private ArrayList<String> tags = new ArrayList<String>();

   public static void install(HorqueApplication application) {
    HashMap<String, Object> config = new HashMap<String, Object>();
    config.put("notificationIcon", R.drawable.notification);
    config.put("disableErrorLogging", true);

    b_2.a(a_2.a());
    try {
      // An InstallException is logged rather than rethrown, so install returns normally even with
      // bad credentials.
      b_2.a(application, GoogleConfig.HELPSHIFT_API_KEY, GoogleConfig.HELPSHIFT_DOMAIN, GoogleConfig.HELPSHIFT_APP_ID, config);
    }
    catch (InstallException e) {
      Log.e("Horque", "invalid install credentials : ", e);
    }
  }

  // public methods

  public void attach(HorqueActivity activity, Bundle settings) {

    this.activity = activity;
    this.activity.addBundleHandler(this);

    // Registers this object to receive the delegate callbacks below.
    Support.setDelegate(this);
  }

  public void detach() {
    this.activity.removeBundleHandler(this);
  }

  private void initCustomData() {
    // Fresh objects replace the old ones, discarding earlier tags, custom data and any contact-us
    // mode.
    this.settings = new HashMap<String, Object>();
    this.customData = new HashMap<String, Object>();
    this.tags = new ArrayList<String>();

    this.settings.put("requireEmail", true);
    this.settings.put("showSearchOnNewConversation", true);
    this.settings.put("showConversationResolutionQuestion", false);
  }

  private void setCustomData(String key, String value) {
    this.customData.put(key, value);
  }

  private void addTag(String tag) {
    this.tags.add(tag);
  }

  private void setContactUsMode(String mode) {
    // Values other than "hide" and "show" leave enableContactUs as it was.
    if (mode.equals("hide")) {
      this.settings.put("enableContactUs", Support.EnableContactUs.AFTER_VIEWING_FAQS);
    }
    else if (mode.equals("show")) {
      this.settings.put("enableContactUs", Support.EnableContactUs.ALWAYS);
    }
  }

  private void endCustomData() {
    // Tags are copied into an array, but customData itself goes into settings. Later
    // SET_CUSTOM_DATA bundles therefore still change what show calls send, while new tags need
    // another END.
    String[] tags = new String[this.tags.size()];
    tags = this.tags.toArray(tags);
    this.customData.put("hs-tags", tags);
    this.settings.put("hs-custom-metadata", this.customData);
  }

  // Helpshift Support Delegate

  @Override
  public void a() {
  }

  @Override
  public void b() {
    Log.e("Horque", "helpshiftSessionEnded");
    NativeBindings.SendNativeMessage("HELPSHIFT_SESSION_ENDED");
  }

  @Override
  public void c() {
  }

  @Override
  public void a(File file) {
  }

  @Override
  public void a(String userMessage) {
  }

  @Override
  public void b(String userMessage) {
  }

  @Override
  public void a(int count) {
    // The count argument is not forwarded; only the fixed HELPSHIFT_NOTIFICATION_RECEIVED message
    // is sent.
    Log.e("Horque", "helpshiftDidReceiveNotification");
    NativeBindings.SendNativeMessage("HELPSHIFT_NOTIFICATION_RECEIVED");
  }

  @Override
  public void a(int statusCode, String reason) {
  }

  @Override
  public void a(e_2 user, AuthenticationFailureReason reason) {
  }

  // handle bundles

  @Override
  public boolean handleBundle(Bundle bundle) {

    String what = bundle.getString("what");

    if (what == null) {
      return false;
    }
    else if (what.equals("HELPSHIFT_SHOW_FAQ")) {
      // Shows with the current settings map, which still lacks custom metadata if END_CUSTOM_DATA
      // has not run.
      Support.showFAQs(this.activity, this.settings);
    }
    else if (what.equals("HELPSHIFT_SHOW_FAQ_SECTION")) {
      String sectionId = bundle.getString("arg0");
      Support.showFAQSection(this.activity, sectionId, this.settings);
    }
    else if (what.equals("HELPSHIFT_INIT_CUSTOM_DATA")) {
      initCustomData();
    }
    else if (what.equals("HELPSHIFT_SET_CUSTOM_DATA")) {
      setCustomData(bundle.getString("arg0"), bundle.getString("arg1"));
    }
    else if (what.equals("HELPSHIFT_SET_CUSTOM_TAG")) {
      addTag(bundle.getString("arg0"));
    }
    else if (what.equals("HELPSHIFT_SET_CUSTOM_CONTACTUS")) {
      setContactUsMode(bundle.getString("arg0"));
    }
    else if (what.equals("HELPSHIFT_END_CUSTOM_DATA")) {
      endCustomData();
    }
    else if (what.equals("HELPSHIFT_GET_NOTIFICATION_COUNT")) {
      // Posts the count back synchronously as this bundle's result.
      NativeBindings.PostNativeResult(Support.getNotificationCount());
    }
    else if (what.equals("HELPSHIFT_SHOW_CONVERSATION")) {
      Support.showConversation(this.activity, this.settings);
    }
    else {
      return false;
    }

    return true;
  }
}
