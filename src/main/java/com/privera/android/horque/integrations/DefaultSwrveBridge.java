/*
 * Overrides SwrveBridge's onCreate only to call the parent version, so storing the activity and
 * registering as a bundle handler behave exactly as in SwrveBridge.
 */
package com.privera.android.horque.integrations;

import android.os.Bundle;

import com.privera.android.horque.HorqueActivity;

public class DefaultSwrveBridge
        extends SwrveBridge
{
    @Override
    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        super.onCreate(activity, savedInstanceState);
    }
}
