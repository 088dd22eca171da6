/*
 * Runs the analytics tracker on a dedicated thread. run takes Bundles off the shared queue one at
 * a time, and processTask dispatches each by its "what" string until HELIOS_ON_DESTROY arrives or
 * take fails. HELIOS_ON_CREATE must come first, since it builds the tracker that every other
 * tracker branch uses. Event-creating tasks store the tracker's AnalyticsEvent in eventsById under
 * an integer id chosen by the caller. Later tasks add transactions, purchases or parameters to
 * that event by id, and HELIOS_RECORD_EVENT records and removes it. Identity setters keep the
 * latest values in fields and resend them all through sendIdentifiers.
 */
package com.privera.android.horque.integrations;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.privera.android.horque.HorqueActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

public class HeliosEventWorker implements Runnable {


  // private members
  
  private String appId                      = null; // owned
  private String apiKey                     = null; // owned
  /**
   * Holds ANDROID_ID, or an empty string when the platform returns null.
   */
  private String deviceId                   = null; // owned
  private String deviceModel                = null; // owned
  private String deviceVersion              = null; // owned
  /**
   * Filled by fetchAdId during initTracker; empty when the advertising info cannot be read.
   */
  private String adId                       = null; // owned
  /**
   * Every identity send waits for this; while it is null, sendIdentifiers does nothing.
   */
  private String userId                     = null; // owned
  /**
   * This and each optional id below are added to the identity only when non-null; a later set task
   * overwrites the stored value.
   */
  private String kochavaId                  = null; // owned
  private String googleId                   = null; // owned
  private String facebookId                 = null; // owned
  private String email                      = null; // owned
  
  /**
   * Limit-ad-tracking flag from the advertising info; false when that info is unavailable.
   */
  private boolean adTrackingLimited         = false;
  
  /**
   * The queue HeliosEventBridge puts into; this class only takes from it.
   */
  private BlockingQueue<Bundle> taskQueue   = null; // not-owned

  private Context context                   = null; // not-owned
  private HorqueActivity activity           = null; // not-owned

  /**
   * Null until HELIOS_ON_CREATE runs initTracker; every other tracker branch dereferences it.
   */
  private com.privera.libhhganalytics.AnalyticsTracker tracker = null; // owned

  /**
   * Maps the integer ids chosen by native code to events still being built. It is read and written
   * only in processTask, on the worker thread.
   */
  private Map<Integer, com.privera.libhhganalytics.AnalyticsEvent> eventsById = null; // owned
  
  // public methods
   
  public HeliosEventWorker(Context context, HorqueActivity activity, String appId, String apiKey, BlockingQueue<Bundle> taskQueue){
    
    // store config, device info and the queue
    this.appId = appId;
    this.apiKey = apiKey;
    // Device data is read here in the constructor, on the thread that calls attach. The
    // advertising id is read later, on the worker thread, by initTracker.
    this.deviceId = Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID); 
    this.deviceId = (this.deviceId == null ? "" : this.deviceId);
    this.deviceModel = Build.MODEL; 
    this.deviceVersion = Build.VERSION.RELEASE;
    this.context = context;
    this.activity = activity;
    this.taskQueue = taskQueue;
    
