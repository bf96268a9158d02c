/*
 * Reads the hosts table into HostDBModel rows and lists the non-deleted hosts whose group_id
 * equals a given group's local id.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.HostDBModel;

import java.util.List;

public class HostDBAdapter extends DbAdapterAbstract<HostDBModel> {

    public HostDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "hosts");
    }

    @Override
    protected HostDBModel fromCursor(Cursor c) {
        return new HostDBModel(c);
    }

    /** The hosts directly in a group (null: the top level). */
    public List<HostDBModel> getItemsListByGroupId(Long groupId) {
        // A null id takes getItemsBy's IS NULL branch.
        return getItemsBy("group_id", groupId);
    }
}
