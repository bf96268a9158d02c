/*
 * A groups row kept as column values, built either from a title and parent group id for writing or
 * from a cursor row.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class GroupDBModel extends DbModel {

    public GroupDBModel(String title, Long parentGroupId) {
        super(new ContentValues());
        values.put("title", title);
        // A null parent stores NULL, which the group adapter's lookup reads as top level.
        values.put("group_id", parentGroupId);
    }

    public GroupDBModel(Cursor c) {
        super(c);
    }

    public String getTitle() {
        return values.getAsString("title");
    }

    public Long getSshConfigId() {
        return values.getAsLong("ssh_config_id");
    }

    public void setSshConfigId(Long sshConfigId) {
        values.put("ssh_config_id", sshConfigId);
    }
}
