/*
 * Lets the user pick hosts and groups to run a snippet on and reports the chosen host ids through
 * the result callback. Tapping a host starts a multi-select action mode whose prepare step
 * relabels the run button with the count, while a ViewSwitcher flips between the run and
 * restore-selection buttons. Running expands groups into their database hosts, stores the ids in a
 * static list shared by every instance, finishes the action mode and calls back. setButtons and
 * setSelectionController must precede onCreateView, setSnippetItem must precede the first
 * onResume, and setResultCallback must precede a run.
 */
package app.zenritro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import hostlist.BaseHostsFragment;
import hostlist.ListItemViewHolder;
import listitems.GroupRow;
import listitems.HostRow;
import listitems.ListRow;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import connection.ConnectionTypes;

public class ZenriTroFragment extends BaseHostsFragment {
    // Host ids of the last run, kept to restore that selection later
    private static final List<Long> selectedIds = new ArrayList<>();

    private Button runButton, restoreSelectionButton;
    private SelectionController selectionController;
    private MaterialSwitch closeAfterRunSwitch;
    private SnippetItem snippetItem;
    private SnippetTabsFragment.SelectionListener resultCallback;
    private ViewSwitcher buttonSwitcher;
    /**
     * Limits the running-host check to the first onResume only.
     */
    private boolean firstResume = true;

    /**
     * Set when a run is submitted, so onDestroyActionMode leaves the switcher and the selection
     * controller alone.
     */
    private boolean runRequested;

    @Override
    public int getMenuRes() {
        return R.menu.grid_menu;
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Both rules report every row as enabled for selection.
        selectionRules.setEnabledSupplier(() -> Boolean.TRUE);
        selectionRules.setEnabledPredicate(b -> Boolean.TRUE);
    }

    @Override
    public boolean onSelectItem(int position, ListItemViewHolder holder) {
        // Selection taps take the same path as plain clicks, and the event is always reported as
        // handled.
        onItemClick(position, holder);
        return true;
    }

    @Override
    protected boolean isAutoRefresh() {
        return true;
    }

    @Override
    protected boolean isOnlineMode() {
        // The superclass result is ignored; this fragment always reports that it is not in online
        // mode.
        super.isOnlineMode();
        return false;
    }

    @Override
    public void onItemClick(int position, ListItemViewHolder holder) {
        ListRow row = rows.get(position);
        // Type 2 is a group row, anything else a host row
        if (row.getType() == 2) {
            // Outside action mode a group tap opens the group; inside action mode the group is
            // selected like a host.
            if (!actionModeHelper.isActive())
                openGroup(((GroupRow) row).getGroup().getIdInDatabase());
            else {
                toggleSelection(position, holder);
            }

        } else {
            // Starting the action mode first keeps getActionMode() non-null inside toggleSelection.
            if (!actionModeHelper.isActive())
                actionModeHelper.start((AppCompatActivity) requireActivity(),this);
            toggleSelection(position, holder);
        }
    }

    private void toggleSelection(int position, ListItemViewHolder holder) {
        selectionHelper.toggle(position);
        showNextIfSelected();
        holder.updateSelection(selectionHelper.isSelected(position), selectionHelper.isMultiSelect());
        // Reaching zero selected ends the action mode; otherwise invalidating it re-runs
        // onPrepareActionMode, which refreshes the title and the run button label.
        if(selectionHelper.getSelectedCount() == 0)
            actionModeHelper.getActionMode().finish();
        else actionModeHelper.getActionMode().invalidate();
    }

    private void showNextIfSelected(){
        // The switcher holds the run and restore buttons; showing the next view when that view is
        // the run button brings the run button forward once something is selected.
        if(selectionHelper.getSelectedCount() > 0 && buttonSwitcher.getNextView() == runButton)
            buttonSwitcher.showNext();
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The selection controller shows its actions before the base class builds the action menu.
        selectionController.showActions();
        return super.onCreateActionMode(actionMode, menu);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        List<Integer> positions = selectionHelper.getSelectedPositions();
        int size = positions.size();
        actionMode.setTitle(getString(R.string.d_selected, positions.size()));
        String formatString = getString(R.string.run_snippet_on_targets);
        // The title and the run label both use the selected count. For example, 3 selected formats
        // the plural run string with 3, while exactly 1 switches to the singular string.
        if(size == 1) formatString = getString(R.string.run_snippet_on_target);
        String runString = String.format(formatString,
                size);
        runButton.setText(runString);
        return true;
    }

