package com.privera.android.horque.integrations;

/**
 * Build and attach this to enable analytics tracking. 
 */
public class HeliosEventBridgeImpl extends HeliosEventBridge {

}
