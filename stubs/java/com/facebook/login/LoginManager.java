package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginManager: a login completes at once with FacebookAccount's
 * account (the new token holds the permissions asked for and those granted before), cancels when
 * there is none, or fails with the error a test set.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored: the callback is told at once, not through
        // onActivityResult as in the SDK.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookException error = FacebookAccount.nextLoginError;
        FacebookAccount.nextLoginError = null;
        if (error != null) {
            callback.onError(error);
        } else if (FacebookAccount.current == null) {
            callback.onCancel();
        } else {
            Set<String> granted = new HashSet<String>(permissions);
            AccessToken old = AccessToken.getCurrentAccessToken();
            if (old != null) {
                granted.addAll(old.getPermissions());
            }
            AccessToken.setCurrentAccessToken(new AccessToken(FacebookAccount.current, granted));
            callback.onSuccess(new LoginResult());
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
