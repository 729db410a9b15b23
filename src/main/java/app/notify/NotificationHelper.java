/*
 * Turns a push message into a high-priority notification. handleNotification picks the tap target
 * (the link, or else the splash screen with an "Action" extra) and wraps it in a one-shot
 * PendingIntent. When loadImage returns a bitmap it uses a big-picture style, otherwise a big-text
 * style. On Android O and later the channel is created just before posting. The image download
 * runs on the calling thread and can block for up to both 10 s timeouts.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.splash.SplashActivity;

/**
 * Posts a push message as a notification. A tap opens the message's link, or, without a link,
 * the launcher with the message's extra as its action. A big image is shown when one loads.
 */
public enum NotificationHelper {
    INSTANCE;

    public void handleNotification(Context context, String title, String description, String link, String extra, String bigImg) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager, nothing is posted.
        if (manager == null) return;
        String channelId = context.getPackageName() + ".push";

        Intent intent;
        // An empty string means the field is absent; a null link, extra, title or bigImg throws
        // NullPointerException on equals.
        if (!link.equals("")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            intent = new Intent(context, SplashActivity.class);
            if (!extra.equals("")) intent.putExtra("Action", extra);
        }
        // The tap may start an activity from outside any task, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_ONE_SHOT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
        // Using the current time cut down to an int as the request code gives each notification
        // its own PendingIntent, so a later push does not replace an earlier one's target.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title.equals("") ? context.getString(R.string.app_name) : title)
                .setContentText(description)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // An empty address skips the download entirely.
        Bitmap picture = bigImg.equals("") ? null : loadImage(bigImg);
        if (picture != null) {
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(description));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(description));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this again for an existing channel does not change its importance, so the
            // channel keeps the importance it was first created with.
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getPackageName() + ".push", NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = builder.build();
        // The time-based id makes each push a new notification rather than an update of the last
        // one; two posts in the same millisecond share an id.
        manager.notify((int) System.currentTimeMillis(), notification);
    }

    /**
     * Fetches the image at the given address; null when it cannot be read.
     */
    private Bitmap loadImage(String address) {
        // Any failure ends in null and the text style is used: a bad URL, a timeout, an error
        // status or a network call on the main thread. decodeStream also returns null for data
        // that is not an image.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                // Runs after the stream is closed, on success and on failure alike.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
