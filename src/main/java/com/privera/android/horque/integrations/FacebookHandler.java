package com.privera.android.horque.integrations;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

/**
 * Only initialize is overridden; every other behaviour is inherited unchanged from FacebookBridge.
 */
public class FacebookHandler extends FacebookBridge {
    // FacebookHandler - handles bundles of data for Facebook
    // This class passes its work on to the FacebookBridge
    // Facebook Handler constructor

    public FacebookHandler() {
        super();
    }

    // base class initialize function
    @Override
    public void initialize(HorqueActivity activity, Bundle savedInstanceState){
        super.initialize(activity, savedInstanceState);
    }
}
