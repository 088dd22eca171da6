/*
 * Provides a BaseBridge whose static install and attach override both have empty bodies, so using
 * it changes neither the application nor the activity.
 */
package com.privera.android.horque.integrations;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;

public class NoopPlugin extends com.privera.android.horque.BaseBridge {
  
  // static methods
  
  public static void install(HorqueApplication application){
    
  }
  
  // public methods
  
  @Override
  public void attach(HorqueActivity activity, Bundle settings){

  }
}
