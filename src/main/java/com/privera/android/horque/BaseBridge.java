package com.privera.android.horque;

import android.os.Bundle;

/**
 * Base of the bridges that attach to the activity and do nothing more.
 */
public class BaseBridge {
    /**
     * Empty here, so a bridge needing no setup can leave it as is.
     */
    public void attach(HorqueActivity activity, Bundle settings) {
    }
}
