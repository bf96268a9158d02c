package com.server.auditor.ssh.client.synchronization.api.adapters;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.DbModel;

/** Writes rows of one table as local changes for the next sync (status 1; deleted: status 2). */
public abstract class ApiAdapterAbstract<T extends DbModel> {

    private final SQLiteOpenHelper helper;
    private final String table;

    protected ApiAdapterAbstract(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    /** Inserts the item and returns its new local id, which is also set on the item. */
    public long postItem(T item) {
        long id = db().insert(table, null, withStatus(item.toContentValues(), 1));
        item.setIdInDatabase(id);
        return id;
    }

    public void putItem(T item) {
        update(item, withStatus(item.toContentValues(), 1));
    }

    public void deleteItem(T item) {
        update(item, withStatus(new ContentValues(), 2));
    }

    private void update(T item, ContentValues values) {
        db().update(table, values, "_id=?", new String[]{String.valueOf(item.getIdInDatabase())});
    }

    private static ContentValues withStatus(ContentValues values, int status) {
        values.put("status", status);
        return values;
    }

    private SQLiteDatabase db() {
        return helper.getWritableDatabase();
    }
}
