/*
 * Process-wide holder that owns one database helper and one sync service helper. Each getter
 * builds a fresh adapter over that shared helper, bound to a table name that must match a table
 * DbHelper creates. getInstance returns null until init has run, so every caller relies on the
 * Application having called init first.
 */
package com.server.auditor.ssh.client.app;

import android.content.Context;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DbHelper;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter;
import com.server.auditor.ssh.client.database.adapters.HostDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

/** Hands out the database adapters and the sync service. */
public class AppInstance {

    /**
     * Null until init; a later init swaps in a new instance, while adapters handed out earlier
     * keep the old helper.
     */
    private static AppInstance instance;

    /**
     * Shared by every adapter this instance returns, so they all read through one SQLiteOpenHelper
     * and its cached database.
     */
    private final DbHelper helper;
    private final SyncServiceHelper syncServiceHelper = new SyncServiceHelper();

    private AppInstance(Context context) {
        helper = new DbHelper(context);
    }

    /** Starts the app's data for this Application: a fresh instance and fresh settings. */
    public static void init(Context context) {
        // AppSettings.init is package-private, so this call is how code outside this package
        // starts the settings.
        AppSettings.init(context);
        instance = new AppInstance(context);
    }

    public static AppInstance getInstance() {
        return instance;
    }

    public SyncServiceHelper getSyncServiceHelper() {
        return syncServiceHelper;
    }

    /**
     * A new adapter per call; an adapter holds only the helper and table name, so building one is
     * cheap and callers need not cache it.
     */
    public SnippetDBAdapter getSnippetDBAdapter() {
        return new SnippetDBAdapter(helper);
    }

    public SnippetPackageDBAdapter getSnippetPackageDBAdapter() {
        return new SnippetPackageDBAdapter(helper);
    }

    public HostDBAdapter getHostDBAdapter() {
        return new HostDBAdapter(helper);
    }

    public GroupDBAdapter getGroupDBAdapter() {
        return new GroupDBAdapter(helper);
    }

    public DbAdapterAbstract<SnippetHostDBModel> getSnippetHostDBAdapter() {
        // Anonymous adapter over snippet_host that maps each cursor row to a SnippetHostDBModel;
        // it offers only the base class's generic reads, not typed lookups like the named
        // adapters.
        return new DbAdapterAbstract<SnippetHostDBModel>(helper, "snippet_host") {
            @Override
            protected SnippetHostDBModel fromCursor(Cursor c) {
                return new SnippetHostDBModel(c);
            }
        };
    }

    public DbAdapterAbstract<SshRemoteConfigDBModel> getSshConfigDBAdapter() {
        return new DbAdapterAbstract<SshRemoteConfigDBModel>(helper, "ssh_configs") {
            @Override
            protected SshRemoteConfigDBModel fromCursor(Cursor c) {
                return new SshRemoteConfigDBModel(c);
            }
        };
    }

    public ApiAdapterAbstract<SnippetDBModel> getSnippetApiAdapter() {
        // The empty body makes an anonymous subclass; it gets the same helper and the same table
        // name as the matching local adapter.
        return new ApiAdapterAbstract<SnippetDBModel>(helper, "snippets") { };
    }

    public ApiAdapterAbstract<SnippetPackageDBModel> getSnippetPackageApiAdapter() {
        return new ApiAdapterAbstract<SnippetPackageDBModel>(helper, "snippet_packages") { };
    }

    public ApiAdapterAbstract<SnippetHostDBModel> getSnippetHostApiAdapter() {
        return new ApiAdapterAbstract<SnippetHostDBModel>(helper, "snippet_host") { };
    }

    public ApiAdapterAbstract<HostDBModel> getHostApiAdapter() {
        return new ApiAdapterAbstract<HostDBModel>(helper, "hosts") { };
    }

    public ApiAdapterAbstract<GroupDBModel> getGroupApiAdapter() {
        return new ApiAdapterAbstract<GroupDBModel>(helper, "groups") { };
    }

    public ApiAdapterAbstract<SshRemoteConfigDBModel> getSshConfigApiAdapter() {
        return new ApiAdapterAbstract<SshRemoteConfigDBModel>(helper, "ssh_configs") { };
    }
}
