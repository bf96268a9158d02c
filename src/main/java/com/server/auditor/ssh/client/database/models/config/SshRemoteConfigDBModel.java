/*
 * An ssh_configs row carrying the mosh flag and an optional startup snippet's local id, built from
 * the flag or read from a cursor.
 */
package com.server.auditor.ssh.client.database.models.config;

import android.content.ContentValues;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.models.DbModel;

/** SSH settings of a host or group. */
public class SshRemoteConfigDBModel extends DbModel {

    public SshRemoteConfigDBModel(boolean useMosh) {
        super(new ContentValues());
        values.put("use_mosh", useMosh);
    }

    public SshRemoteConfigDBModel(Cursor c) {
        super(c);
    }

    public boolean isUseMosh() {
        return Boolean.TRUE.equals(values.getAsBoolean("use_mosh"));
    }

    public Long getStartupSnippetId() {
        // Null when no startup snippet is set; a config built from the flag alone leaves this
        // column absent.
        return values.getAsLong("startup_snippet_id");
    }

    public void setStartupSnippetId(Long startupSnippetId) {
        values.put("startup_snippet_id", startupSnippetId);
    }
}
