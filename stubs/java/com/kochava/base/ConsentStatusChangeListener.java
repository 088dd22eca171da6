package com.kochava.base;

/** Stand-in for Kochava's consent listener: told when the tracker's consent status changes. */
public interface ConsentStatusChangeListener {
    void onConsentStatusChange();
}
