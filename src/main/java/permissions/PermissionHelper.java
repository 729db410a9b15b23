package permissions;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: checks, requests (with a rationale dialog when the system says one should
 * be shown) and the dispatch of the system's answer to the caller's {@link PermissionCallbacks}.
 */
public final class PermissionHelper {

    /** Receives the outcome of a request, split into the granted and the denied permissions. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private PermissionHelper() {
    }

    /** True when every one of perms is granted to the app. */
    public static boolean hasPermission(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the request's permissions. When all are held already, the host's callbacks get
     * them as granted at once. When the system wants a rationale for one of them, the rationale
     * dialog (the request's texts and theme) comes first: its positive button asks the system, its
     * negative button reports them denied.
     */
    public static void runPermissionRequest(final PermissionRequest request) {
        final String[] perms = request.getPerms();
        if (hasPermission(request.getContext(), perms)) {
            int[] results = new int[perms.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = PackageManager.PERMISSION_GRANTED;
            }
            onRequestPermissionsResult(request.getRequestCode(), perms, results, host(request));
            return;
        }

        if (shouldShowRationale(request, perms)) {
            AlertDialog.Builder builder = request.getTheme() > 0
                    ? new AlertDialog.Builder(request.getContext(), request.getTheme())
                    : new AlertDialog.Builder(request.getContext());
            builder.setCancelable(false)
                    .setMessage(request.getRationale())
                    .setPositiveButton(request.getPositiveButtonText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            askSystem(request, perms);
                        }
                    })
                    .setNegativeButton(request.getNegativeButtonText(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int[] results = new int[perms.length];
                            for (int i = 0; i < results.length; i++) {
                                results[i] = PackageManager.PERMISSION_DENIED;
                            }
                            onRequestPermissionsResult(request.getRequestCode(), perms, results, host(request));
                        }
                    })
                    .show();
        } else {
            askSystem(request, perms);
        }
    }

    /**
     * Hands the system's answer to every receiver that implements {@link PermissionCallbacks}:
     * onPermissionsGranted with the granted ones (if any), then onPermissionsDenied with the
     * denied ones (if any).
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
                if (!granted.isEmpty()) {
                    callbacks.onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    callbacks.onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    private static Object host(PermissionRequest request) {
        return request.getActivity() != null ? request.getActivity() : request.getFragment();
    }

    private static boolean shouldShowRationale(PermissionRequest request, String[] perms) {
        for (String perm : perms) {
            boolean show;
            if (request.getActivity() != null) {
                show = ActivityCompat.shouldShowRequestPermissionRationale(request.getActivity(), perm);
            } else {
                show = request.getFragment().shouldShowRequestPermissionRationale(perm);
            }
            if (show) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static void askSystem(PermissionRequest request, String[] perms) {
        Activity activity = request.getActivity();
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, perms, request.getRequestCode());
        } else {
            Fragment fragment = request.getFragment();
            fragment.requestPermissions(perms, request.getRequestCode());
        }
    }
}
