/*
 * Passes attach with a HorqueSKUActivity straight on to GameServicesBridge and adds no behavior of
 * its own.
 */
package com.privera.android.horque.integrations;

import com.privera.android.horque.HorqueSKUActivity;

public class SkuHandler extends GameServicesBridge {
    public SkuHandler() {
        super();
    }

    @Override
    public void attach(HorqueSKUActivity activity) {
        super.attach(activity);
    }
}
