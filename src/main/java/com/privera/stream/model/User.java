/*
 * Serialized user identity carried in EventParams: three external account ids and an email
 * address. Each has a getter and a setter. All start null, and with Gson's default settings null
 * fields are left out of the JSON.
 */
package com.privera.stream.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("KochavaId")
    private String kochavaId = null;

    @SerializedName("GoogleId")
    private String googleId = null;

    @SerializedName("FacebookId")
    private String facebookId = null;

    @SerializedName("Email")
    private String email = null;

    public String getKochavaId() {
        return kochavaId;
    }

    public void setKochavaId(String kochavaId) {
        this.kochavaId = kochavaId;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
