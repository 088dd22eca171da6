package com.ironsource.mediationsdk.d;

import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.l;

/**
 * Stand-in for the IronSource SDK's rewarded video listener: availability changed, opened, closed,
 * started, ended, rewarded, show failed and clicked.
 */
public interface t {
    void b_(boolean available);

    void d();

    void e();

    void f();

    void g();

    void a(l placement);

    void a_(b error);

    void b(l placement);
}
