/*
 * On any broadcast whose action is non-null, initializes AppUtils, refreshes it when it reports a
 * refresh is due, and, if notifications are enabled, updates them using the stored isRemember
 * setting. The action's value is never examined, so every action leads to the same steps.
 */
package revised.standard.version.catholic.edition.raphaenorthwa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import util.AppUtils;

import revised.standard.version.catholic.edition.RebekahEverlas;

public class HusheFamishe extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent.getAction() != null) {
            AppUtils appInfo = AppUtils.INSTANCE;
            appInfo.initialize(RebekahEverlas.getAppContext());

            if (appInfo.shouldRefresh(context)) appInfo.refresh(context);
            if (appInfo.areNotificationsEnabled(context)) {
                SharedPreferences prefs = appInfo.getPreferences(context);
                // Any nonzero stored int counts as true.
                boolean isRemember = (prefs.getInt("isRemember", 0) != 0);
                appInfo.updateNotifications(context, isRemember);
            }
        }
    }
}
