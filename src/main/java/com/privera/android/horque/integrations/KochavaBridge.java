/*
 * Connects the activity's bundle command channel to the Kochava tracker. onCreate stores the
 * activity, registers this object as a bundle handler and configures the tracker with intelligent
 * consent management and this object as the consent status listener. handleBundle routes the what
 * key either to the consent grant step or to posting the tracker's device id back through
 * NativeBindings.PostNativeResult. Once a grant has been requested, each later consent status
 * change reruns that grant step. onDestroy unregisters through the stored activity, so onCreate
 * must run first.
 */
package com.privera.android.horque.integrations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.kochava.base.ConsentStatusChangeListener;
import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;

public class KochavaBridge
        implements BundleHandler,
        ConsentStatusChangeListener
{
    private HorqueActivity activity = null;
    /**
     * Stays false until grantUserConsent first runs; before that, consent status changes are
     * ignored, and afterwards each change reruns the grant step.
     */
    private boolean consentRequested = false;

    // Logging is a no-op in this build.
    private void log(String message)
    {
    }

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        log("<<< KOCHAVA >>> AndroidKochava.Init()");
        this.activity = activity;
        this.activity.addBundleHandler(this);

        // Passing this object as the consent listener is what ties onConsentStatusChange below to
        // the tracker configured here.
        Tracker.configure(new Tracker.Configuration(activity.getApplicationContext())
                .setAppGuid(GoogleConfig.kochavaAppGuid)
                .setIntelligentConsentManagement(true)
                .setConsentStatusChangeListener(this)
        );
    }

    public void onDestroy()
    {
        activity.removeBundleHandler(this);
    }

    /**
     * A new ReferralReceiver is created for every intent, and the intent is handed to it without
     * any filtering.
     */
    public void onReceive(Context context, Intent intent) {
        new ReferralReceiver().onReceive(context, intent);
    }

    @Override
    public void onConsentStatusChange()
    {
        if (consentRequested)
        {
            grantUserConsent();
        }
    }

    public void grantUserConsent()
    {
        log("<<< KOCHAVA >>> AndroidKochava.GrantUserConsent()");
        // Whichever branch runs, consentRequested becomes true at the end, so later status changes
        // repeat this check.
        if(Tracker.isConsentGrantedOrNotRequired())
        {
            log("<<< KOCHAVA >>> Not required");
        }
        else
        {
            log("<<< KOCHAVA >>> Required");
            // Check if consent should be prompted.
            if(Tracker.isConsentShouldPrompt()){
                log("<<< KOCHAVA >>> Should prompt");
                // No longer need to have it prompt.
                Tracker.clearConsentShouldPrompt();
                Tracker.setConsentGranted(true);
            }
        }

        consentRequested = true;
    }

    public String getDeviceId()
    {
        return Tracker.getDeviceId();
    }

    @Override
    public boolean handleBundle(Bundle bundle)
    {
        boolean handled = true;

        String what = bundle.getString("what");
        // A bundle without a what key returns false, as does any value other than the two cases
        // below.
        if(what == null){ return false; }

        switch(what)
        {
            case "KOCHAVA_GRANT_USER_CONSENT":
                grantUserConsent();
                break;
            case "KOCHAVA_GET_DEVICE_ID":
                NativeBindings.PostNativeResult(getDeviceId());
                break;
            default:
                handled = false;
        }

        return handled;
    }
}
