/*
 * Declares an empty subclass of BaseBridge that adds no members.
 */
package com.privera.android.horque.integrations;

public class HorquePluginStub extends com.privera.android.horque.BaseBridge {

}
