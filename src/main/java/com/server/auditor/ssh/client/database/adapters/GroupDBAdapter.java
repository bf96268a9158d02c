/*
 * Reads the groups table into GroupDBModel rows and adds a lookup that lists the non-deleted
 * groups under a given parent group.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.GroupDBModel;

import java.util.List;

public class GroupDBAdapter extends DbAdapterAbstract<GroupDBModel> {

    public GroupDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "groups");
    }

    @Override
    protected GroupDBModel fromCursor(Cursor c) {
        return new GroupDBModel(c);
    }

    /** The groups directly in a group (null: the top level). */
    public List<GroupDBModel> getItemsListByGroupId(Long parentGroupId) {
        // In this table group_id holds the parent group's local id, as GroupDBModel's constructor
        // stores it.
        return getItemsBy("group_id", parentGroupId);
    }
}
