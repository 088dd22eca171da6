/*
 * Adds nothing to KochavaBridge, so its consent and device-id handling apply unchanged.
 */
package com.privera.android.horque.integrations;

public class DefaultKochavaBridge
        extends KochavaBridge
{}
