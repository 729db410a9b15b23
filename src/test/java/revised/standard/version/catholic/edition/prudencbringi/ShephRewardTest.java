package revised.standard.version.catholic.edition.prudencbringi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import util.AppUtils;

/** Push: a message becomes a notification; the token is registered with the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShephRewardTest {

    @Test
    public void aPushMessageIsPostedAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("Title", "New reading plan").putExtra("Description", "Start today")
                .putExtra("Link", "").putExtra("Extra", "Daily").putExtra("BigImg", "");
        Robolectric.buildService(ShephReward.class, message).create().startCommand(0, 1);

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New reading plan", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Start today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Daily", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("Action"));
    }

    /** Starts the backend replacement; while another run holds its port, waits for it (up to a minute). */
    private static Process startBackend(ProcessBuilder builder) throws Exception {
        for (int attempt = 0; ; attempt++) {
            Process backend = builder.start();
            String first = new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
            if (first != null && first.contains("listening")) return backend;
            backend.destroy();
            backend.waitFor();
            if (attempt == 60) throw new AssertionError("backend did not start: " + first);
            Thread.sleep(1000);
        }
    }

    @Test
    public void theTokenIsRegisteredWithTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File data = Files.createTempDirectory("backend").toFile();
        ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/server.py").redirectErrorStream(true);
        builder.environment().put("BACKEND_DATA", data.getPath());
        Process backend = startBackend(builder);
        try {
            File users = new File(data, "push-users.jsonl");

            ShephReward.getInstance().registerDevice(app);
            for (int i = 0; i < 600 && !users.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            assertTrue("nothing reached the backend", users.exists());
            JSONObject user = new JSONObject(Files.readAllLines(users.toPath(), StandardCharsets.UTF_8).get(0)).getJSONObject("user");
            SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
            assertNotNull(prefs.getString("registration_id", null));
            assertEquals(prefs.getString("registration_id", null), user.getString("gcm_regid"));
            assertEquals(app.getPackageName(), user.getString("package"));
            assertEquals(AppUtils.INSTANCE.getUserId(app), user.getString("uid"));
            assertEquals("*", user.getString("ref"));
            for (String field : new String[]{"name", "version", "language", "country", "ver_code", "ver_name",
                    "source", "billing", "fb", "tw", "ig", "wa", "ch", "ads", "debug", "emulator"}) {
                assertTrue(field, user.has(field));
            }
        } finally {
            backend.destroy();
            backend.waitFor();
        }
    }
}
