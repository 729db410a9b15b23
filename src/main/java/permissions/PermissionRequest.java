/*
 * Immutable description of one runtime-permission request. Builder takes the host and the
 * permissions, collects the optional rationale texts and theme, and build() fills in defaults: an
 * empty rationale, and the platform's OK and Cancel labels when a context can be reached. The
 * permissions array is cloned into the request and cloned again on every getPerms call, so neither
 * the caller's varargs array nor a returned copy can change it. Exactly one of activity and
 * fragment is set, and getContext and PermissionHelper branch on which one.
 */
package permissions;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

/**
 * One runtime-permission request: the host that asks (an Activity or a Fragment), the request
 * code the result comes back with, the permissions, and the texts and theme of the rationale
 * dialog. Made through {@link Builder}; run through {@link PermissionHelper#runPermissionRequest}.
 */
public final class PermissionRequest {

    /**
     * This is set only by the Activity constructor, which leaves fragment null; the Fragment
     * constructor does the reverse.
     */
    private final Activity activity;
    private final Fragment fragment;
    private final int requestCode;
    private final String[] perms;
    private final String rationale;
    private final String positiveButtonText;
    private final String negativeButtonText;
    private final int theme;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.fragment = builder.fragment;
        this.requestCode = builder.requestCode;
        this.perms = builder.perms.clone();
        this.rationale = builder.rationale;
        this.positiveButtonText = builder.positiveButtonText;
        this.negativeButtonText = builder.negativeButtonText;
        this.theme = builder.theme;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /** The context the rationale dialog is shown in. */
    public Context getContext() {
        // For a fragment host, requireContext throws IllegalStateException when the fragment is
        // not attached.
        return activity != null ? activity : fragment.requireContext();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPerms() {
        // A fresh copy on every call, so callers may change what they get back.
        return perms.clone();
    }

    public String getRationale() {
        return rationale;
    }

    public String getPositiveButtonText() {
        return positiveButtonText;
    }

    public String getNegativeButtonText() {
        return negativeButtonText;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    public String toString() {
        // Shows only the code and permissions; the dialog texts and theme are left out.
        return "PermissionRequest{code=" + requestCode + ", perms=" + Arrays.toString(perms) + "}";
    }

    public static final class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final int requestCode;
        private final String[] perms;
        private String rationale;
        private String positiveButtonText;
        private String negativeButtonText;
        private int theme;

        /**
         * A null activity leaves both hosts null, and build() then throws NullPointerException on
         * fragment.getContext().
         */
        public Builder(Activity activity, int requestCode, String... perms) {
            this.activity = activity;
            this.fragment = null;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        public Builder(Fragment fragment, int requestCode, String... perms) {
            this.activity = null;
            this.fragment = fragment;
            this.requestCode = requestCode;
            this.perms = perms;
        }

        /**
         * A null rationale becomes "" at build time.
         */
        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setPositiveButtonText(String text) {
            this.positiveButtonText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            this.negativeButtonText = text;
            return this;
        }

        /** Theme of the rationale dialog; 0 keeps the host's dialog theme. */
        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        /**
         * Only fields still null are filled, so texts set explicitly are kept. For a fragment that
         * is not attached yet, getContext() returns null and both button texts stay null.
         */
        public PermissionRequest build() {
            Context context = activity != null ? activity : fragment.getContext();
            if (rationale == null) {
                rationale = "";
            }
            // For example, Builder(fragment, 25, perm).build() on an attached fragment gives an
            // empty rationale and the device-language labels for android.R.string.ok and
            // android.R.string.cancel.
            if (positiveButtonText == null && context != null) {
                positiveButtonText = context.getString(android.R.string.ok);
            }
            if (negativeButtonText == null && context != null) {
                negativeButtonText = context.getString(android.R.string.cancel);
            }
            return new PermissionRequest(this);
        }
    }
}
