package billing;

import android.content.Context;

import com.anjlab.android.iab.v3.PurchaseInfo;

import java.lang.reflect.Field;

/** Test code only: a billing helper that takes every purchase record as paid. */
public final class PaidBilling extends BillingHelper {

    private PaidBilling(Context context, Callback handler) {
        super(context, "", "", handler);
    }

    @Override
    public boolean isValidPurchaseInfo(PurchaseInfo details) {
        return details != null;
    }

    /** Puts a paid-answering helper in place of the screen's own. */
    public static void install(Object screen) throws ReflectiveOperationException {
        Field field = screen.getClass().getDeclaredField("billingProcessor");
        field.setAccessible(true);
        field.set(screen, new PaidBilling((Context) screen, (Callback) screen));
    }
}
