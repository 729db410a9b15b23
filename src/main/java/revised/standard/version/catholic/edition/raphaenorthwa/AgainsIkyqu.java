/*
 * Broadcast receiver that branches on the intent's action string. Action "1", when the isUpgraded
 * flag is set, reads the daily verse from BibleDatabase, saves it in preferences and posts a
 * custom-layout notification that opens SplashActivity, with a settings action that opens
 * CalledSacrifi. Action "2" initializes AppUtils and refreshes it when needed. Action "3" posts a
 * reminder to resume the last book and chapter read and refreshes when needed. Only actions "1"
 * and "2" go on to updateNotifications, and only while notifications are enabled. Every other
 * action, including "1" without the flag, returns after the shared setup.
 */
package revised.standard.version.catholic.edition.raphaenorthwa;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;

import util.AppUtils;
import util.BibleDatabase;

import revised.standard.version.catholic.edition.R;
import revised.standard.version.catholic.edition.RebekahEverlas;
import revised.standard.version.catholic.edition.fastedoverto.CalledSacrifi;
import revised.standard.version.catholic.edition.splash.SplashActivity;

public class AgainsIkyqu extends BroadcastReceiver {
    /**
     * Read from a string resource on each broadcast. The channel id and the notification id are
     * cut from it, with different slices for each action.
     */
    public String baseKey;
    public String channelId;
    public String notificationId;
    /**
     * Expanded daily-verse layout. It is assigned only in the action "1" branch on API 21 and
     * above, so it stays null otherwise.
     */
    private RemoteViews bigView;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A null or empty action does nothing at all.
        if (action != null && !action.equals("")) {
            baseKey = context.getResources().getString(R.string.xcfrmyRestitu);
            AppUtils appInfo = AppUtils.INSTANCE;
            SharedPreferences prefs = appInfo.getPreferences(context);
            // Any nonzero stored int counts as true. The value is passed to updateNotifications at
            // the end.
            boolean isRemember = (prefs.getInt("isRemember", 0) != 0);
            BibleDatabase database = BibleDatabase.getInstance(context);
            database.open();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The background bitmap is loaded once and reused in both verse layouts, and its id is
            // also written into the dailyVerse preference.
            int imgId = appInfo.getBgId(context);
            Bitmap preview = appInfo.loadBitmap(appInfo.getBgResource(context, imgId));

            // Layout selection runs in order with the later check winning: the default for old
            // APIs, a replacement on API 21 and above, and another on API 31 and above, where the
            // small icon also changes.
            int layoutId = R.layout.tidin_multi;
            int smallIcon = R.drawable.ic_launcher;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                layoutId = R.layout.jeroboa_jesus;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                layoutId = R.layout.jerusal_ikawj;
                smallIcon = R.drawable.displea_offende;
            }
            // Target of the settings action in the action "1" branch. NO_HISTORY keeps that
            // activity off the back stack once the user leaves it.
            Intent notificationIntent = new Intent(context, CalledSacrifi.class);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            boolean beenUpgraded = prefs.getBoolean("isUpgraded", false);

            // AppUtils is initialized with the application context only when it is not already
            // initialized.
            if (!appInfo.isInitialized(context))
                appInfo.initialize(RebekahEverlas.getAppContext());
            // Action "1" without the isUpgraded flag fails the remaining tests and reaches the
            // final else, which returns.
            if (action.equals("1") && beenUpgraded) {
                // channel id and notification id are cut from the same resource string
                channelId = baseKey.substring(0, 4);
                // The substrings need baseKey to be at least 6 characters long, and the id slice
                // must be digits, because it goes through Integer.parseInt before notify.
                // Otherwise an exception ends onReceive. The two slices share characters 2 and 3.
                notificationId = baseKey.substring(2, 6);
                // Placeholders. Each one is overwritten when a verse row is returned.
                int b_id = 1;
                int v_number = 1;
                int c_number = 1;
                int c_quant = 1;
                String v_text = "";
                String b_name = "";
                ArrayList<String> dailyVerse = database.getDailyVerse();
                // Row layout as read here: 0 verse number, 1 book id, 2 chapter, 3 book name, 4
                // text. An empty result skips the notification but still reaches the areNotificationsEnabled
                // check.
                if (dailyVerse.size() > 0) {
                    v_text = dailyVerse.get(4);
                    b_name = dailyVerse.get(3);
                    // parseInt throws NumberFormatException if a column is not an integer string.
                    b_id = Integer.parseInt(dailyVerse.get(1));
                    v_number = Integer.parseInt(dailyVerse.get(0));
                    c_number = Integer.parseInt(dailyVerse.get(2));
                    c_quant = database.getChapterCount(b_id);
                    String book_abbr = database.getBookAbbrev(b_id);
                    // With book name Genesis, chapter 1, verse 3 and text Let there be light, this
                    // produces Genesis 1:3 "Let there be light".
                    String notificationText = b_name + " " + c_number + ":" + v_number + " \"" + v_text + "\"";
                    // Eight pipe-separated fields: book id, abbreviation, chapter, verse,
                    // background id, chapter count, book name, verse text. The rememberVerse
                    // string in action "3" uses the same order.
                    prefs.edit().putString("dailyVerse", b_id + "|" + book_abbr + "|" + c_number + "|" + v_number + "|" + imgId + "|" + c_quant + "|" + b_name + "|" + v_text).apply();

                    Intent intentVerse = new Intent(context, SplashActivity.class);
                    intentVerse.putExtra("Action", "Daily");
                    intentVerse.putExtra("ChapQuant", c_quant);
                    intentVerse.putExtra("v_text", v_text);
                    intentVerse.putExtra("b_name", b_name);
                    intentVerse.putExtra("v_number", v_number);
                    intentVerse.putExtra("c_number", c_number);
                    intentVerse.putExtra("b_id", b_id);
                    intentVerse.putExtra("imgBg", imgId);
                    intentVerse.putExtra("lgyjdiHolin", "Daily");

                    // A distinct action for each post keeps Intent.filterEquals from matching an
                    // earlier verse intent, so the PendingIntent carries this verse's extras.
                    intentVerse.setAction(Long.toString(System.currentTimeMillis()));
                    notificationIntent.putExtra("Daily", 1);
                    PendingIntent contentIntent1;
                    // API 31 and above require a mutability flag, so FLAG_IMMUTABLE is added
                    // there. FLAG_ONE_SHOT lets each PendingIntent fire once. The request code is
                    // the current time in milliseconds cut to an int.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent1 = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentVerse, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                    } else {
                        contentIntent1 = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentVerse, PendingIntent.FLAG_ONE_SHOT);
                    }

