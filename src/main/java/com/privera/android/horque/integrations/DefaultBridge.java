package com.privera.android.horque.integrations;

import com.privera.android.horque.BaseBridge;

/**
 * Default bridge that adds nothing to BaseBridge.
 */
public class DefaultBridge extends BaseBridge {
    // Default Bridge Constructor
    public DefaultBridge () {
    }
}
