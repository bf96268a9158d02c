/*
 * A snippet_host row that pairs a snippet's local id with a host's local id.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

/** Links a snippet to a host it ran on. */
public class SnippetHostDBModel extends DbModel {

    public SnippetHostDBModel(long snippetId, long hostId) {
        super(new ContentValues());
        values.put("snippet_id", snippetId);
        values.put("host_id", hostId);
    }

    public SnippetHostDBModel(Cursor c) {
        super(c);
    }

    public long getSnippetId() {
        // Unboxing means a row with NULL snippet_id throws a NullPointerException here; getHostId
        // does the same for host_id.
        return values.getAsLong("snippet_id");
    }

    public long getHostId() {
        return values.getAsLong("host_id");
    }
}
