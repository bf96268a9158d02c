/*
 * A hosts row kept as column values, built from a title and group id or read from a cursor, with
 * get and set access to its SSH config id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class HostDBModel extends DbModel {

    public HostDBModel(String title, Long groupId) {
        super(new ContentValues());
        values.put("title", title);
        // A null groupId places the host at the top level for HostDBAdapter's group lookup.
        values.put("group_id", groupId);
    }

    public HostDBModel(Cursor c) {
        super(c);
    }

    public String getTitle() {
        return values.getAsString("title");
    }

    public Long getGroupId() {
        return values.getAsLong("group_id");
    }

    public Long getSshConfigId() {
        return values.getAsLong("ssh_config_id");
    }

    public void setSshConfigId(Long sshConfigId) {
        values.put("ssh_config_id", sshConfigId);
    }
}
