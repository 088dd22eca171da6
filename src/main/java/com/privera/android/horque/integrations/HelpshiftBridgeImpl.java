package com.privera.android.horque.integrations;

/**
 * Build and attach this to enable support via Helpshift.
 */
public class HelpshiftBridgeImpl extends HelpshiftBridge {

}
