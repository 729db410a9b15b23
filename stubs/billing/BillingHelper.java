// Stand-in for the app's billing helper (over anjlab in-app billing): always answers unpaid; no purchase can be made.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.PurchaseInfo;


public class BillingHelper {

    public interface Callback {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final Context context;
    private final String licenseKey;
    private final String merchantId;
    private Callback handler;
    private boolean initialized;

    public BillingHelper(Context context, String licenseKey, String merchantId, Callback handler) {
        this.context = context;
        this.licenseKey = licenseKey;
        this.merchantId = merchantId;
        this.handler = handler;
    }

    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    /** Ready at once; the handler hears onBillingInitialized on the main Looper. */
    public void initialize() {
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized && handler != null) {
                handler.onBillingInitialized();
            }
        });
    }

    public void release() {
        initialized = false;
        handler = null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSubscriptionSupported() {
        return true;
    }

    /** No store here: nothing is bought and the handler hears a billing error. */
    public boolean subscribe(Activity activity, String productId) {
        if (handler != null) {
            handler.onBillingError(Constants.BILLING_ERROR_OTHER_ERROR,
                    new IllegalStateException("No billing service: " + productId
                            + " cannot be bought"));
        }
        return false;
    }

    /** No purchase record passes: there is no store whose signature could be checked. */
    public boolean isValidPurchaseInfo(PurchaseInfo details) {
        return false;
    }
}
