/*
 * Application subclass that sets up the shared database and settings holders when the process
 * starts.
 */
package com.server.auditor.ssh.client;

import android.app.Application;

import com.server.auditor.ssh.client.app.AppInstance;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppInstance.init(this);
    }
}