                    PendingIntent contentIntent;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                    } else {
                        contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        bigView = new RemoteViews(context.getPackageName(), R.layout.shekels_valian);
                        bigView.setTextViewText(R.id.adispeAmori, "\"" + v_text + "\"");
                        bigView.setTextViewText(R.id.nremnanUnderst, b_name + " " + c_number + ":" + v_number);
                        bigView.setImageViewBitmap(R.id.qsprinElisha, preview);
                    }

                    RemoteViews smallView = new RemoteViews(context.getPackageName(), layoutId);

                    // The collapsed view adds a (+) marker after the quoted verse, while the
                    // expanded view shows the verse without it.
                    smallView.setTextViewText(R.id.adispeAmori, "\"" + v_text + "\" (+)");
                    smallView.setTextViewText(R.id.nremnanUnderst, b_name + " " + c_number + ":" + v_number);
                    smallView.setImageViewBitmap(R.id.qsprinElisha, preview);
                    NotificationCompat.Builder mBuilder =
                            new NotificationCompat.Builder(context, channelId)
                                    .setSmallIcon(smallIcon)
                                    .setContentTitle(context.getResources().getString(R.string.rvijhyWarne))
                                    .setContentText(notificationText)
                                    .setAutoCancel(true)
                                    .setContent(smallView)
                                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                                    .setSound(soundUri);
                    // API 24 and above receive the expanded layout through the builder. Older
                    // versions get it on the built Notification below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) mBuilder.setCustomBigContentView(bigView);
                    mBuilder.setContentIntent(contentIntent1);
                    // The settings trampoline, for going from the daily verse to its settings.
                    mBuilder.addAction(0, context.getString(R.string.menu_settings), contentIntent);

                    // On API 26 and above the channel has to exist before posting, and it is named
                    // after the package. Creating a channel that already exists keeps its current
                    // importance and the user's settings.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                        if (mNotificationManager != null) {
                            mNotificationManager.createNotificationChannel(channel);
                        }
                        mBuilder.setChannelId(channelId);
                    }
                    Notification notification = mBuilder.build();
                    // Only API 22 and 23 reach this assignment, since it requires below 24 and
                    // above 21. On API 21 bigView is built but not attached.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) notification.bigContentView = bigView;
                    if (mNotificationManager != null) {
                        // Posting under the same id replaces an earlier daily-verse notification
                        // instead of adding a second one.
                        mNotificationManager.notify(Integer.parseInt(notificationId), notification);
                    }
                }
                // The verse notification is already posted whatever this check returns. The check
                // only decides whether updateNotifications runs at the end.
                if (!appInfo.areNotificationsEnabled(context)) return;
            } else if (action.equals("2")) {
                // Action "2" calls initialize even when the check above has already done so.
                appInfo.initialize(RebekahEverlas.getAppContext());
                if (appInfo.shouldRefresh(context))
                    appInfo.refresh(context);
                if (!appInfo.areNotificationsEnabled(context)) return;
            } else if (action.equals("3")) {
                // With notifications disabled, action "3" posts nothing and skips the refresh.
                if (appInfo.areNotificationsEnabled(context)) {
                    // These slices differ from action "1": characters 1 to 4 form the channel and
                    // 3 to 6 the id. baseKey therefore needs at least 7 characters, and the id
                    // slice must parse as an int.
                    channelId = baseKey.substring(1, 5);
                    notificationId = baseKey.substring(3, 7);
                    // Above API 21 the icon starts as displea_offende and AppUtils may then supply
                    // another. If that call throws, the default stays.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        smallIcon = R.drawable.displea_offende;
                        try {
                            smallIcon = appInfo.getNotificationIcon();
                        } catch (Exception e) {
                            // keep the default icon
                        }
                    }
                    // 0 means no last book has been recorded, so the reminder is skipped.
                    int lastBook = prefs.getInt("lastBook",0);
                    if (lastBook != 0) {
                        String bookName = database.getBookName(lastBook);
                        if (bookName != null && !bookName.equals("")) {
                            // The last chapter is stored per book under "last" plus the book name.
                            // It must be integer text, because it is parsed for the intent extra.
                            String lastChapter = prefs.getString("last" + bookName, null);
                            if (lastChapter != null && !lastChapter.equals("")) {
                                // Uses the same eight-field order as dailyVerse, with the verse
                                // fixed at 1, the background id field left empty and the text set
                                // to a single space.
                                prefs.edit().putString("rememberVerse", lastBook + "|" + database.getBookAbbrev(lastBook) + "|" + lastChapter + "|1" + "||" + database.getChapterCount(lastBook) + "|" + bookName + "| ").apply();

                                Intent intentRemember = new Intent(context, SplashActivity.class);
                                intentRemember.putExtra("Action", "Remember");
                                intentRemember.putExtra("Book", lastBook);
                                intentRemember.putExtra("Chap", Integer.parseInt(lastChapter));
                                intentRemember.putExtra("ChapQuant", database.getChapterCount(lastBook));
                                intentRemember.putExtra("BookName", bookName);
                                intentRemember.putExtra("lgyjdiHolin", "Remember");

                                PendingIntent contentIntent;
                                int currentVersion = Build.VERSION.SDK_INT;
                                // Uses the same flag rule as action "1": FLAG_IMMUTABLE is added
                                // on API 31 and above, and each PendingIntent fires once.
                                if (currentVersion >= Build.VERSION_CODES.S) {
                                    contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentRemember, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT);
                                } else {
                                    contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intentRemember, PendingIntent.FLAG_ONE_SHOT);
                                }
                                // The title and the first text part come from string preferences
                                // that AppUtils looks up by key.
                                String notificationTitle = appInfo.getStringPref(context, "raddedTreas") + " " + appInfo.getStringPref(context, "msheloRobber");
                                String txtOne = appInfo.getStringPref(context, "iviesaStubbo");
                                String txtTwo = " " + bookName + " " + lastChapter;
                                String txtThree = ", " + context.getResources().getString(R.string.rvijhyWarne);

                                String notificationText = txtOne + txtTwo + txtThree;
                                Spannable sb = new SpannableString(notificationText);
                                // Bold runs from the end of txtOne to the end of the text,
                                // covering the book, the chapter and the trailing resource string.
                                // For example, with an 8-character txtOne, indices 0 to 7 stay
                                // plain and index 8 onward is bold.
                                sb.setSpan(new StyleSpan(Typeface.BOLD), txtOne.length(), notificationText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                                // A 0 from getNotificationIcon is not a usable drawable id, so the
                                // default is restored.
                                if (smallIcon == 0) smallIcon = R.drawable.displea_offende;
                                NotificationCompat.Builder mBuilder =
                                        new NotificationCompat.Builder(context, channelId)
                                                .setSmallIcon(smallIcon)
                                                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                                                .setContentTitle(notificationTitle)
                                                .setContentText(sb)
                                                .setAutoCancel(true)
                                                .setContentIntent(contentIntent)
                                                .setPriority(NotificationCompat.PRIORITY_HIGH)
                                                .setStyle(new NotificationCompat.BigTextStyle().bigText(sb))
                                                .setSound(soundUri);
                                // 26 is API O. The channel setup matches action "1", but with this
                                // action's channel id.
                                if (currentVersion >= 26) {
                                    @SuppressLint("WrongConstant") NotificationChannel channel = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);
                                    if (mNotificationManager != null)
                                        mNotificationManager.createNotificationChannel(channel);
                                    mBuilder.setChannelId(channelId);
                                }
                                Notification notification = mBuilder.build();
                                if (mNotificationManager != null)
                                    mNotificationManager.notify(Integer.parseInt(notificationId), notification);

                            }
                        }
                    }

                    // The refresh runs whether or not a reminder was posted, as long as
                    // notifications are enabled.
                    if (appInfo.shouldRefresh(context))
                        appInfo.refresh(context);
                }
                // Action "3" always returns here and never reaches updateNotifications.
                return;
            } else {
                return;
            }
            // Reached only by action "1" with the upgraded flag and by action "2", and in both
            // cases only while notifications are enabled.
            appInfo.updateNotifications(context, isRemember);
        }
    }
}
