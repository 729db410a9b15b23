/*
 * Builds one intro page from the page id kept in its arguments: the id picks the title and text
 * from the two tables and decides what the action button does. Create it through newInstance,
 * since onCreateView reads "page" back with requireArguments, which throws when there are no
 * arguments. Pages 0 and 6 hide the button. Any other page wires it to askPermission, which either
 * runs a runtime permission request answered to this fragment or opens a settings screen and
 * records the visit in the shared preferences.
 */
package adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import permissions.PermissionHelper;
import util.AppUtils;

import revised.standard.version.catholic.edition.R;

/**
 * One intro page: 0 start, 1 location, 2 phone state, 3 overlay, 4 auto-start, 5 Xiaomi, 6 end.
 * A permission page's button asks for its permission.
 */
public class IntroPageFragment extends Fragment {

    /**
     * Both tables are indexed by page id, so each needs seven entries in page order; an id outside
     * 0..6 throws ArrayIndexOutOfBoundsException in onCreateView.
     */
    private static final int[] TITLES = {R.string.intro_title_start, R.string.intro_title_location,
            R.string.intro_title_state, R.string.intro_title_overlay, R.string.intro_title_autostart,
            R.string.intro_title_xiaomi, R.string.intro_title_end};
    private static final int[] TEXTS = {R.string.intro_text_start, R.string.intro_text_location,
            R.string.intro_text_state, R.string.intro_text_overlay, R.string.intro_text_autostart,
            R.string.intro_text_xiaomi, R.string.intro_text_end};

    /**
     * The auto-start and vendor pages write their visit flags into this helper's preferences.
     */
    private final AppUtils settings = AppUtils.INSTANCE;

    /**
     * Keeping the id in the arguments lets the system recreate the page with the same id, for
     * example after a rotation.
     */
    public static IntroPageFragment newInstance(int pageId) {
        IntroPageFragment fragment = new IntroPageFragment();
        Bundle args = new Bundle();
        args.putInt("page", pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Declared final so the click listener below can capture it.
        final int page = requireArguments().getInt("page");
        View view = inflater.inflate(R.layout.intro_page, container, false);
        ((TextView) view.findViewById(R.id.intro_title)).setText(TITLES[page]);
        ((TextView) view.findViewById(R.id.intro_text)).setText(TEXTS[page]);
        Button action = view.findViewById(R.id.intro_action);
        if (page == 0 || page == 6) {
            action.setVisibility(View.GONE);
        } else {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askPermission(page);
                }
            });
        }
        return view;
    }

    /**
     * Ids other than 1 to 5 fall through the switch and do nothing.
     */
    private void askPermission(int page) {
        Context context = requireContext();
        switch (page) {
            case 1:
                // The answer comes back to this fragment under request code 25; page 2 works the
                // same way with code 35.
                PermissionHelper.runPermissionRequest(settings.createPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                break;
            case 2:
                PermissionHelper.runPermissionRequest(settings.createPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                break;
            case 3:
                // The system screen reports back to the fragment with request code 45; below
                // Android M nothing opens.
                settings.requestOverlayPermission(context, this);
                break;
            case 4:
                // The vendor screens are tried in array order and only the first one that resolves
                // is started. When none resolves, nothing opens and the flag is not written.
                for (Intent intent : settings.settingsIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);
                        // This records that the screen was opened, not that the user allowed
                        // anything; checkChinesePermission reads it.
                        settings.getPreferences(context).edit().putInt("chinesePermission", 1).apply();
                        break;
                    }
                }
                break;
            case 5:
                Intent xiaomi = new Intent("miui.intent.action.APP_PERM_EDITOR");
                xiaomi.putExtra("extra_pkgname", context.getPackageName());
                // When no activity handles the vendor action, the app's own details screen in
                // system settings opens instead.
                if (context.getPackageManager().resolveActivity(xiaomi, 0) == null) {
                    xiaomi = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + context.getPackageName()));
                }
                startActivity(xiaomi);
                // Written whichever screen opened; checkXiaomiPermission reads it back.
                settings.getPreferences(context).edit().putBoolean("perm_xiaomi", true).apply();
                break;
        }
    }
}
