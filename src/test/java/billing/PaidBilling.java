package billing;

import com.anjlab.android.iab.v3.PurchaseInfo;

/** Test code only: makes the billing stand-in accept one purchase record as valid. */
public final class PaidBilling {
    private PaidBilling() {
    }

    public static void accept(PurchaseInfo details) {
        BillingHelper.acceptForTests(details);
    }
}
