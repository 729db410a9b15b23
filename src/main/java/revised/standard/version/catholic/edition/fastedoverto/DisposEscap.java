/*
 * Foreground service that posts a persistent notification whose custom RemoteViews toolbar has six
 * buttons. Each button sends an action string (Bible, Favorites, Notes, Daily, Random or Settings)
 * to the NothinFifty service, and tapping the notification body opens BrotheTwelfth. The
 * notification is built once per service instance, guarded by isForeground, from either onCreate
 * or onStartCommand. The service records in AppUtils whether the toolbar is running: it sets the
 * flag on start and clears it on destroy or when the task is removed. It also stops the
 * SearcheBecause service when it starts.
 */
package revised.standard.version.catholic.edition.fastedoverto;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import util.AppUtils;
import util.Analytics;

import revised.standard.version.catholic.edition.BrotheTwelfth;
import revised.standard.version.catholic.edition.R;

public class DisposEscap extends Service {

    public String channelId;
    private final AppUtils settings = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * Turns true only after startForeground succeeds, so a failed attempt is repeated on the next
     * onStartCommand.
     */
    private boolean isForeground;

    public DisposEscap() {
        isForeground = false;
    }

    private void startForegroundNotification(Context context) {
        if (!isForeground) {
            // Must be set before createChannel, which reads it.
            channelId = getPackageName() + ".toolbarService";
            createChannel();
            Intent activityIntent = new Intent(context, BrotheTwelfth.class);

            int version = Build.VERSION.SDK_INT;
            int layout;
            // Picks one of three toolbar layouts by API level: S and up, Lollipop up to S, and
            // anything older.
            if (version >= Build.VERSION_CODES.S) {
                layout = R.layout.distr_virgin;
            } else if (version >= Build.VERSION_CODES.LOLLIPOP) {
                layout = R.layout.persons_equip;
            } else {
                layout = R.layout.mothers_before;
            }

            RemoteViews notificationView = new RemoteViews(context.getPackageName(), layout);
            // All six buttons target the same service and differ only in action. NothinFifty reads
            // that action to choose a screen.
            Intent bibleIntent = new Intent(this, NothinFifty.class);
            Intent favoritesIntent = new Intent(this, NothinFifty.class);
            Intent notesIntent = new Intent(this, NothinFifty.class);
            Intent dailyIntent = new Intent(this, NothinFifty.class);
            Intent randomIntent = new Intent(this, NothinFifty.class);
            Intent settingsIntent = new Intent(this, NothinFifty.class);

            bibleIntent.setAction("Bible");
            favoritesIntent.setAction("Favorites");
            notesIntent.setAction("Notes");
            dailyIntent.setAction("Daily");
            randomIntent.setAction("Random");
            settingsIntent.setAction("Settings");

            int flag;
            // From Android S every PendingIntent must declare whether it is mutable, so
            // FLAG_MUTABLE is added there. FLAG_UPDATE_CURRENT refreshes the extras of an existing
            // matching PendingIntent.
            if (version >= Build.VERSION_CODES.S) {
                flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
            } else {
                flag = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Each button gets its own PendingIntent to the service, with request codes 0 to 5.
            notificationView.setOnClickPendingIntent(R.id.rlookingStiffn,
                    PendingIntent.getService(this, 0, bibleIntent, flag));
            notificationView.setOnClickPendingIntent(R.id.zpsdjTrickle,
                    PendingIntent.getService(this, 1, favoritesIntent, flag));
            notificationView.setOnClickPendingIntent(R.id.wdeborahNostr,
                    PendingIntent.getService(this, 2, notesIntent, flag));
            notificationView.setOnClickPendingIntent(R.id.uquietQrvne,
                    PendingIntent.getService(this, 3, dailyIntent, flag));
            notificationView.setOnClickPendingIntent(R.id.jtowarAkkub,
                    PendingIntent.getService(this, 4, randomIntent, flag));
            notificationView.setOnClickPendingIntent(R.id.fjehoadTrump,
                    PendingIntent.getService(this, 5, settingsIntent, flag));

            PendingIntent contentPendingIntent;
            // From S the content intent must carry a mutability flag. Below S no flags are passed.
            if (version >= Build.VERSION_CODES.S) {
                contentPendingIntent = PendingIntent.getActivity(context, 0, activityIntent,
                        PendingIntent.FLAG_MUTABLE);
            } else {
                contentPendingIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);
            }

            // setSound(null) keeps the notification silent where sound is set per notification.
            // From O, the low-importance channel also keeps it quiet.
            Notification notification = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(getResources().getString(R.string.rvijhyWarne))
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentIntent(contentPendingIntent)
                    .setSound(null)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContent(notificationView)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(getResources().getString(R.string.rvijhyWarne)))
                    .setContentIntent(contentPendingIntent)
                    .build();

            // Using the toolbar view as the expanded layout as well keeps the same buttons when
            // the notification is expanded.
            notification.bigContentView = notificationView;

            try {
                // If startForeground throws, the error is logged and isForeground stays false.
                startForeground(1, notification);
                isForeground = true;
            } catch (Exception e) {
                analytics.logEvent(context, "Tool service",
                        "User country", "Error: " + e);
            }

            // Runs whether or not startForeground succeeded, then stops the SearcheBecause
            // service.
            settings.setToolbarRunning(getApplicationContext(), true);
            stopService(new Intent(this, SearcheBecause.class));
        }
    }

    public void createChannel() {
        // Notification channels exist only from Android O. Below that, the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId,
                    getPackageName() + ".service", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        settings.setToolbarRunning(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(this);
        // A null intent means the system restarted the service after killing it. Returning
        // START_NOT_STICKY then avoids a further restart, while a normal start returns
        // START_STICKY.
        return intent == null ? START_NOT_STICKY : START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task clears both the toolbar-running and app-visible flags but does not
        // stop the service here.
        settings.setToolbarRunning(getApplicationContext(), false);
        settings.setAppVisible(getApplicationContext(), false);
    }
}
