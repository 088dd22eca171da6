package com.ironsource.mediationsdk.d;

import com.ironsource.mediationsdk.logger.b;

/**
 * Stand-in for the IronSource SDK's interstitial listener: ready, load failed, opened, closed,
 * show succeeded, show failed and clicked.
 */
public interface k {
    void h();

    void b_(b error);

    void i();

    void j();

    void k();

    void c(b error);

    void l();
}
