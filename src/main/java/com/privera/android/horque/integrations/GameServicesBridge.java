/*
 * Routes game-services requests from native code to the attached HorqueSKUActivity and the a_2
 * API, and posts query answers back through NativeBindings.PostNativeResult. Each request is a
 * Bundle keyed by "what". attach must run first, since every branch reads the stored activity.
 * Each branch that calls a_2 checks isSignedIn() first and skips the work when it is false.
 * Screens opened with request code 666 report back through onActivityResult.
 */
package com.privera.android.horque.integrations;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.games.a_2;
import com.privera.android.horque.HorqueSKUActivity;
import com.privera.android.horque.NativeBindings;

public class GameServicesBridge implements com.privera.android.horque.BundleHandler {

  private HorqueSKUActivity activity = null;

  /**
   * Stores the activity and then registers with it; detach relies on the same field.
   */
  public void attach(HorqueSKUActivity activity){
    this.activity = activity;
    this.activity.addBundleHandler(this);
  }

  public void detach(){
    this.activity.removeBundleHandler(this);
  }

  /**
   * Only requestCode 666, which the three show branches use, paired with responseCode 10001 leads
   * to disconnect(). Every other pair, including results for 777, is ignored.
   */
  public void onActivityResult(int requestCode, int responseCode, Intent intent){
    log("********ONACTIVITYRESULT: "+requestCode+", "+responseCode);
    if (requestCode == 666 && responseCode == 10001){
      log("********DISCONNECTING");
      activity.disconnect();
    }
  }

  /**
   * The body is empty, so the log calls in this class print nothing.
   */
  void log(String message){
  }

  /**
   * Returns true for each recognised "what", even when the sign-in check skipped the work, and
   * false for any other value.
   */
  @Override
  public boolean handleBundle(Bundle bundle){
    String what = bundle.getString("what");
    if (what.equals("GOOGLE_GAME_SERVICES_AUTO_SIGN_IN")){
      log("AUTO SIGN IN");
      activity.autoSignIn();
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_REFRESH_AUTH_CODE")){
      log("REFRESH AUTH CODE");
      NativeBindings.PostNativeResult(activity.refreshAuthCode());
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_IN")){
      log("SIGN IN");
      activity.signIn();
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_SIGN_OUT")){
      log("SIGN OUT");
      activity.signOut();
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_IS_SIGNED_IN")){
      log("IS SIGNED IN");
      boolean isSignedIn = activity.isSignedIn();
      if (isSignedIn){
        log("SIGNED IN");
      }
      NativeBindings.PostNativeResult(isSignedIn);
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_UPDATE_ACHIEVEMENT")){
      log("UPDATE ACHIEVEMENT");
      if (activity.isSignedIn()){
        log("CONNECTED");
        float percentage = bundle.getFloat("arg1");
        // Only percentages of at least 1.0 call a_2.g.a: 0.5 is dropped, while 1.0 or 1.2 pass the
        // arg0 id.
        if (percentage >= 1.0f){
          String str = bundle.getString("arg0");
          a_2.g.a(activity.getApiClient(), str);
          log(""+str+" UNLOCKED");
        }
      }
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_SUBMIT_SCORE")){
      log("UPDATE SCORE");
      if (activity.isSignedIn()){
        log("CONNECTED");
        float score = bundle.getFloat("arg1");
        // Scores under 1.0 are skipped, and the int cast truncates, so 42.9 is submitted as 42.
        if (score >= 1.0f){
          String str = bundle.getString("arg0");
          a_2.i.a(activity.getApiClient(), str, (int)score);
          log(""+str+": "+score+" SUBMITTED");
        }
      }
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_ACHIEVEMENTS")){
      log("SHOW ACHIEVEMENTS");
      if (activity.isSignedIn()){
        log("CONNECTED");
        activity.startActivityForResult(a_2.g.a(activity.getApiClient()), 666);
      }
    } 
    else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARDS")){
      log("SHOW LEADERBOARDS");
      if (activity.isSignedIn()){
        log("CONNECTED");
        activity.startActivityForResult(a_2.i.a(activity.getApiClient()), 666);
      }
    }
    else if (what.equals("GOOGLE_GAME_SERVICES_SHOW_LEADERBOARD")){
      log("SHOW LEADERBOARD");
      if (activity.isSignedIn()){
        log("CONNECTED");
        String leaderboardId = bundle.getString("arg0");
        activity.startActivityForResult(a_2.i.a(activity.getApiClient(), leaderboardId), 666);
      }
    }
    else if (what.equals("GOOGLE_GAME_SERVICES_START_VID_REC")){
      // Launches only when the user is signed in and a_2.s.b also returns true.
      if (activity.isSignedIn() && a_2.s.b(activity.getApiClient())){
        Intent intent = a_2.s.a(activity.getApiClient());
        activity.startActivityForResult(intent, 777);
      }
    }
    else{
      return false;
    }
    return true; 
  }
}