    // build a map of all in-progress events
    this.eventsById = new HashMap<Integer, com.privera.libhhganalytics.AnalyticsEvent>();
  }

  // Runnable interface
  
  @Override
  public void run(){
    
    boolean done = false;
    // Loops until processTask returns true or take fails.
    while (!done){
      
      Bundle b = null;

      // get the next task
      try {
        // take blocks while the queue is empty; if it throws, b becomes null and the loop ends.
        b = taskQueue.take();
      }
      catch (Exception e) {
        Log.d("Horque", "<<< HELIOS >>> Failed to take task off of queue, aborting thread.");
        b = null;
      }
      
      // A null task counts as a stop request, so a failed take stops the thread instead of
      // retrying.
      done = (b != null ? processTask(b) : true);
    }
  }
  
  // private methods 

  private boolean processTask(Bundle bb){
    
    boolean result = false; // true === quit thread
    
    String what = bb.getString("what");
    
    if (what.equals("HELIOS_ON_CREATE")){
      
      // initTracker already sends identifiers, so this branch, unlike resume, does not call
      // sendIdentifiers itself.
      initTracker();
      this.tracker.startSession();
    } 
    else if (what.equals("HELIOS_ON_DESTROY")){
      
      // break thread
      result = true;
    } 
    else if (what.equals("HELIOS_ON_RESUME")){
      
      // Each resume starts a session again, paired with pauseSession on pause, and then resends
      // the current identifiers.
      this.tracker.startSession();
      sendIdentifiers();
    }
    else if (what.equals("HELIOS_ON_PAUSE")){
      
      this.tracker.pauseSession();
    }
    else if (what.equals("HELIOS_MISSION_START")){
      
      int eventId = bb.getInt("arg0");
      String missionName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.missionStart(missionName);
      // put replaces any event already held under the id, and this class never records the
      // replaced one. For example, two MISSION_START tasks with id 3 leave only the second. The
      // same holds for every event-creating branch below.
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_MISSION_END")){
      
      int eventId = bb.getInt("arg0");
      String missionName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.missionEnd(missionName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_FTUE_STEP")){
      
      int eventId = bb.getInt("arg0");
      String stepName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.ftueStep(stepName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_TUTORIAL_COMPLETE")){
      
      int eventId = bb.getInt("arg0");
      String tutorialName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.tutorialComplete(tutorialName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_PURCHASE_IAP")){
      
      int eventId = bb.getInt("arg0");
      String itemSku = bb.getString("arg1");
      // Missing int args read as 0 through Bundle.getInt, so an absent arg2 gives an item value of
      // 0.
      int itemValue = bb.getInt("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.purchaseIap(itemSku, itemValue);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_TAPJOY_REWARD")){
      
      int eventId = bb.getInt("arg0");
      String offerId = bb.getString("arg1");
      int itemValue = bb.getInt("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.tapjoyReward(offerId, itemValue);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_SUPERSONIC_REWARD")){
      
      int eventId = bb.getInt("arg0");
      String offerId = bb.getString("arg1");
      int itemValue = bb.getInt("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.supersonicReward(offerId, itemValue);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_USER_LEVEL_UP")){
      
      int eventId = bb.getInt("arg0");
      int xpGained = bb.getInt("arg1");
      int xpTotal = bb.getInt("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.userLevelUp(xpGained, xpTotal);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_CAMPAIGN_PROGRESSION")){
      
      int eventId = bb.getInt("arg0");
      String campaignName = bb.getString("arg1");
      int missionIndex = bb.getInt("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.campaignProgression(campaignName, missionIndex);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_UI_VIEW")){
      
      int eventId = bb.getInt("arg0");
      String screenName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.uiView(screenName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_UI_CLICK")){
      
      int eventId = bb.getInt("arg0");
      String screenName = bb.getString("arg1");
      String widgetName = bb.getString("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.uiClick(screenName, widgetName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_ADVERTISEMENT_REWARD")){
      
      int eventId = bb.getInt("arg0");
      String adNetwork = bb.getString("arg1");
      String adCampaign = bb.getString("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.advertisementReward(adNetwork, adCampaign);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_PURCHASE")){
      
      int eventId = bb.getInt("arg0");
      String itemId = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.purchase(itemId);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_PROGRESSION")){
      
      int eventId = bb.getInt("arg0");
      String screenName = bb.getString("arg1");
      String widgetName = bb.getString("arg2");
      // Reads six args, arg0 to arg5, more than any other task.
      int userLevel = bb.getInt("arg3");
      int xpGained = bb.getInt("arg4");
      int xpTotal = bb.getInt("arg5");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.progression(screenName, widgetName, userLevel, xpGained, xpTotal);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_COLLECT_EARNINGS")){
      
      int eventId = bb.getInt("arg0");
      String screenName = bb.getString("arg1");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.collectEarnings(screenName);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_NEW_EVENT")){
      
      int eventId = bb.getInt("arg0");
      String group = bb.getString("arg1");
      String name = bb.getString("arg2");
      com.privera.libhhganalytics.AnalyticsEvent event = this.tracker.newEvent(group, name);
      this.eventsById.put(eventId, event);
    }
    else if (what.equals("HELIOS_ADD_EVENT_TRANSACTION")){
      
      int eventId = bb.getInt("arg0");
      // An unknown or already recorded id finds no event, and the task is ignored. For example,
      // adding a transaction to id 7 after HELIOS_RECORD_EVENT for 7 does nothing. The other ADD
      // branches behave the same way.
      com.privera.libhhganalytics.AnalyticsEvent event = eventsById.get(eventId);
      if (event != null){
        String group = bb.getString("arg1");
        String name = bb.getString("arg2");
        int count = bb.getInt("arg3");
        int totalValue = bb.getInt("arg4");
        event.addTransaction(group, name, count, totalValue);
      }
    }
    else if (what.equals("HELIOS_ADD_EVENT_PURCHASE")){
      
      int eventId = bb.getInt("arg0");
      com.privera.libhhganalytics.AnalyticsEvent event = eventsById.get(eventId);
      if (event != null){
        String sku = bb.getString("arg1");
        // This is the only double arg in this class; a missing key reads as 0.0.
        double price = bb.getDouble("arg2");
        String currency = bb.getString("arg3");
        event.addPurchase(sku, price, currency);
      }
    }
    else if (what.equals("HELIOS_ADD_EVENT_INT_PARAMETER")){
      
      int eventId = bb.getInt("arg0");
      com.privera.libhhganalytics.AnalyticsEvent event = eventsById.get(eventId);
      if (event != null){
        String key = bb.getString("arg1");
        int value = bb.getInt("arg2");
        event.addIntParameter(key, value);
      }
    }
    else if (what.equals("HELIOS_ADD_EVENT_STRING_PARAMETER")){
      
      int eventId = bb.getInt("arg0");
      com.privera.libhhganalytics.AnalyticsEvent event = eventsById.get(eventId);
      if (event != null){
        String key = bb.getString("arg1");
        String value = bb.getString("arg2");
        event.addStringParameter(key, value);
      }
    } 
    else if (what.equals("HELIOS_SET_USER_ID")){
      
      // Each setter stores its value and then resends the whole identity, so the latest send
      // carries every id set so far. Before userId is set, values are only stored.
      this.userId = bb.getString("arg0");
      sendIdentifiers();
    }
    else if (what.equals("HELIOS_SET_KOCHAVA_ID")){
      
      this.kochavaId = bb.getString("arg0");
      sendIdentifiers();
    }
    else if (what.equals("HELIOS_SET_GOOGLE_ID")){
      
      this.googleId = bb.getString("arg0");
      sendIdentifiers();
    }      
    else if (what.equals("HELIOS_SET_FACEBOOK_ID")){
      
      this.facebookId = bb.getString("arg0");
      sendIdentifiers();
    }
    else if (what.equals("HELIOS_SET_EMAIL")){
      
      this.email = bb.getString("arg0");
      sendIdentifiers();
    }
    else if (what.equals("HELIOS_RECORD_EVENT")){
      
      int eventId = bb.getInt("arg0");
      com.privera.libhhganalytics.AnalyticsEvent event = eventsById.get(eventId);
      
      if (event != null){
        // Recording and then removing frees the id: a later creating task may reuse it, and adds
        // to it are ignored until then.
        event.record();
        this.eventsById.remove(eventId);
      }
    }
    
    // Logged for every task, including unknown "what" values, which change nothing and keep the
    // thread running.
    Log.d("Horque", "<<< HELIOS >>> consumed: "+what);
    return result;
  }
  
  /**
   * Called from initTracker on the worker thread, which matters because getAdvertisingIdInfo
   * blocks and rejects calls on the main thread. Any exception is swallowed, and the finally block
   * then falls back to an empty adId and a false flag.
   */
  private void fetchAdId() {
    AdvertisingIdClient.Info adInfo = null;
    try {
      adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
    } 
    catch (Exception e) {
    }
    finally{
      if (adInfo != null) {
        adId = adInfo.getId();
        adTrackingLimited = adInfo.isLimitAdTrackingEnabled();
      }
      else{
        adId = "";
        adTrackingLimited = false;
      }
    }
  }
  
  /**
   * Order matters: the ad id must be fetched before setDeviceInfo reads it, and the tracker must
   * exist before sendIdentifiers calls identify on it.
   */
  private void initTracker(){
    fetchAdId();
    tracker = new com.privera.libhhganalytics.AnalyticsTracker(appId, apiKey, context);
    tracker.setOptions(new int[] {-1, -1, -1, 1, -1});
    tracker.setDeviceInfo(deviceId, deviceModel, deviceVersion,"Android", adId,adTrackingLimited);
    sendIdentifiers();
    logDeviceInfo();
  }
  
  /**
   * Sends nothing until userId is set. After that, one identify call carries the user id plus
   * whichever optional ids are non-null; for example, only the email is added when the other three
   * are null.
   */
  private void sendIdentifiers(){
    if (userId != null){

      com.privera.libhhganalytics.UserIdentity ids = this.tracker.identify(userId);

      if (kochavaId != null){
        ids.addId("Kochava", kochavaId);
      }
      if (googleId != null){
        ids.addId("Google", googleId);
      }
      if (facebookId != null){
        ids.addId("Facebook", facebookId);
      }
      if (email != null){
        ids.addId("e-mail", email);
      }

      ids.send();
    }
  }
  
  private void logDeviceInfo(){
    Log.d("Helios", "   appId: "+this.appId);
    // Only whether apiKey is present is logged; its value is masked.
    Log.d("Helios", "   apiKey: "+(this.apiKey == null ? "null" : "****"));
    Log.d("Helios", "   deviceId: "+this.deviceId);
    Log.d("Helios", "   deviceModel: "+this.deviceModel);
    Log.d("Helios", "   deviceVersion: "+this.deviceVersion);
    Log.d("Helios", "   adId: "+this.adId);
    Log.d("Helios", "   isLAT: "+this.adTrackingLimited);
  }
}
