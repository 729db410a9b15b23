/*
 * Handles Firebase Cloud Messaging traffic. Each incoming data message is turned into a
 * notification through NotificationHelper. registerDevice fetches the current FCM token, saves it
 * with the app version in preferences and passes it to PushRegistrar. The server registration's
 * outcome is logged as a "Register FCM" analytics event, and either outcome cancels the
 * registrar's pending requests. onNewToken only defers to the superclass, so a changed token
 * reaches the server only when registerDevice runs again.
 */
package revised.standard.version.catholic.edition.prudencbringi;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import util.AppUtils;
import util.Analytics;

import app.notify.NotificationHelper;

public class ShephReward extends FirebaseMessagingService {
    private final AppUtils appInfo = AppUtils.INSTANCE;
    private final Analytics eventLogger = Analytics.INSTANCE;
    private static ShephReward instance;

    /**
     * Builds one shared instance on the first call with new and returns that same object on later
     * calls.
     */
    public static ShephReward getInstance() {
        if (instance == null) {
            instance = new ShephReward();
        }
        return instance;
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Each of the five data keys falls back to an empty string when it is absent, so
        // handleNotification never receives null for them. The keys are matched case-sensitively.
        String title = (remoteMessage.getData().get("Title") !=null)?remoteMessage.getData().get("Title"):"";
        String description = (remoteMessage.getData().get("Description") !=null)?remoteMessage.getData().get("Description"):"";
        String link = (remoteMessage.getData().get("Link") !=null)?remoteMessage.getData().get("Link"):"";
        String extra = (remoteMessage.getData().get("Extra") !=null)?remoteMessage.getData().get("Extra"):"";
        String bigImg = (remoteMessage.getData().get("BigImg") !=null)?remoteMessage.getData().get("BigImg"):"";
        NotificationHelper.INSTANCE.handleNotification(this, title, description, link, extra, bigImg);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    public void registerDevice(final Context context) {
        final SharedPreferences prefs = appInfo.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed token fetch is logged and ends the flow here, with nothing
                        // saved and nothing sent.
                        if (!task.isSuccessful()) {
                            // requireNonNull throws NullPointerException if task.getException() is null here.
                            eventLogger.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }
                        final String token = task.getResult();
                        final int appVersion = appInfo.getAppVersion(context);
                        // The token and app version are stored before the server call, so they
                        // stay saved even if the registration fails. apply writes them
                        // asynchronously.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();
                        // Both outcomes call cancelPending, which stops the shared queue.
                        // PushRegistrar.register restarts it on its next use.
                        PushRegistrar.INSTANCE.register(token, new RegisterCallback() {
                            @Override
                            public void onSuccess(String response) {
                                eventLogger.logEvent(context, "Register FCM", "Ok", "Fine");
                                PushRegistrar.INSTANCE.cancelPending();
                            }

                            @Override
                            public void onFailure(String response) {
                                eventLogger.logEvent(context, "Register FCM", "Fail", response);
                                PushRegistrar.INSTANCE.cancelPending();
                            }
                        });
                    }
                });
    }


}
