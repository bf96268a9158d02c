package com.server.auditor.ssh.client.database.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

/** A table row, kept as its column values ("_id" is the local id). */
public abstract class DbModel {

    protected final ContentValues values;

    protected DbModel(ContentValues values) {
        this.values = values;
    }

    protected DbModel(Cursor c) {
        this(new ContentValues());
        DatabaseUtils.cursorRowToContentValues(c, values);
    }

    protected static ContentValues valuesOf(DbModel model) {
        return new ContentValues(model.values);
    }

    public long getIdInDatabase() {
        Long id = values.getAsLong("_id");
        return id == null ? 0 : id;
    }

    public void setIdInDatabase(long idInDatabase) {
        values.put("_id", idInDatabase);
    }

    /** The values to write: every column but the local id and the status. */
    public ContentValues toContentValues() {
        ContentValues v = valuesOf(this);
        v.remove("_id");
        v.remove("status");
        return v;
    }
}
