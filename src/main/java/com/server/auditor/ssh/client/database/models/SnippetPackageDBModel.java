/*
 * A snippet_packages row holding a label and a shared flag, created from a label or read from a
 * cursor.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetPackageDBModel extends DbModel {

    public SnippetPackageDBModel(String label) {
        super(new ContentValues());
        setLabel(label);
    }

    public SnippetPackageDBModel(Cursor c) {
        super(c);
    }

    protected SnippetPackageDBModel(ContentValues values) {
        super(values);
    }

    public String getLabel() {
        return values.getAsString("label");
    }

    public void setLabel(String label) {
        values.put("label", label);
    }

    public boolean isShared() {
        // A missing or null shared column reads as false; a package built from a label alone has
        // no such column set.
        return Boolean.TRUE.equals(values.getAsBoolean("shared"));
    }

    public void setShared(boolean shared) {
        values.put("shared", shared);
    }
}
