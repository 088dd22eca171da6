package com.privera.libhhganalytics;

import android.content.Context;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;
import com.privera.stream.StreamClient;
import com.privera.stream.model.Device;

import java.util.UUID;

/**
 * The game's analytics tracker: builds the events of one app, stamped with the device, the user and
 * the session, and sends them through the event cache to the event stream.
 */
public class AnalyticsTracker {

    final String appId;
    final StreamClient client;
    final Device device = new Device();
    String userId = null;
    String sessionId = null;

    public AnalyticsTracker(String appId, String apiKey, Context context) {
        this.appId = appId;
        // A static field, so a second tracker replaces the context for the whole library.
        LibHhgAnalytics.appContext = context;
        EventCache.setApplicationContext(context);
        this.client = ApiClientFactory.build(StreamClient.class, apiKey);
    }

    /** The event cache's config; -1 leaves a setting unchanged. */
    public void setOptions(int[] options) {
        EventCache.applyConfig(options);
    }

    public void setDeviceInfo(String id, String model, String version, String os, String adId, boolean adTrackingLimited) {
        device.setId(id);
        device.setModel(model);
        // For example, os "Android" with version "13" gives "Android 13".
        device.setVersion(os + " " + version);
        // A player who limits ad tracking is sent no advertising id.
        device.setAdId(adTrackingLimited ? null : adId);
    }

    /** Starts a new session for the events that follow and sends what the cache still holds. */
    public void startSession() {
        // Events built earlier but recorded after this call get the new id, because record() reads
        // it only then.
        sessionId = UUID.randomUUID().toString();
        EventCache.flushCache(client, appId);
    }

    /** Sends what the cache holds before the app goes to the background. */
    public void pauseSession() {
        EventCache.flushCache(client, appId);
    }

    public UserIdentity identify(String userId) {
        // Events recorded from now on carry this id, including events built earlier.
        this.userId = userId;
        // A new identity on each call; ids added to one are not carried into the next.
        return new UserIdentity(this);
    }

    public AnalyticsEvent missionStart(String missionName) {
        return event("MissionStart", "MissionName", missionName);
    }

    public AnalyticsEvent missionEnd(String missionName) {
        return event("MissionEnd", "MissionName", missionName);
    }

    public AnalyticsEvent ftueStep(String stepName) {
        return event("FtueStep", "StepName", stepName);
    }

    public AnalyticsEvent tutorialComplete(String tutorialName) {
        return event("TutorialComplete", "TutorialName", tutorialName);
    }

    public AnalyticsEvent purchaseIap(String itemSku, int itemValue) {
        return event("PurchaseIap", "ItemSku", itemSku, "ItemValue", itemValue);
    }

    public AnalyticsEvent tapjoyReward(String offerId, int itemValue) {
        return event("TapjoyReward", "OfferId", offerId, "ItemValue", itemValue);
    }

    public AnalyticsEvent supersonicReward(String offerId, int itemValue) {
        return event("SupersonicReward", "OfferId", offerId, "ItemValue", itemValue);
    }

    public AnalyticsEvent userLevelUp(int xpGained, int xpTotal) {
        return event("UserLevelUp", "XpGained", xpGained, "XpTotal", xpTotal);
    }

    public AnalyticsEvent campaignProgression(String campaignName, int missionIndex) {
        return event("CampaignProgression", "CampaignName", campaignName, "MissionIndex", missionIndex);
    }

    public AnalyticsEvent uiView(String screenName) {
        return event("UiView", "ScreenName", screenName);
    }

    public AnalyticsEvent uiClick(String screenName, String widgetName) {
        return event("UiClick", "ScreenName", screenName, "WidgetName", widgetName);
    }

    public AnalyticsEvent advertisementReward(String adNetwork, String adCampaign) {
        return event("AdvertisementReward", "AdNetwork", adNetwork, "AdCampaign", adCampaign);
    }

    public AnalyticsEvent purchase(String itemId) {
        return event("Purchase", "ItemId", itemId);
    }

    public AnalyticsEvent progression(String screenName, String widgetName, int userLevel, int xpGained, int xpTotal) {
        return event("Progression", "ScreenName", screenName, "WidgetName", widgetName,
                "UserLevel", userLevel, "XpGained", xpGained, "XpTotal", xpTotal);
    }

    public AnalyticsEvent collectEarnings(String screenName) {
        return event("CollectEarnings", "ScreenName", screenName);
    }

    public AnalyticsEvent newEvent(String group, String name) {
        // The event name is the second argument; group is stored as the "Group" string param.
        return event(name, "Group", group);
    }

    /** An event with these params, given as name and value pairs; int values are number params. */
    private AnalyticsEvent event(String name, Object... params) {
        AnalyticsEvent event = new AnalyticsEvent(this, name);
        for (int i = 0; i < params.length; i += 2) {
            // A null value falls through to the string branch.
            if (params[i + 1] instanceof Integer) {
                event.addIntParameter((String) params[i], (Integer) params[i + 1]);
            } else {
                event.addStringParameter((String) params[i], (String) params[i + 1]);
            }
        }
        return event;
    }
}
