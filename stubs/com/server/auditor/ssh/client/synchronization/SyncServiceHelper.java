// Stand-in for the cloud sync service: a full sync turns the sync flag on and off and sends nothing.
package com.server.auditor.ssh.client.synchronization;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.server.auditor.ssh.client.app.AppSettings;

public class SyncServiceHelper {

    public void startFullSync() {
        MutableLiveData<Boolean> flag = AppSettings.getInstance().getSyncInProgress();
        new Handler(Looper.getMainLooper()).post(() -> {
            flag.setValue(true);
            flag.setValue(false);
        });
    }
}
