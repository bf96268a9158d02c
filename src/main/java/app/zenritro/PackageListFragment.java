/*
 * Turns the snippets list into a picker. Loaded rows are narrowed to types 0 and 1 before the
 * superclass shows them. A click on a snippet row hands that snippet to the SelectionCallback, and
 * a click on a package row opens that package. Long clicks, drag requests and every action-mode
 * callback return false, and onboarding is reported as not shown. setSelectionCallback must run
 * before a snippet row is clicked, since onItemClick calls the callback with no null check.
 */
package app.zenritro;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.loader.content.Loader;

import app.zenritro.SnippetAdapter.SnippetRow;

import hostlist.ListItemViewHolder;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import picker.ItemPicker.SelectionCallback;

import java.util.ArrayList;
import java.util.List;

public class PackageListFragment extends SnippetsFragment {

    private SelectionCallback<SnippetItem> selectionCallback;

    // Keeps only rows of type 0 and 1
    private List<SnippetRow> filterSelectableItems(List<SnippetRow> list) {
        List<SnippetRow> selectableList = new ArrayList<>();
        for (SnippetRow row : list) {
            // A row whose type is neither 0 nor 1 fails both tests and is skipped, for example
            // type 2; kept rows stay in their original order.
            if (row.getType() != 0 && row.getType() != 1)
                continue;

            selectableList.add(row);
        }

        return selectableList;
    }


    @Override
    public void onItemClick(int position, ListItemViewHolder holder) {
        // A null snippet means the position is tried as a package; a position that yields neither
        // a snippet nor a package does nothing.
        if (getSnippetAt(position) == null) {
            PackageItem packageItem = getPackageAt(position);
            if (packageItem != null){
                openPackage(packageItem.getId());
            }
        } else {
            // getSnippetAt is called a second time here rather than reused; selectionCallback must
            // already be set through setSelectionCallback.
            selectionCallback.onItemSelected(getSnippetAt(position));
        }
    }

    @Override
    protected boolean shouldShowOnboarding() {
        // The superclass method still runs, but its result is discarded so this picker always
        // answers false.
        super.shouldShowOnboarding();
        return false;
    }

    @Override
    public boolean onItemLongClick(int position, ListItemViewHolder holder) {
        return false;
    }

    @Override
    public boolean onItemDragRequested(int position, Point point, ListItemViewHolder holder) {
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // getDimension returns pixels as a float, truncated here to int; the one left/right value
        // is applied to both sides.
        int recyclerViewPaddingLeftRight = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int recyclerViewPaddingBottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        int recyclerViewPaddingTop = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        // Padding is applied only after super.onCreateView has built the view.
        recyclerView.setPadding(
                recyclerViewPaddingLeftRight,
                recyclerViewPaddingTop,
                recyclerViewPaddingLeftRight,
                recyclerViewPaddingBottom
        );
        return view;
    }

    @Override
    public void onLoadFinished(Loader<List<SnippetRow>> loader, List<SnippetRow> data) {
        // Filtering happens before delegation, so the superclass only receives rows of type 0 and
        // 1.
        super.onLoadFinished(loader, filterSelectableItems(data));
    }

    public void setSelectionCallback(SelectionCallback<SnippetItem> callback) {
        this.selectionCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
