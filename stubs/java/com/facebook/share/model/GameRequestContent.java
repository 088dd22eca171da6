package com.facebook.share.model;

/** Stand-in for the Facebook SDK's GameRequestContent: a game request, which it describes as text. */
public final class GameRequestContent {
    public enum Filters {
        APP_NON_USERS
    }

    private final String description;

    private GameRequestContent(String description) {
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
        private String message;
        private Filters filters;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent("title=" + title + "\nmessage=" + message + "\nfilters=" + filters);
        }
    }
}
