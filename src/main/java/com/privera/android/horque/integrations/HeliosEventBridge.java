/*
 * Forwards analytics requests from native code, along with activity lifecycle events, onto a
 * LinkedBlockingQueue. A HeliosEventWorker drains that queue on its own thread, so tracker calls
 * run off the caller's thread. attach creates the queue and thread and enqueues HELIOS_ON_CREATE
 * before registering as a bundle handler. pause and resume enqueue their matching tasks. detach
 * unregisters, enqueues HELIOS_ON_DESTROY, waits for the worker to finish and clears all
 * references. Because the queue is FIFO, the worker sees tasks in the order they were put.
 */
package com.privera.android.horque.integrations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Build and attach this to enable analytics tracking. 
 */
public class HeliosEventBridge implements com.privera.android.horque.BundleHandler {
  
  // private members

  private HorqueActivity activity           = null; // not owned
  /**
   * Sole consumer of queue; it is started in attach and joined in detach.
   */
  private Thread worker                     = null; // owned

  /**
   * Created without a capacity bound; a failed put is logged by logQueueFailure, and that task is
   * dropped.
   */
  private BlockingQueue<Bundle> queue       = null; // owned
  
  private final String prodAppId            = GoogleConfig.HELIOS_APP_ID;
  private final String prodApiKey           = GoogleConfig.HELIOS_API_KEY;
  private final String devAppId             = GoogleConfig.HELIOS_ALT_APP_ID;
  private final String devApiKey            = GoogleConfig.HELIOS_ALT_API_KEY;

  // Public Methods
  
  public void attach(HorqueActivity activity, Bundle settings, Context context){
    
    this.activity = activity;
    // The dev server takes the alt app id and key, everything else the production pair.
    boolean devServer = NativeBindings.IsDevServer();
    String appId  = (devServer ? devAppId : prodAppId);
    String apiKey = (devServer ? devApiKey : prodApiKey);
    
    // create thread for running events through queue
    this.queue = new LinkedBlockingQueue<Bundle>();
    // The worker receives this same queue instance and takes from it in its run loop.
    this.worker = new Thread(new HeliosEventWorker(context, activity, appId, apiKey, this.queue));
    this.worker.start();
    
    // enqueue first task to init the tracker
    Bundle b = new Bundle();
    // Queued before addBundleHandler, so the tracker's init task sits ahead of any event bundle.
    b.putString("what", "HELIOS_ON_CREATE");
    try {
      this.queue.put(b);
    }
    catch (Exception e){
      logQueueFailure(b);
    }
    
    // register as a bundle handler
    this.activity.addBundleHandler(this);
  }

  public void detach(){
    
    // Unregistering first keeps new event bundles from landing behind the destroy task, which the
    // worker never reads past.
    this.activity.removeBundleHandler(this);
    
    // enqueue a task to stop the worker thread, then join it
    Bundle b = new Bundle();
    b.putString("what", "HELIOS_ON_DESTROY");
    try {
      this.queue.put(b);
    }
    catch (Exception e){
      logQueueFailure(b);
    }
    try {
      // Waits until the worker has handled every task queued before HELIOS_ON_DESTROY and has
      // returned from run.
      this.worker.join();
    }
    catch (Exception e) {
      Log.d("Horque", "<<< HELIOS >>> Failed to join task thread.");
    }
    
    // With these references cleared, pause, resume and event bundles need a fresh attach before
    // use.
    this.queue = null;
    this.worker = null;
    this.activity = null;
  }
  
  // lifecycle bundle methods
  
  public void pause(){
    Bundle b = new Bundle();
    b.putString("what", "HELIOS_ON_PAUSE");
    try {
      this.queue.put(b);
    }
    catch (Exception e){
      logQueueFailure(b);
    }
  }
      
  public void resume(){
    Bundle b = new Bundle();
    b.putString("what", "HELIOS_ON_RESUME");
    try {
      this.queue.put(b);
    }
    catch (Exception e){
      logQueueFailure(b);
    }
  }
  
  // handle bundles
  
  @Override
  public boolean handleBundle(Bundle bundle){
    
    String what = bundle.getString("what");

    if (what == null){
      return false;
    }
    else if (
    		       what.equals("HELIOS_MISSION_START")
    		    || what.equals("HELIOS_MISSION_END")
    		    || what.equals("HELIOS_FTUE_STEP")
            || what.equals("HELIOS_TUTORIAL_COMPLETE")
            || what.equals("HELIOS_PURCHASE_IAP")
            || what.equals("HELIOS_TAPJOY_REWARD")
            || what.equals("HELIOS_SUPERSONIC_REWARD")
            || what.equals("HELIOS_USER_LEVEL_UP")
            || what.equals("HELIOS_CAMPAIGN_PROGRESSION")
            || what.equals("HELIOS_UI_VIEW")
            || what.equals("HELIOS_UI_CLICK")
            || what.equals("HELIOS_ADVERTISEMENT_REWARD")
            || what.equals("HELIOS_PURCHASE")
            || what.equals("HELIOS_PROGRESSION")
            || what.equals("HELIOS_COLLECT_EARNINGS")
            || what.equals("HELIOS_NEW_EVENT")
            || what.equals("HELIOS_ADD_EVENT_TRANSACTION")
            || what.equals("HELIOS_ADD_EVENT_PURCHASE")
            || what.equals("HELIOS_ADD_EVENT_INT_PARAMETER")
            || what.equals("HELIOS_ADD_EVENT_STRING_PARAMETER")
            || what.equals("HELIOS_SET_USER_ID")
            || what.equals("HELIOS_SET_KOCHAVA_ID")
            || what.equals("HELIOS_SET_GOOGLE_ID")
            || what.equals("HELIOS_SET_FACEBOOK_ID")
            || what.equals("HELIOS_SET_EMAIL")
            || what.equals("HELIOS_RECORD_EVENT") ){
      // The caller's bundle itself is queued and read later on the worker thread, so it should not
      // be changed after being handed over.
      try {
        this.queue.put(bundle);
      }
      catch (Exception e){
        logQueueFailure(bundle);
      }
      return true;
    } 
    
    // else
    return false;
  }
  
  // private methods
  
  private void logQueueFailure(Bundle b){
    // Uses "?" when the bundle carries no "what" string.
    String what = b.getString("what");
    Log.d("Horque", "<<< HELIOS >>> Failed to put "+(what == null ? "?" : what)+" task on queue.");
  }

}
