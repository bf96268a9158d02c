/*
 * Generic reader that turns the rows of one named table into models through the subclass's
 * fromCursor. Every read goes through query, which sorts by _id, so results come in ascending
 * local id order.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Reads the rows of one table. */
public abstract class DbAdapterAbstract<T> {

    private final SQLiteOpenHelper helper;
    private final String table;

    protected DbAdapterAbstract(SQLiteOpenHelper helper, String table) {
        this.helper = helper;
        this.table = table;
    }

    protected abstract T fromCursor(Cursor c);

    public T getItemByLocalId(long id) {
        // Status is not checked, so a row marked deleted is still returned; no match gives null.
        List<T> list = query("_id=?", String.valueOf(id));
        return list.isEmpty() ? null : list.get(0);
    }

    public List<T> getItemListWhichNotDeleted() {
        return query("status!=2");
    }

    public List<T> getItemList(String where) {
        return query(where);
    }

    /** Rows not deleted whose column equals the value; a null value matches NULL. */
    protected List<T> getItemsBy(String column, Long value) {
        // SQL's =? never matches NULL, hence the separate IS NULL branch; for example, 5L gives
        // column=? AND status!=2 with the argument "5".
        return value == null ? query(column + " IS NULL AND status!=2")
                : query(column + "=? AND status!=2", value.toString());
    }

    private List<T> query(String where, String... args) {
        List<T> list = new ArrayList<>();
        // try-with-resources closes the cursor even if fromCursor throws; the database itself
        // stays open, cached in the helper.
        try (Cursor c = helper.getReadableDatabase().query(table, null, where, args, null, null, "_id")) {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        }
        return list;
    }
}
