// Helper of the Play Core stand-in: the AppUpdateManager that always answers "no update available".
package com.google.android.play.core.appupdate;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.UpdateAvailability;

final class NoUpdateManager implements AppUpdateManager {
    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE));
    }

    /** No update is ever available, so no flow starts. */
    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo appUpdateInfo, int appUpdateType,
                                            Activity activity, int requestCode) {
        return false;
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
    }
}
