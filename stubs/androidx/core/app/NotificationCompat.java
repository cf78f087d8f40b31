// Stand-in for androidx.core NotificationCompat: builds a real android.app.Notification through Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

public class NotificationCompat {
    public static final int PRIORITY_MAX = Notification.PRIORITY_MAX;

    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            // Uses the platform builder with a channel id, which exists only from API level 26;
            // the library's NotificationCompat.Builder also builds below that level.
            builder = new Notification.Builder(context, channelId);
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setContent(RemoteViews views) {
            builder.setContent(views);
            return this;
        }

        public Builder setCustomContentView(RemoteViews views) {
            builder.setCustomContentView(views);
            return this;
        }

        public Builder setCustomBigContentView(RemoteViews views) {
            builder.setCustomBigContentView(views);
            return this;
        }

        public Builder setCustomHeadsUpContentView(RemoteViews views) {
            builder.setCustomHeadsUpContentView(views);
            return this;
        }

        public Builder setStyle(Style style) {
            // A null style throws here, while the library's setStyle accepts null.
            builder.setStyle(style.style);
            return this;
        }

        public Builder setColorized(boolean colorize) {
            builder.setColorized(colorize);
            return this;
        }

        public Builder setColor(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification build() {
            return builder.build();
        }
    }

    public abstract static class Style {
        final Notification.Style style;

        Style(Notification.Style style) {
            this.style = style;
        }
    }

    public static class BigTextStyle extends Style {
        public BigTextStyle() {
            super(new Notification.BigTextStyle());
        }

        public BigTextStyle bigText(CharSequence text) {
            ((Notification.BigTextStyle) style).bigText(text);
            return this;
        }
    }

    public static class BigPictureStyle extends Style {
        public BigPictureStyle() {
            super(new Notification.BigPictureStyle());
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            ((Notification.BigPictureStyle) style).bigPicture(picture);
            return this;
        }

        public BigPictureStyle bigLargeIcon(Bitmap icon) {
            ((Notification.BigPictureStyle) style).bigLargeIcon(icon);
            return this;
        }
    }
}