    public void collapseActionView() {
        if (actionMenuItem != null && actionMenuItem.hasCollapsibleActionView()) {
            actionMenuItem.collapseActionView();
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        super.onDestroyActionMode(actionMode);
        collapseActionView();
        // After a run nothing changes here. Otherwise, with no remembered ids the selection UI is
        // dismissed 200 ms later, and with remembered ids the restore button is brought forward.
        if(!runRequested){
            View view = getView();
            if(view != null && selectedIds.size() == 0) {
                view.postDelayed(this::dismissSelection, 200);
            } else if (selectedIds.size() > 0 && buttonSwitcher.getNextView() == restoreSelectionButton) buttonSwitcher.showNext();
        }
    }

    private void notifyChanged(){
        selectionController.showActions();
    }

    private void dismissSelection(){
        selectionController.onDismiss();
    }

    public void resetSelection() {
        selectedIds.clear();
        actionModeHelper.finish();
    }

    public void setSwitch(MaterialSwitch closeAfterRunSwitch) {
        this.closeAfterRunSwitch = closeAfterRunSwitch;
    }

    public void setSelectionController(SelectionController selectionController) {
        this.selectionController = selectionController;
    }

    public void setResultCallback(SnippetTabsFragment.SelectionListener callback) {
        this.resultCallback = callback;
    }

    private void onRunClick(View view) {
        // Without the premium flag only a single selected target may be run; otherwise onboarding opens
        if (AppSettings.getInstance().hasPremiumAccess()) {
            submitSelection(view);
            return;
        }
        if(selectionHelper.getSelectedPositions().size() == 1){
            submitSelection(view);
            return;
        }
        OnboardingActivity.Companion.start(requireActivity(), 119);
    }

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    private void submitSelection(View view) {
        // A missing switch counts as unchecked.
        boolean closeAfterRun = closeAfterRunSwitch != null && closeAfterRunSwitch.isChecked();
        ArrayList<Integer> selectedHosts = new ArrayList<>();
        for (int pos :
                selectionHelper.getSelectedPositions()) {
            ListRow row = rows.get(pos);
            // Type 0 rows add their host id. Any other selected row is treated as a group and
            // contributes every host the database lists for that group id. For example, host 5
            // plus a group holding hosts 7 and 9 gives [5, 7, 9].
            if(row.getType() == 0){
                selectedHosts.add((int) ((HostRow)row).getHost().getId());
            } else {
                List<HostDBModel> hosts = AppInstance.getInstance().getHostDBAdapter().getItemsListByGroupId(((GroupRow)row).getGroup().getIdInDatabase());
                for (HostDBModel host :
                        hosts) {
                    selectedHosts.add((int) host.getIdInDatabase());
                }
            }
        }


        // Remembered ids are replaced only by a non-empty result, so an empty run keeps the
        // previous selection available for restore.
        if (selectedHosts.size() > 0) {
            selectedIds.clear();
            for (Integer selectedHost : selectedHosts) {
                selectedIds.add(Long.valueOf(selectedHost));
            }
        }

        // Set before finishing the action mode, because finishing calls onDestroyActionMode, which
        // checks this flag.
        runRequested = true;
        if(actionModeHelper.isActive())
            actionModeHelper.getActionMode().finish();
        this.resultCallback.onSelectionToggled(closeAfterRun, selectedHosts);
    }

    /**
     * This must be called before onCreateView, which takes the switcher from
     * restoreSelectionButton's parent.
     */
    public void setButtons(Button runButton, Button restoreSelectionButton) {
        this.runButton = runButton;
        this.restoreSelectionButton = restoreSelectionButton;
        this.runButton.setOnClickListener(this::onRunClick);
        this.restoreSelectionButton.setOnClickListener(this::onRestoreSelectionClick);
    }

    /**
     * For each remembered id, every matching host row is toggled. The loop stops at the first
     * id that has no host row, so later ids are skipped. The action mode starts if anything is
     * still selected, and then the clicked button's switcher flips.
     */
    private void onRestoreSelectionClick(View view) {
        for (Long id :
                selectedIds) {
            boolean hostFound = false;
            for (int pos = 0; pos < rows.size(); pos++) {
                ListRow row = rows.get(pos);
                if(row.getType() == 0 && ((HostRow)row).getHost().getId() == id) {
                    selectionHelper.toggle(pos);
                    hostFound = true;
                }
            }
            if(!hostFound)
                break;
        }
        if(selectionHelper.getSelectedCount() > 0 && !actionModeHelper.isActive()){
            selectionHelper.refresh();
            actionModeHelper.start((AppCompatActivity) requireActivity(), this);
        }
        ((ViewSwitcher) view.getParent()).showNext();
    }

    public static void forgetSelectedId(long id) {
        // The long argument boxes to Long, so this is the remove(Object) overload: it deletes the
        // first equal element rather than treating the value as an index.
        if(selectedIds.contains(id)) selectedIds.remove(id);
    }

    @Override
    protected List<Host> getHosts(){
        List<Host> hosts = super.getHosts();
        for (Iterator<Host> iterator = hosts.iterator(); iterator.hasNext(); ) {
            Host host = iterator.next();
            // SSH and untyped hosts qualify directly when they have SSH properties and do not use
            // mosh; all other hosts fall through to the group check below.
            boolean isValidType = host.getType().equals(ConnectionTypes.ssh) || host.getType().equals(ConnectionTypes.none);
            if (isValidType && host.getSshProperties() != null && !host.getSshProperties().isUseMosh()) {
                continue;
            }
            // Other hosts stay only when their group has an SSH config
            GroupDBModel group = host.getGroup();
            if (group != null){
                 if (group.getSshConfigId() == null) {
                    iterator.remove();
                 }
                 continue;
            }
            iterator.remove();
        }
        return hosts;
    }

    /**
     * Toggles the hosts that have a record for this snippet with a status other than 2
     */
    private void checkRunningHosts(){
        // The filter text is built from the snippet id, so snippetItem must be set by this point
        // or the call throws.
        List<SnippetHostDBModel> models = AppInstance.getInstance().getSnippetHostDBAdapter().getItemList(String.format("%s=%s and %s!=%s", "snippet_id", snippetItem.getId(), "status", 2));
        for (SnippetHostDBModel model: models) {
            for (int pos = 0; pos < rows.size(); pos++) {
                ListRow row = rows.get(pos);
                if(row.getType() == 0 && ((HostRow)row).getHost().getId() == model.getHostId()) {
                    selectionHelper.toggle(pos);
                }
            }
        }
        // When any record matched, action mode is started if needed and the run button is brought
        // forward, so the preselected hosts can be run directly.
        if(models.size() > 0) {
            if(!actionModeHelper.isActive())
                actionModeHelper.start((AppCompatActivity) requireActivity(), this);
            selectionHelper.refresh();
            if(buttonSwitcher.getNextView() == runButton)
                buttonSwitcher.showNext();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(layoutInflater, container, savedInstanceState);
        int horizontalPadding = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        int topPadding = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        int bottomPadding = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        recyclerView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        selectionHelper.setMultiSelect(true);
        if(snippetItem != null)
            closeAfterRunSwitch.setChecked(snippetItem.isCloseAfterRun());
        buttonSwitcher = (ViewSwitcher) restoreSelectionButton.getParent();
        // With remembered ids the restore button shows the count, plus an "s" suffix above one: 3
        // ids give (3, "s") and 1 gives (1, ""). The actions are posted to the recycler's queue.
        // Without remembered ids the run button is brought forward.
        if(selectedIds.size() > 0){
            recyclerView.post(this::notifyChanged);
            String pluralS = selectedIds.size() > 1? "s" : "";
            restoreSelectionButton.setText(getString(R.string.restore_previous_selection_count_host, selectedIds.size(), pluralS));
        } else {
            if(buttonSwitcher.getNextView() == runButton)
                buttonSwitcher.showNext();
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(firstResume) {
            // Posted so the check runs after the work already queued on the UI thread, once per
            // fragment instance.
            recyclerView.post(this::checkRunningHosts);
            firstResume = false;
        }
    }
}
