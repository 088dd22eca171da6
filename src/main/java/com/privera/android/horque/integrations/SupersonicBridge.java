/*
 * Drives the IronSource mediation SDK for rewarded video and interstitial ads from bundle commands
 * and turns SDK callbacks into native messages. onCreate stores the activity and registers this
 * handler; a later SUPERSONIC_INIT bundle runs init, which needs that activity, passes this object
 * to IronSource under both implemented listener types, picks the dev or production app key and
 * hands both ad units to the SDK. handleBundle answers queries through
 * NativeBindings.PostNativeResult and forwards show and load commands to the SDK. The listener
 * methods report SDK events as SUPERSONIC_* messages via SendNativeMessage, and onResume, onPause
 * and onDestroy all use the stored activity.
 */
package com.privera.android.horque.integrations;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.ironsource.mediationsdk.IronSource;

public class SupersonicBridge
        implements BundleHandler,
        com.ironsource.mediationsdk.d.k,
        com.ironsource.mediationsdk.d.t
{
    private final String logTag = "HHSUPERSONIC";
    private final boolean enabled = true;

    /**
     * Set only by onCreate; init, onResume, onPause and onDestroy all read it, so onCreate must
     * come before any of them.
     */
    private HorqueActivity activity = null;
    private boolean initialized = false;

    private void logDebug(String message)
    {
        Log.d(logTag, message);
    }

    private void logWarning(String message)
    {
        Log.w(logTag, message);
    }

    private void logError(String message)
    {
        Log.e(logTag, message);
    }

    public void init(String userId)
    {
        logDebug("AndroidSupersonic.Init()");

        // Use our dev key if we're on the dev server
        String appKey = GoogleConfig.ironSourceAppKey;
        if(NativeBindings.IsDevServer())
        {
            appKey = GoogleConfig.ironSourceDevAppKey;
        }

        // Can't init without activity
        if (activity == null)
        {
            // Returning here makes no SDK call at all, so a SUPERSONIC_INIT that arrives before
            // onCreate has no effect and has to be sent again.
            logDebug("AndroidSupersonic.Init() - FAILED mActivity == null");
            return;
        }

        // Register listeners
        IronSource.a((com.ironsource.mediationsdk.d.t)this);

        IronSource.a((com.ironsource.mediationsdk.d.k)this);

        // Set UserId if we have one
        if (userId != null && !userId.isEmpty())
        {
            // A null or empty userId only skips this call; the SDK start below still runs.
            IronSource.a(userId);
            logDebug("IronSource.setUserId: " + userId);
        }

        IronSource.b(true);
        // Both ad units go in one call, with the dev or production key chosen above.
        IronSource.a(activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
        initialized = true;

        // These two extra calls run only on the dev server and only after the start call above.
        if(NativeBindings.IsDevServer())
        {
            com.ironsource.mediationsdk.c.a.a(activity);
            IronSource.a(true);
        }
    }

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        logDebug("AndroidSupersonic.OnCreate()");

        this.activity = activity;
        this.activity.addBundleHandler(this);
    }

    public void onResume()
    {
        IronSource.a(activity);
    }

    public void onPause()
    {
        IronSource.b(activity);
    }

    public void onDestroy()
    {
        activity.removeBundleHandler(this);
    }

    @Override
    public boolean handleBundle(Bundle bundle)
    {
        boolean handled = true;

        // A bundle without what, or with an unknown value, returns false; every matched case
        // returns true even when the SDK reports a failure.
        String what = bundle.getString("what");
        if(what == null){ return false; }

        String adName;

        switch(what)
        {
            case "SUPERSONIC_INIT":
                logDebug("Init");
                init(bundle.getString("arg0"));
                break;

            case "SUPERSONIC_CACHE_VIDEO":
                adName = bundle.getString("arg0");
                logDebug("Cache Video: " + adName);

                // c(adName) is checked first, so a true result fails the cache even when a() would
                // be true; otherwise a() alone picks SUPERSONIC_VIDEO_CACHED or
                // SUPERSONIC_VIDEO_CACHE_FAILED, and both failures send the same message with only
                // the warning text differing.
                if(IronSource.c(adName))
                {
                    logWarning("Cache FAILED - CAPPED");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                else if(IronSource.a())
                {
                    logDebug("Video Cached");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHED");
                }
                else
                {
                    logWarning("Cache FAILED - No Video");
                    NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CACHE_FAILED");
                }
                break;

            case "SUPERSONIC_IS_CACHING_VIDEO":
                logDebug("Is Caching Video : always false");
                // Always posts false without asking the SDK.
                NativeBindings.PostNativeResult(false);
                break;

            case "SUPERSONIC_IS_VIDEO_AVAILABLE":
            {
                logDebug("Is Video Available");
                // Same a() result that SUPERSONIC_CACHE_VIDEO uses to decide between cached and
                // failed.
                boolean isAvailable = IronSource.a();
                logDebug("Available: " + isAvailable);
                NativeBindings.PostNativeResult(isAvailable);
                break;
            }

            case "SUPERSONIC_SHOW_VIDEO":
            {
                String rewardPlacementName = bundle.getString("arg0");
                logDebug("Show Video: " + rewardPlacementName);
                // Calls the SDK with the placement name without checking availability first,
                // unlike SUPERSONIC_SHOW_INTERSTITIAL.
                IronSource.b(rewardPlacementName);
                break;
            }

            case "SUPERSONIC_IS_INTERSTITIAL_AVAILABLE":
            {
                logDebug("Is Interstitial Available");
                boolean isAvailable = IronSource.c();
                logDebug("Available: " + isAvailable);
                NativeBindings.PostNativeResult(isAvailable);
                break;
            }

            case "SUPERSONIC_SHOW_INTERSTITIAL":
            {
                String showingWithName = bundle.getString("arg0");
                logDebug("Show Interstitial: " + showingWithName);

                // When c() is false the SDK is not called at all.
                if (IronSource.c())
                {
                    IronSource.d(showingWithName);
                }
                else
                {
                    // Sending SUPERSONIC_INTERSTITIAL_CLOSED here gives this path the same ending
                    // message that j() and c(error) send.
                    logError("Tried to show Interstitial when not available!");
                    NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
                }
                break;
            }

            case "SUPERSONIC_LOAD_INTERSTITIAL":
            {
                logDebug("Load Interstitial");
                // The native messages tied to loading are sent from h() and b_(error) below.
                IronSource.b();
                break;
            }

            default:
                handled = false;
        }

        return handled;
    }

    /*********************************************************************************
     Rewarded video listeners
     *********************************************************************************/
    @Override
    public void b_(boolean b)
    {
        // Only logs; availability changes are not forwarded, so the native side has to ask with
        // SUPERSONIC_IS_VIDEO_AVAILABLE.
        logDebug("onVideoAvailabilityChanged: " + b);
    }

    @Override
    public void d()
    {
        logDebug("onRewardedVideoAdOpened");
        // Paired with e(), which sends SUPERSONIC_VIDEO_ENDED.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_BEGIN");
    }

    @Override
    public void e()
    {
        logDebug("onRewardedVideoAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ENDED");
    }

    @Override
    public void f()
    {
        // Like g(), only logs and sends no native message.
        logDebug("onVideoStart");
    }

    @Override
    public void g()
    {
        logDebug("onVideoEnd");
    }

    @Override
    public void a(com.ironsource.mediationsdk.model.l placement)
    {
        logDebug("onRewardedVideoAdRewarded: " + placement);
        // Sent separately from SUPERSONIC_VIDEO_ENDED in e(); the placement goes only to the log.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_WATCHED");
    }

    @Override
    public void a_(com.ironsource.mediationsdk.logger.b error)
    {
        logError("onRewardedVideoShowFail: " + error);
        // The error goes only to the log; the native side receives just SUPERSONIC_VIDEO_ERROR.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_ERROR");
    }

    @Override
    public void b(com.ironsource.mediationsdk.model.l placement)
    {
        logDebug("onRewardedVideoAdClicked: " + placement);
        // The placement goes only to the log.
        NativeBindings.SendNativeMessage("SUPERSONIC_VIDEO_CLICKTHROUGH");
    }

    /*********************************************************************************
     Interstitial listeners
     *********************************************************************************/

    @Override
    public void h()
    {
        logDebug("onInterstitialReady");
        // Paired with b_(error), which sends SUPERSONIC_INTERSTITIAL_LOAD_FAILED.
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOADED");
    }

    @Override
    public void b_(com.ironsource.mediationsdk.logger.b error)
    {
        logError("onInterstitialLoadFailed: " + error);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_LOAD_FAILED");
    }

    @Override
    public void i()
    {
        // Like k() and l(), only logs and sends no native message.
        logDebug("onInterstitialAdOpened");
    }

    @Override
    public void j()
    {
        logDebug("onInterstitialAdClosed");
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    @Override
    public void k()
    {
        logDebug("onInterstitialAdShowSucceeded");
    }

    /**
     * A show failure closes the interstitial for the game, as showing one that is not available
     * does.
     */
    @Override
    public void c(com.ironsource.mediationsdk.logger.b error)
    {
        logError("onInterstitialAdShowFailed: " + error);
        NativeBindings.SendNativeMessage("SUPERSONIC_INTERSTITIAL_CLOSED");
    }

    @Override
    public void l()
    {
        logDebug("onInterstitialAdClicked");
    }
}
