package com.facebook.share.model;

import android.net.Uri;

/** Stand-in for the Facebook SDK's ShareLinkContent: a link share, which it describes as text. */
public final class ShareLinkContent {
    private final String description;

    private ShareLinkContent(String description) {
        this.description = description;
    }

    /**
     * Returns the built text, where the SDK's class keeps Object's default toString.
     */
    @Override
    public String toString() {
        return description;
    }

    public static class Builder {
        private String title;
        private String description;
        private Uri url;

        public Builder setContentTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setContentUrl(Uri url) {
            this.url = url;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent("title=" + title + "\ndescription=" + description + "\nurl=" + url);
        }
    }
}
