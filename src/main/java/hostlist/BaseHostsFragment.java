/*
 * Shows one level of groups and hosts in a RecyclerView built in code, with its rows kept in a
 * list given to the adapter. loadRows rebuilds that list in place, groups first and then hosts
 * from the overridable getHosts, and redraws everything. It runs once the view exists, on
 * openGroup, and for auto-refreshing subclasses when a sync ends. A long press opens the action
 * mode once and hands the row to the subclass, while SelectionHelper applies SelectionRules before
 * it changes the adapter's selection. Ending the action mode clears that selection and redraws the
 * visible rows.
 */
package hostlist;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import app.zenritro.HostsAdapter;
import listitems.EmptyRow;
import listitems.GroupRow;
import listitems.HostRow;
import listitems.ListRow;
import selection.ActionModeHelper;

/**
 * Lists the groups and hosts of the current group level (the top level first) from the database.
 * A tap goes to onItemClick; a long press starts the action mode and goes to onSelectItem.
 */
public abstract class BaseHostsFragment extends Fragment implements ActionMode.Callback, ItemInteractListener {
    /**
     * Given to the adapter in onCreateView, and afterwards only cleared and refilled, never
     * replaced.
     */
    protected final ArrayList<ListRow> rows = new ArrayList<>();
    protected final SelectionRules selectionRules = new SelectionRules();
    protected final SelectionHelper selectionHelper = new SelectionHelper();
    protected final ActionModeHelper actionModeHelper = new ActionModeHelper();
    /** A collapsible action-mode item for subclasses to collapse; grid_menu has none, so it stays null. */
    protected MenuItemImpl actionMenuItem;
    protected RecyclerView recyclerView;
    private HostsAdapter adapter;
    /**
     * Null until openGroup is called; it is passed as is to the group query and to the default
     * host query.
     */
    private Long groupId;

    public abstract int getMenuRes();

    public abstract boolean onSelectItem(int position, ListItemViewHolder holder);

    /** Whether the list reloads when a sync ends. */
    protected boolean isAutoRefresh() {
        return false;
    }

    protected boolean isOnlineMode() {
        return AppSettings.getInstance().isAuthenticated();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is created here, so loadRows, which notifies it, cannot run before this
        // method.
        recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // Lets rows draw into any padding set on the list instead of being clipped at it.
        recyclerView.setClipToPadding(false);
        adapter = new HostsAdapter(rows, this);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A subclass can override this hook; the default only loads the rows.
        onViewCreated();
        if (isAutoRefresh()) {
            AppSettings.getInstance().getSyncInProgress().observe(getViewLifecycleOwner(), syncing -> {
                // Only an explicit false reloads the rows; true and null values are ignored.
                if (Boolean.FALSE.equals(syncing)) loadRows();
            });
        }
    }

    public void onViewCreated() {
        loadRows();
    }

    public void openGroup(long id) {
        groupId = id;
        loadRows();
    }

    /** The hosts of the current level, in a new list. */
    protected List<Host> getHosts() {
        List<Host> hosts = new ArrayList<>();
        for (HostDBModel model : AppInstance.getInstance().getHostDBAdapter().getItemsListByGroupId(groupId)) {
            hosts.add(new Host(model));
        }
        return hosts;
    }

    private void loadRows() {
        rows.clear();
        for (GroupDBModel group : AppInstance.getInstance().getGroupDBAdapter().getItemsListByGroupId(groupId)) {
            rows.add(new GroupRow(group));
        }
        for (Host host : getHosts()) {
            rows.add(new HostRow(host));
        }
        // With 2 groups and 3 hosts, positions 0 to 1 are groups and 2 to 4 are hosts. Only when
        // there are neither is the single EmptyRow added, so the list is never empty after a load.
        if (rows.isEmpty()) rows.add(new EmptyRow());
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(int position, ListItemViewHolder holder) {
        // Repeated long presses reuse the running action mode. Each one still goes to
        // onSelectItem, and its result is returned.
        if (!actionModeHelper.isActive())
            actionModeHelper.start((AppCompatActivity) requireActivity(), this);
        return onSelectItem(position, holder);
    }

    @Override
    public boolean onItemDragRequested(int position, Point touch, ListItemViewHolder holder) {
        // Rows cannot be dragged unless a subclass overrides this.
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        actionModeHelper.onCreate(actionMode, menu, getMenuRes());
        // Returning true lets the action mode start, with the menu from getMenuRes.
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        actionModeHelper.onDestroy();
        // The selection is cleared before refresh, which reads it from the adapter, so every
        // visible row is redrawn unselected; multiSelect keeps its value.
        adapter.clearSelection();
        selectionHelper.refresh();
    }

    /** Which rows may be selected: both the supplier and the predicate must say yes. */
    public static final class SelectionRules {
        /**
         * Both must be set before toggle selects any row, since it reads each of them.
         */
        private Supplier<Boolean> enabledSupplier;
        private Predicate<ListRow> enabledPredicate;

        public void setEnabledSupplier(Supplier<Boolean> enabledSupplier) {
            this.enabledSupplier = enabledSupplier;
        }

        public void setEnabledPredicate(Predicate<ListRow> enabledPredicate) {
            this.enabledPredicate = enabledPredicate;
        }
    }

    /** The selection kept by the adapter, under the selection rules, shown on the visible rows. */
    public final class SelectionHelper {
        private boolean multiSelect;

        /**
         * Changes only the adapter's selection; visible rows show the change after refresh or a
         * rebind.
         */
        public void toggle(int position) {
            if (!adapter.isSelected(position)) {
                // Deselecting skips the rules. A new selection needs both rules to agree, and in
                // single-select mode it first drops any other selection, so row 5 replaces row 2
                // rather than joining it.
                if (!selectionRules.enabledSupplier.get() || !selectionRules.enabledPredicate.test(rows.get(position))) return;
                if (!multiSelect) adapter.clearSelection();
            }
            adapter.toggleSelection(position);
        }

        public boolean isSelected(int position) {
            return adapter.isSelected(position);
        }

        public boolean isMultiSelect() {
            return multiSelect;
        }

        public void setMultiSelect(boolean multiSelect) {
            this.multiSelect = multiSelect;
        }

        public int getSelectedCount() {
            return adapter.getSelectedCount();
        }

        public List<Integer> getSelectedPositions() {
            return adapter.getSelectedPositions();
        }

        /** Shows the selection on the rows on screen. */
        public void refresh() {
            // Walks only the attached child views, not the whole list; holders of other types are
            // passed over.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof ListItemViewHolder) {
                    ((ListItemViewHolder<?>) holder).updateSelection(isSelected(holder.getBindingAdapterPosition()), multiSelect);
                }
            }
        }
    }
}
