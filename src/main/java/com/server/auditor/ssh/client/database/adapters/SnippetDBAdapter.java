/*
 * Reads the snippets table, either as SnippetDBModel rows or as the whole non-deleted list wrapped
 * as SnippetItem values.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetDBAdapter extends DbAdapterAbstract<SnippetDBModel> {

    public SnippetDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippets");
    }

    @Override
    protected SnippetDBModel fromCursor(Cursor c) {
        return new SnippetDBModel(c);
    }

    public List<SnippetItem> getAllSnippetItems() {
        List<SnippetItem> items = new ArrayList<>();
        for (SnippetDBModel model : getItemListWhichNotDeleted()) {
            items.add(new SnippetItem(model));
        }
        return items;
    }

    public List<SnippetDBModel> getSnippetModelsByPackageId(long packageId) {
        // The long is boxed and never null, so only snippets inside a package match; root snippets
        // are stored with NULL package_id and are not found, even for -1.
        return getItemsBy("package_id", packageId);
    }
}
