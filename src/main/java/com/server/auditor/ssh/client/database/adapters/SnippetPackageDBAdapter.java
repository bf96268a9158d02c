/*
 * Reads the snippet_packages table and returns the non-deleted packages wrapped as PackageItem
 * values, in ascending local id order.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.PackageItem;

import java.util.ArrayList;
import java.util.List;

public class SnippetPackageDBAdapter extends DbAdapterAbstract<SnippetPackageDBModel> {

    public SnippetPackageDBAdapter(SQLiteOpenHelper helper) {
        super(helper, "snippet_packages");
    }

    @Override
    protected SnippetPackageDBModel fromCursor(Cursor c) {
        return new SnippetPackageDBModel(c);
    }

    public List<PackageItem> getAllPackageItems() {
        List<PackageItem> items = new ArrayList<>();
        // Rows with status 2 are left out here, while getItemByLocalId, which the path bar uses
        // for its label, still returns them.
        for (SnippetPackageDBModel model : getItemListWhichNotDeleted()) {
            items.add(new PackageItem(model));
        }
        return items;
    }
}
