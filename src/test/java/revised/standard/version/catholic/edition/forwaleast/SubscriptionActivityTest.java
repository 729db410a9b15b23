/*
 * Robolectric tests that open SubscriptionActivity after seeding shared preferences, idling the
 * main looper before any view is read. They check the buy button against "canbuy" and
 * "isPurchased", what an unpaid answer leaves behind, that onProductPurchased stores a purchase
 * only once PaidBilling is installed, and the store link's intent. The stored record is Base64
 * text without line wraps of fields joined by "|", which the purchase test splits and checks by
 * position.
 */
package revised.standard.version.catholic.edition.forwaleast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Base64;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import com.anjlab.android.iab.v3.PurchaseInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import billing.PaidBilling;
import revised.standard.version.catholic.edition.R;
import util.AppUtils;

/** The subscription screen: buying is offered only when allowed, and only a valid purchase unlocks. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    private Application app;
    /**
     * Values written here persist across the open() calls inside one test, so each step builds on
     * the one before.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = AppUtils.INSTANCE.getPreferences(app);
    }

    private SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Idling after setup lets work posted during creation settle before the button state is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void buyIsEnabledOnlyWhenTheConfigAllowsItAndNothingIsBought() {
        // Without "canbuy" the button is off; "canbuy" 1 turns it on; isPurchased true turns it
        // off again though "canbuy" is still 1.
        assertFalse(((Button) open().findViewById(R.id.buy)).isEnabled());
        prefs.edit().putInt("canbuy", 1).apply();
        assertTrue(((Button) open().findViewById(R.id.buy)).isEnabled());
        prefs.edit().putBoolean("isPurchased", true).apply();
        assertFalse(((Button) open().findViewById(R.id.buy)).isEnabled());
    }

    @Test
    public void aTapAnsweredUnpaidStoresNothing() {
        prefs.edit().putInt("canbuy", 1).apply();
        // The click is expected to be answered as unpaid, shown by the wrestedBranc toast, leaving
        // purchaseInfo and isPurchased unwritten.
        open().findViewById(R.id.buy).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.wrestedBranc), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("purchaseInfo", null));
        assertFalse(prefs.getBoolean("isPurchased", false));
    }

    @Test
    public void aPurchaseTheBillingAcceptsIsStoredEncoded() throws Exception {
        prefs.edit().putInt("canbuy", 1).apply();
        SubscriptionActivity activity = open();
        // The record carries the product id from nswaddliXayuo, order GPA.1, time 1700000000000,
        // token "tok" and signature "sig", each checked in the stored fields below.
        PurchaseInfo details = new PurchaseInfo("{\"orderId\":\"GPA.1\",\"productId\":\"" + app.getString(R.string.nswaddliXayuo)
                + "\",\"purchaseTime\":1700000000000,\"purchaseState\":0,\"purchaseToken\":\"tok\",\"autoRenewing\":true}", "sig");
        // Before PaidBilling.install the same record is not accepted and nothing is stored.
        activity.onProductPurchased(app.getString(R.string.nswaddliXayuo), details);
        assertNull("an unaccepted record unlocks nothing", prefs.getString("purchaseInfo", null));

        PaidBilling.install(activity);
        activity.onProductPurchased(app.getString(R.string.nswaddliXayuo), details);

        assertTrue(prefs.getBoolean("isPurchased", false));
        // The stored value is decoded as Base64 NO_WRAP and read as UTF-8 before splitting on "|".
        String record = new String(Base64.decode(prefs.getString("purchaseInfo", ""), Base64.NO_WRAP), StandardCharsets.UTF_8);
        String[] fields = record.split("\\|");
        // Field 0 is the user id, 1 the product, 2 the order, 4 the time, 5 the signature, 6 the
        // token and 8 the value "1"; fields 3 and 7 are not checked.
        assertEquals(AppUtils.INSTANCE.getUserId(app), fields[0]);
        assertEquals(app.getString(R.string.nswaddliXayuo), fields[1]);
        assertEquals("GPA.1", fields[2]);
        assertEquals("1700000000000", fields[4]);
        assertEquals("sig", fields[5]);
        assertEquals("tok", fields[6]);
        assertEquals("1", fields[8]);
        assertTrue("the restart dialog is offered", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void manageLinkOpensTheStoresSubscriptionPage() {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.mtarshisAveng).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The view intent's data must name the product as a sku= parameter.
        assertTrue(page.getDataString().contains("sku=" + app.getString(R.string.nswaddliXayuo)));
    }
}
