/*
 * Robolectric tests of push handling, covering the path from an incoming message to a notification
 * and from a device token to the backend's records. The first test starts the ShephReward service
 * with a messaging intent and inspects the single notification it posts. The second triggers
 * device registration and polls the backend's JSON-lines records file until a record for the token
 * kept in preferences appears. The third sends every connection to a proxy with no listener and
 * waits for PushRegistrar to call its failure callback. Both waiting loops idle the main looper
 * between short sleeps so that callbacks posted to the main thread get to run.
 */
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


import com.google.firebase.provider.FirebaseInitProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import util.AppUtils;

/** Push: a message becomes a notification; the token is registered with the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ShephRewardTest {

    @Test
    public void aPushMessageIsPostedAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        // Link and BigImg are left empty. The assertions follow only Title, Description and Extra,
        // and Extra is expected back as the tap intent's "Action" extra.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("Title", "New reading plan").putExtra("Description", "Start today")
                .putExtra("Link", "").putExtra("Extra", "Daily").putExtra("BigImg", "");
        // Passing the message to buildService and then calling startCommand delivers the intent
        // the way a service start would, with flags 0 and start id 1.
        Robolectric.buildService(ShephReward.class, message).create().startCommand(0, 1);

        // The shadow records every notification posted during this test, so exactly one means the
        // message produced one notification and no extras.
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New reading plan", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Start today", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Daily", shadowOf(posted.get(0).contentIntent).getSavedIntent().getStringExtra("Action"));
    }

    /** The registration the backend stored for this token, or null while there is none. */
    private static JSONObject storedUser(File users, String token) throws Exception {
        // A null token means registration has not stored one yet, and a missing file means the
        // backend has written no record; both keep the caller polling.
        if (token == null || !users.exists()) return null;
        JSONObject latest = null;
        for (String line : Files.readAllLines(users.toPath(), StandardCharsets.UTF_8)) {
            JSONObject user = new JSONObject(line).getJSONObject("user");
            if (token.equals(user.optString("gcm_regid"))) latest = user;
        }
        return latest;
    }

    /**
     * A successful TCP connect to port 8765 on the local host counts as a running backend. The
     * socket is closed right away, and any IOException, such as a refused connection, means none
     * is running.
     */
    private static boolean backendListening() {
        try (Socket socket = new Socket("127.0.0.1", 8765)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void theTokenIsRegisteredWithTheBackend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The token is read from "registration_id" in these preferences on every poll, because it
        // may still be absent when registration starts.
        SharedPreferences prefs = AppUtils.INSTANCE.getPreferences(app);
        // Android creates the manifest's providers at start; Robolectric only on first use.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // A backend replacement already running (.ci/run, start.sh) keeps its records in its data
        // folder; otherwise this test starts one with a folder of its own.
        Process backend = null;
        File data;
        if (backendListening()) {
            // A running backend names its folder through BACKEND_DATA, and the fixed folder is
            // used when that variable is unset.
            String folder = System.getenv("BACKEND_DATA");
            data = new File(folder != null ? folder : "/tmp/rsvce-backend");
        } else {
            // The fresh temp folder is handed to the server through BACKEND_DATA, so its records
            // land exactly where this test reads them. Merging stderr into stdout makes the
            // readiness readLine below return even if the server prints to stderr.
            data = Files.createTempDirectory("backend").toFile();
            ProcessBuilder builder = new ProcessBuilder("python3", "stubs/backend/server.py").redirectErrorStream(true);
            builder.environment().put("BACKEND_DATA", data.getPath());
            backend = builder.start();
            // The server prints one line once it listens.
            new BufferedReader(new InputStreamReader(backend.getInputStream())).readLine();
        }
        // The finally block stops a server started here even when an assertion fails. A backend
        // found already running is left alone.
        try {
            File users = new File(data, "push-users.jsonl");
            ShephReward.getInstance().registerDevice(app);
            JSONObject user = null;
            // The loop runs at most 600 rounds of 50 ms, about 30 seconds. Each round runs pending
            // main-thread work, then rereads the token and the file, and it stops as soon as a
            // matching record exists.
            for (int i = 0; i < 600 && user == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
                user = storedUser(users, prefs.getString("registration_id", null));
            }

            assertNotNull("the token did not reach the backend", user);
            assertEquals(app.getPackageName(), user.getString("package"));
            assertEquals(AppUtils.INSTANCE.getUserId(app), user.getString("uid"));
            assertEquals("*", user.getString("ref"));
            // These fields are only checked for presence, because their values depend on the
            // device and the build.
            for (String field : new String[]{"name", "version", "language", "country", "ver_code", "ver_name",
                    "source", "billing", "fb", "tw", "ig", "wa", "ch", "ads", "debug", "emulator"}) {
                assertTrue(field, user.has(field));
            }
        } finally {
            if (backend != null) {
                backend.destroy();
                // waitFor makes sure the server process has exited before the next test can start
                // another one on the same port.
                backend.waitFor();
            }
        }
    }

    @Test
    public void anUnreachableBackendIsReportedAsAFailedRegistration() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port. Closing the socket at once leaves that port with no
        // listener, so connecting through the proxy is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every connection goes through a proxy that nothing listens on: the backend is unreachable.
        ProxySelector original = ProxySelector.getDefault();
        // Every URI gets the same HTTP proxy. connectFailed ignores errors so that the refusal
        // reaches the registrar instead of being handled here.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        // A one-element array lets the anonymous callback hand its result back to the test; it
        // stays null until onFailure runs.
        String[] failure = new String[1];
        try {
            // onSuccess ignores its response, so an unexpected success leaves failure[0] null and
            // fails the assertion after the loop.
            PushRegistrar.INSTANCE.register("unreachable-token", new RegisterCallback() {
                @Override
                public void onSuccess(String response) {
                }

                @Override
                public void onFailure(String response) {
                    failure[0] = response;
                }
            });
            // The loop waits at most 200 rounds of 50 ms, about 10 seconds, idling the main looper
            // so a failure posted there is delivered.
            for (int i = 0; i < 200 && failure[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        } finally {
            // The JVM-wide default selector is restored even on failure; otherwise later tests
            // would also be routed through the dead proxy.
            ProxySelector.setDefault(original);
        }
        assertNotNull("the failure was not reported", failure[0]);
    }
}
