package com.server.auditor.ssh.client.models;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import java.util.Objects;

/** A snippet package as the list shows it: a copy of its row plus its snippet count. */
public class PackageItem extends SnippetPackageDBModel {

    private int snippetsCount;

    public PackageItem(SnippetPackageDBModel model) {
        super(valuesOf(model));
    }

    public long getId() {
        return getIdInDatabase();
    }

    public int getSnippetsCount() {
        return snippetsCount;
    }

    public void setSnippetsCount(int snippetsCount) {
        this.snippetsCount = snippetsCount;
    }

    /** The same package: the same id and label (the list adapter uses the hash as a stable row id). */
    @Override
    public boolean equals(Object o) {
        return o instanceof PackageItem && ((PackageItem) o).getId() == getId()
                && Objects.equals(((PackageItem) o).getLabel(), getLabel());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLabel(), getId());
    }
}
