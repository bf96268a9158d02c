package com.server.auditor.ssh.client.models;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import java.util.Objects;

/** A snippet as the screens show, pass on and run it: a copy of its row plus the run flag. */
public class SnippetItem extends SnippetDBModel implements Parcelable {

    private boolean execute;

    public SnippetItem(SnippetDBModel model) {
        super(valuesOf(model));
    }

    public SnippetItem(SnippetItem other) {
        this((SnippetDBModel) other);
        execute = other.execute;
    }

    private SnippetItem(Parcel in) {
        super(ContentValues.CREATOR.createFromParcel(in));
        execute = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        values.writeToParcel(dest, flags);
        dest.writeInt(execute ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SnippetItem> CREATOR = new Creator<SnippetItem>() {
        @Override
        public SnippetItem createFromParcel(Parcel in) {
            return new SnippetItem(in);
        }

        @Override
        public SnippetItem[] newArray(int size) {
            return new SnippetItem[size];
        }
    };

    public long getId() {
        return getIdInDatabase();
    }

    public void setExecute(boolean execute) {
        this.execute = execute;
    }

    /** The same snippet: the same id and title (the list adapter uses the hash as a stable row id). */
    @Override
    public boolean equals(Object o) {
        return o instanceof SnippetItem && ((SnippetItem) o).getId() == getId()
                && Objects.equals(((SnippetItem) o).getTitle(), getTitle());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), getTitle());
    }
}
