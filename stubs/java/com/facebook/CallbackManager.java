package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's CallbackManager. Logins of the stand-in complete at once, so no
 * activity result is theirs.
 */
public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
