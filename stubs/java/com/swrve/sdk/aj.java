package com.swrve.sdk;

import android.app.NotificationChannel;

/**
 * Stand-in for the Swrve SDK's push notification settings and their builder aj.a: small icon,
 * channel, the activity a tap opens, large icon and accent colour (resource ids; 0 = none).
 */
public class aj {
    final int icon;
    final NotificationChannel channel;
    Class<?> activity;
    int largeIcon;
    int color;

    aj(int icon, NotificationChannel channel) {
        this.icon = icon;
        this.channel = channel;
    }

    public static class a {
        private final aj settings;

        public a(int icon, int otherIcon, NotificationChannel channel) {
            settings = new aj(icon, channel);
        }

        public a a(Class<?> activity) {
            settings.activity = activity;
            return this;
        }

        public a a(int largeIcon) {
            settings.largeIcon = largeIcon;
            return this;
        }

        public a b(int color) {
            settings.color = color;
            return this;
        }

        public aj a() {
            return settings;
        }
    }
}
