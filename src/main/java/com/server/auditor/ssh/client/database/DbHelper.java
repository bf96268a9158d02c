/*
 * Creates the app's SQLite file in one pass with six tables, each given an autoincrement local id
 * and a status column.
 */
package com.server.auditor.ssh.client.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The local database. Each row has a local id and a status: 0 synced, 1 changed locally, 2 deleted. */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Each entry is a table name and its own columns, left without a closing parenthesis because
     * onCreate appends the shared columns and closes it.
     */
    private static final String[] TABLES = {
            "snippets (title TEXT, script TEXT, close_after_run INTEGER, shared INTEGER, package_id INTEGER, script_structure TEXT",
            "snippet_packages (label TEXT, shared INTEGER",
            "snippet_host (snippet_id INTEGER, host_id INTEGER",
            "hosts (title TEXT, group_id INTEGER, ssh_config_id INTEGER",
            "groups (title TEXT, group_id INTEGER, ssh_config_id INTEGER",
            "ssh_configs (use_mosh INTEGER, startup_snippet_id INTEGER"};

    public DbHelper(Context context) {
        super(context, "app.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            // For example, snippet_packages becomes CREATE TABLE snippet_packages (label TEXT,
            // shared INTEGER, _id ..., status INTEGER NOT NULL DEFAULT 1), so a new row starts
            // with status 1.
            db.execSQL("CREATE TABLE " + table + ", _id INTEGER PRIMARY KEY AUTOINCREMENT, status INTEGER NOT NULL DEFAULT 1)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
