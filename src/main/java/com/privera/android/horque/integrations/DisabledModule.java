/*
 * Empty subclass; every member it has comes from BaseBridge, with nothing added or overridden.
 */
package com.privera.android.horque.integrations;

import com.privera.android.horque.BaseBridge;

public class DisabledModule
    extends BaseBridge
{}
