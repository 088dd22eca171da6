/*
 * Adds nothing to SupersonicBridge, so its ad commands and SDK callbacks apply unchanged.
 */
package com.privera.android.horque.integrations;

public class DefaultSupersonicBridge
        extends SupersonicBridge
{}
