/*
 * Tests PermissionHelper in two ways. First, its static result handler is fed arrays directly
 * together with a callbacks object that records each answer as text. Second, runPermissionRequest
 * runs on a live Host activity whose rationale flag is forced true, and the test watches the
 * rationale dialog, the system request and the callbacks that reach the Host.
 */
package permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /**
     * Each callback appends one line of the form "granted|denied <code> <perms>", so the order and
     * content of the answers can be checked with one equals.
     */
    private final List<String> calls = new ArrayList<>();

    private final PermissionHelper.PermissionCallbacks callbacks = new PermissionHelper.PermissionCallbacks() {
        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            calls.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            calls.add("denied " + requestCode + " " + perms);
        }
    };

    @Test
    public void resultsAreSplitIntoGrantedAndDenied() {
        // The permission and result arrays run in parallel: a and c are granted and b is denied.
        // The plain Object takes the host's place, while the callbacks object receives the
        // answers.
        PermissionHelper.onRequestPermissionsResult(25, new String[]{"a", "b", "c"},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED},
                new Object(), callbacks);
        // Granted permissions arrive first in one call and denied ones in a second, each with
        // request code 25.
        assertEquals(List.of("granted 25 [a, c]", "denied 25 [b]"), calls);
    }

    /**
     * Public and static so Robolectric can build it as an activity; because the request is built
     * on it, it receives the callbacks.
     */
    public static class Host extends AppCompatActivity implements PermissionHelper.PermissionCallbacks {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onPermissionsGranted(int requestCode, List<String> perms) {
            answers.add("granted " + requestCode + " " + perms);
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {
            answers.add("denied " + requestCode + " " + perms);
        }
    }

    @Test
    public void theRationaleComesFirstWhenTheSystemWantsIt() {
        Host activity = Robolectric.buildActivity(Host.class).setup().get();
        // With the rationale flag set, runPermissionRequest shows the rationale dialog before any
        // system request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        PermissionRequest request = new PermissionRequest.Builder(activity, 35, Manifest.permission.READ_PHONE_STATE)
                .setRationale("why").setPositiveButtonText("ok").setNegativeButtonText("no").build();

        PermissionHelper.runPermissionRequest(request);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // While the rationale is showing, no permission has been requested yet.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work queued by the click finish before the request is checked for code
        // 35.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(35, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Accepting the rationale only starts the system request, so no callback has fired yet.
        assertEquals(List.of(), activity.answers);

        // the rationale's negative button reports the permission denied to the host
        PermissionHelper.runPermissionRequest(request);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one denial for READ_PHONE_STATE reaches the Host, carrying code 35.
        assertEquals(List.of("denied 35 [" + Manifest.permission.READ_PHONE_STATE + "]"), activity.answers);
    }
}
