/*
 * A snippets row held as column values, with typed getters and setters for title, script, the
 * close-after-run flag, sharing, package and script_structure. The new-snippet constructor goes
 * through the setters, so both construction paths fill the same column names. The cursor
 * constructor copies a stored row as it is.
 */
package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;

public class SnippetDBModel extends DbModel {

    public SnippetDBModel(String title, String script, boolean closeAfterRun) {
        super(new ContentValues());
        setTitle(title);
        setScript(script);
        setCloseAfterRun(closeAfterRun);
    }

    public SnippetDBModel(Cursor c) {
        super(c);
    }

    protected SnippetDBModel(ContentValues values) {
        super(values);
    }

    public String getTitle() {
        return values.getAsString("title");
    }

    public void setTitle(String title) {
        values.put("title", title);
    }

    public String getScript() {
        return values.getAsString("script");
    }

    public void setScript(String script) {
        values.put("script", script);
    }

    public boolean isCloseAfterRun() {
        // Boolean.TRUE.equals turns a missing or null column into false instead of failing on
        // unboxing.
        return Boolean.TRUE.equals(values.getAsBoolean("close_after_run"));
    }

    public void setCloseAfterRun(boolean closeAfterRun) {
        values.put("close_after_run", closeAfterRun);
    }

    public boolean isShared() {
        return Boolean.TRUE.equals(values.getAsBoolean("shared"));
    }

    public void setShared(boolean shared) {
        values.put("shared", shared);
    }

    public Long getPackageId() {
        return values.getAsLong("package_id");
    }

    public void setPackageId(Long packageId) {
        // Null keeps the snippet at the root; CreateSnippet maps its -1 argument to null before
        // calling this.
        values.put("package_id", packageId);
    }

    /** The script with its variables written as {{name}}; null for rows saved without one. */
    public String getScriptStructure() {
        return values.getAsString("script_structure");
    }

    public void setScriptStructure(String scriptStructure) {
        values.put("script_structure", scriptStructure);
    }
}
