/*
 * Runs the snippet list screen. SnippetsLoader reads every package and snippet from the local
 * database on a background thread. onLoadFinished copies that flat list into allItems, and
 * applySearch rebuilds displayItems from it, which SnippetAdapter shows. The rebuild applies the
 * ownership filter, the search query and the open package (selectedPackageId, -1 for the root). A
 * long press starts an action mode whose menu edits, duplicates, deletes or shares the selected
 * rows. Dragging selected snippets onto a package row or onto the package path bar moves them.
 * Every change is written through an API adapter, followed by reloadData and usually a full sync.
 */
package app.zenritro;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import analytics.Analytics;
import analytics.AnalyticsTypes;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.DbAdapterAbstract;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetPackageDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippet;
import com.server.auditor.ssh.client.fragments.snippets.SnippetProcessingActivity;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;
import com.server.auditor.ssh.client.models.snippet.SnippetSourceOrigin;
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.NavigationRouterResizableActivity;
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;
import com.server.auditor.ssh.client.widget.SwipeRefreshStyler;

import common.GridSpacingDecoration;
import hostlist.ItemInteractListener;
import hostlist.ListItemViewHolder;
import common.PackageShareInteractor;
import common.ShareCallback;

import comparators.PackageDateComparator;
import comparators.PackageNameComparator;

import crashes.CrashReporter;

import dialogs.DeleteDialogFactory;

import dragdrop.MultiItemShadowBuilder;

import duplication.SnippetDuplicator;

import events.LoadingStateEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import packages.PackageEditorArgs;

import screens.TitleProvider;

import scripts.ScriptStructureParser;

import selection.ActionModeHelper;

import sharing.PackageSharingArgs;
import sharing.SnippetSharingArgs;

import sorting.SortMenuHelper;
import sorting.SortType;

import utils.OnboardingHelper;
import utils.SearchMenuHelper;
import utils.ThemeUtils;

import listitems.SnippetItemViewHolder;

import widgets.DragAutoScroller;
import widgets.EmptyViewHelper;
import widgets.NavigationBarVisibilityEvent;
import widgets.SnippetSheetDialog;

/**
 * The fragment is its own loader callback, action-mode callback, row listener and duplication
 * listener, so all list state lives in the fields below. Adapter positions always index
 * displayItems, never allItems.
 */
public class SnippetsFragment extends Fragment implements TitleProvider, ActionMode.Callback, ItemInteractListener, LoaderManager.LoaderCallbacks<List<SnippetAdapter.SnippetRow>>, SnippetDuplicator.Listener {
    private final OnboardingHelper onboardingHelper = new OnboardingHelper();
    private final SnippetPackageDBAdapter snippetPackageAdapter = AppInstance.getInstance().getSnippetPackageDBAdapter();
    private final SnippetDBAdapter snippetAdapter = AppInstance.getInstance().getSnippetDBAdapter();
    private final ScriptStructureParser scriptParser = new ScriptStructureParser(AppSettings.getInstance());
    private final SnippetSheetDialog toolbarController = new SnippetSheetDialog();
    private final DragAutoScroller dragScroller = new DragAutoScroller();
    /**
     * Rows currently on screen; the adapter holds this same list, so each rebuild mutates it in
     * place and then notifies the adapter.
     */
    private final List<SnippetAdapter.SnippetRow> displayItems = new ArrayList<>();
    /**
     * Full loader result including its header rows, replaced on every load and used as the source
     * for every search rebuild.
     */
    private final List<SnippetAdapter.SnippetRow> allItems = new ArrayList<>();
    /**
     * One listener shared by list rows, the path bar parent and path items, so onDrag receives
     * enter, exit and drop events for every drop target.
     */
    private final View.OnDragListener dragListener = (v, event) -> onDrag(v, event);
    protected RecyclerView recyclerView;
    protected SnippetAdapter adapter;
    /**
     * Local id of the package being browsed; -1 means the root level, where packages and
     * unpackaged snippets are listed.
     */
    protected long selectedPackageId = -1L;
    protected ActionModeHelper selectionMode = new ActionModeHelper();
    protected EmptyViewHelper emptyView = new EmptyViewHelper();
    private SnippetDuplicator snippetDuplicator;
    private PackagePathView pathController;
    private MultiSwipeRefreshLayout swipeRefreshLayout;
    private Toolbar toolbar;
    private SnippetsListener resultListener;
    private boolean emptyHintShown;
    private SortMenuHelper sortHelper;
    private ActivityResultLauncher<Intent> packageLauncher;
    private ActivityResultLauncher<Intent> variablesLauncher;
    /**
     * Stays true until the first onLoadFinished, which keeps the empty view hidden before any data
     * has arrived.
     */
    private boolean initialLoad = true;
    /**
     * Reapplied after every load, so a background reload keeps the visible list filtered by the
     * text the user typed.
     */
    private String searchQuery = "";
    /**
     * While the search field is expanded, several toolbar and menu updates are skipped and the add
     * button is hidden.
     */
    private boolean searchExpanded = false;
    /**
     * When true, onResume skips its reloadData call; it is set from outside through
     * setSuppressReload.
     */
    private boolean suppressReload = false;

    /**
     * Holds "All", "Personal" or "Team". Any other string makes splitItemsByOwnership return two
     * empty lists and leaves the filter icon unchanged.
     */
    private String ownershipFilter = "All";

    /**
     * Walks the selected positions in order and returns the package id of the first snippet row
     * whose package id is neither null nor 0. For example, positions [3, 5], where row 3 is an
     * unpackaged snippet and row 5 sits in package 12, give 12. Returns -1 when no selected
     * snippet is packaged.
     */
    private long findFirstSelectedPackageId(List<Integer> list) {
        for (int i = 0; i < list.size(); i++) {
            int position = list.get(i);
            SnippetAdapter.SnippetRow row = displayItems.get(position);
            if (row.getType() == 0
                    && row.snippetItem.getPackageId() != null
                    && row.snippetItem.getPackageId() != 0) {
                return row.snippetItem.getPackageId();
            }
        }
        return -1L;
    }

    /**
     * Index is an adapter position into displayItems; the returned field belongs to whatever row
     * sits there.
     */
    public PackageItem getPackageAt(int i) {
        return displayItems.get(i).packageItem;
    }

    /**
     * Key handed to SortMenuHelper in onCreate. The loader's static getSortType reads the same
     * literal key directly.
     */
    protected String getSortPreferenceKey() {
        return "snippets_sort_type";
    }

    /**
     * Static so that SnippetsLoader can call it from its background thread without a fragment
     * reference. It falls back to the DEFAULT_SORT name when no preference is stored. valueOf
     * throws IllegalArgumentException if the stored string is not a SortType constant name.
     */
    private static SortType getSortType() {
        return SortType.valueOf(AppSettings.getInstance().getPreferences()
                .getString("snippets_sort_type", SortMenuHelper.DEFAULT_SORT.name()));
    }

    /**
     * Bottom-bar menu clicks share one handler with the contextual action mode, passing whatever
     * action mode selectionMode currently holds.
     */
    protected boolean onMenuItemClicked(MenuItem item) {
        return onActionItemClicked(selectionMode.getActionMode(), item);
    }

    /**
     * Maps the three filter menu ids to their filter strings; setOwnershipFilter then refreshes
     * the menu and reloads. Every path returns false, so the click is not reported as consumed.
     */
    private boolean onFilterMenuItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.all_items) {
            setOwnershipFilter("All");
        } else {
            if (itemId == R.id.personal_only) {
                setOwnershipFilter("Personal");
                return false;
            }
            if (itemId == R.id.team_only) {
                setOwnershipFilter("Team");
                return false;
            }
        }
        return false;
    }

    /**
     * Re-reads the snippet from the database by local id rather than using the row's copy, and
     * does nothing if it no longer exists. The parsed script structure decides the next screen. If
     * the snippet supports variables and the structure holds at least one variable, the variables
     * setup screen opens first. Otherwise the snippet detail screen opens directly.
     */
    protected void runSnippetById(long snippetId) {
        SnippetDBModel snippetDBModel = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
        if (snippetDBModel == null) return;
        SnippetItem snippetItem = new SnippetItem(snippetDBModel);
        snippetItem.setExecute(true);
        List<SnippetScriptStructure> structureList = scriptParser.parse(snippetItem.getScriptStructure());
        boolean hasVariables = scriptParser.countVariables(structureList) > 0;
        if (scriptParser.supportsVariables(snippetItem) && hasVariables) {
            openVariablesSetup(snippetItem, SnippetSourceOrigin.SNIPPETS_SCREEN);
        } else {
            openSnippetDetail(snippetItem);
        }
    }

    /**
     * Resets the search state, shows the navigation bar again and reloads, so the full unfiltered
     * list comes back.
     */
    protected void onSearchCollapsed() {
        setEmptyHintShown(false);
        searchExpanded = false;
        searchQuery = "";
        EventBus.getDefault().post(new NavigationBarVisibilityEvent(true));
        reloadData();
    }

    @Override
    public void onPause() {
        // Pairs with the register call in onResume, so hotkey events reach this fragment only
        // while it is resumed.
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    /**
     * The hotkey goes straight to the create screen, skipping the onboarding sheet that the add
     * button can show, and posts a toast event to confirm the shortcut.
     */
    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        openCreateSnippet();
        EventBus.getDefault().post(new SshNavigationDrawerActivity.ToastEvent(getString(R.string.hotkey_new_snippet_toast)));
    }

    /**
     * The add button is hidden during search or selection. It is also hidden inside a shared
     * package when canShareNow is false, that is, when the user is not authenticated or not a team
     * owner.
     */
    private boolean isAddButtonHidden() {
        if (searchExpanded || selectionMode.isActive()) {
            return true;
        }
        return isCurrentPackageShared() && !canShareNow();
    }


    /**
     * Attaches the bottom bar controller and wires its button, menu and visibility callbacks. The
     * search and sort menus are set up last because they look up items in the menu that setMenu
     * just installed. Called from onCreateView and again from onDestroyActionMode to restore the
     * normal bar.
     */
    protected void setupActionBar() {
        toolbarController.attach(requireActivity());
        toolbarController.setOnFabClickListener(this::onAddClick);
        toolbarController.setMenu(getBottomBarMenuRes());
        toolbarController.setOnMenuItemClickListener(this::onMenuItemClicked);
        toolbarController.setFabIcon(R.drawable.ic_add);
        toolbarController.setFabHiddenCondition(this::isAddButtonHidden);
        toolbarController.setVisibilityMapper(SnippetsFragment::refreshDisabled);
        setupSearchMenu();
        setupSortMenu();
    }

    private void onAddClick(View view) {
        onAddClicked();
    }

    /**
     * Visibility mapper handed to the bar controller; it returns false for any input.
     */
    private static Boolean refreshDisabled(Boolean b) {
        return false;
    }

    private void updateToolbar() {
        toolbarController.update();
    }

    /**
     * Picks the contextual menu while a selection is active and the normal bottom bar menu
     * otherwise.
     */
    private int getBottomBarMenuRes() {
        if (selectionMode.isActive()) {
            return getContextMenuRes();
        } else {
            return R.menu.snippets_bottom_app_bar;
        }
    }

    /**
     * True only for a snippet row whose package id is non-null and differs from selectedPackageId.
     * Unpackaged snippets and rows without a snippet count as not outside. The Long is unboxed for
     * the comparison.
     */
    protected boolean isOutsideOpenPackage(SnippetAdapter.SnippetRow row) {
        SnippetItem snippetItem = row.snippetItem;
        if (snippetItem == null) return false;
        Long packageId = snippetItem.getPackageId();
        if (packageId == null) return false;
        return packageId != selectedPackageId;
    }

    /**
     * Substring test on the title lower-cased with the English locale. The str argument is
     * expected to be lower case already, as applySearch lower-cases the query. A null title never
     * matches. For example, title "Deploy App" with str "app" matches, so this returns false.
     */
    protected boolean doesNotMatchQuery(SnippetItem snippetItem, String str) {
        return snippetItem.getTitle() == null || !snippetItem.getTitle().toLowerCase(Locale.ENGLISH).contains(str);
    }

    /**
     * At the root, OnboardingHelper decides whether a sheet offering snippet or package creation
     * appears first. Inside a package, the create screen opens directly.
     */
    protected void onAddClicked() {
        if (shouldShowOnboarding()) {
            showNewSnippetSheet();
        } else {
            openCreateSnippet();
        }
    }

    /**
     * selectedPackageId is set before updateToolbar, because the add button's hidden condition
     * reads it through isCurrentPackageShared.
     */
    protected void openPackage(long packageId) {
        selectedPackageId = packageId;
        updatePathView(packageId);
        filterByPackage(packageId, false);
        updateToolbar();
    }

    /**
     * pathController exists only after onCreateView has run setupPathView, so calls made before
     * that are ignored.
     */
    protected void updatePathView(long packageId) {
        if (pathController != null) {
            pathController.showPackage(packageId);
        }
    }

    /**
     * Any result from the package editor triggers a full sync; the result code and data are not
     * inspected.
     */
    private void onSyncResult(ActivityResult result) {
        SnippetsFragment.startSync();
    }

    /**
     * Builds a new database model from the duplicated item's title, script, close-after-run flag,
     * shared flag, package and script structure. postItem returns the new local id. That id is
     * needed before copyHostsToSnippet can link the source snippet's hosts to the copy, so the
     * post must come first.
     */
    @Override
    public void onSnippetDuplicated(SnippetItem snippetItem) {
        SnippetDBModel snippetDBModel = new SnippetDBModel(snippetItem.getTitle(), snippetItem.getScript(), snippetItem.isCloseAfterRun());
        snippetDBModel.setShared(snippetItem.isShared());
        snippetDBModel.setPackageId(snippetItem.getPackageId());
        snippetDBModel.setScriptStructure(snippetItem.getScriptStructure());
        long newId = AppInstance.getInstance().getSnippetApiAdapter().postItem(snippetDBModel);

        copyHostsToSnippet(snippetItem.getId(), newId);
        reloadData();
        SnippetsFragment.startSync();
    }

    /**
     * With isSearching true, this narrows the rows already in displayItems, which the search has
     * produced. With it false, it starts again from allItems. Only snippet rows whose package id
     * equals packageId are kept, so headers and package rows are dropped. For example, allItems
     * [header, package 5, header, snippet in 5, unpackaged snippet] leaves just the snippet in 5.
     */
    protected void filterByPackage(long packageId, boolean isSearching) {
        List<SnippetAdapter.SnippetRow> source = new ArrayList<>();
        if (isSearching) {
            source.addAll(displayItems);
        } else {
            source.addAll(allItems);
        }
        displayItems.clear();

        for (SnippetAdapter.SnippetRow row : source) {
            if (row.snippetItem == null) continue;
            Long rowPackageId = row.snippetItem.getPackageId();

            if (rowPackageId != null && packageId == rowPackageId) {
                displayItems.add(row);
            }
        }

        // The empty hint depends on the filter: the Team filter gets an owner or member variant.
        showEmptyHint("Team".equals(ownershipFilter));

        // The empty view appears only after the first load has finished and the adapter reports no
        // rows.
        emptyView.update(adapter.getItemCount() == 0 && !initialLoad, "Team".equals(ownershipFilter),searchQuery);

        adapter.notifyDataSetChanged();

    }

    /**
     * Returns false while the bottom bar has no menu. The title shows the selected count. While
     * search is expanded it returns right after the title, leaving item visibility as it was.
     * Otherwise edit is visible only for a single selection. Share is visible for a shareable
     * selection when the user is a team owner and sharing is available. Duplicate starts hidden
     * and is reconsidered only for a single snippet. Delete follows isEditableItem for one row and
     * allItemsDeletable for several.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        Menu bottomMenu = toolbarController.getMenu();
        if (bottomMenu == null) {
            return false;
        }
        List<Integer> selected = adapter.getSelectedPositions();
        mode.setTitle(getString(R.string.d_selected, selected.size()));
        if (searchExpanded) {
            return true;
        }
        bottomMenu.findItem(R.id.edit).setVisible(adapter.getSelectedCount() == 1);
        boolean shareable = isShareableSelection(selected);
        bottomMenu.findItem(R.id.share).setVisible(shareable && AppSettings.getInstance().isTeamOwner()
                && AppSettings.getInstance().isSharingAvailable());
        bottomMenu.findItem(R.id.duplicate).setVisible(false);
        if (selected.size() == 1) {
            int position = selected.get(0);
            // Guards against a stale position after the list was rebuilt under an active
            // selection.
            if (position >= 0 && position < adapter.getItemCount()) {
                SnippetAdapter.SnippetRow row = displayItems.get(position);
                if (row.snippetItem != null) {
                    setDuplicateVisibility(bottomMenu.findItem(R.id.duplicate), row.snippetItem);
                }
                bottomMenu.findItem(R.id.delete).setVisible(isEditableItem(row));
            }
        } else if (selected.size() > 1) {
            bottomMenu.findItem(R.id.delete).setVisible(allItemsDeletable(selected));
        }
        return true;
    }

    /**
     * A shared snippet can be duplicated only when canShareNow holds, since the copy keeps the
     * shared flag; everything else can always be duplicated.
     */
    private void setDuplicateVisibility(MenuItem item, SnippetItem snippetItem) {
        item.setVisible(true);
        if (snippetItem.isShared() && !canShareNow()) {
            item.setVisible(false);
        }
    }

    /**
     * Static so it can serve as a method reference for the pull-to-refresh listener.
     */
    private static void startSync() {
        AppInstance.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Matches only package rows (type 1). Every term must appear in the lower-cased label, and
     * package matches are allowed only at the root level. Rows already present in result are
     * rejected. For example, terms ["web", "prod"] and label "Web Prod" match at the root, but
     * nothing matches inside a package.
     */
    protected boolean matchesPackageQuery(SnippetAdapter.SnippetRow row, List<SnippetAdapter.SnippetRow> result, String[] terms) {
        if (row.getType() != 1) return false;

        for (String term : terms) {
            boolean matchName = row.packageItem.getLabel().toLowerCase(Locale.ENGLISH).contains(term);
            boolean rootLevel = selectedPackageId == -1;
            boolean notAdded = !result.contains(row);
            if (!matchName || !rootLevel || !notAdded) {
                return false;
            }
        }
        return true;
    }

    /**
     * Matches only snippet rows (type 0) and tests just the first term against the title. An empty
     * query splits into a single empty term, which every non-null title contains, so all snippets
     * match. At the root, packaged snippets can match too. Inside a package, snippets from other
     * packages are excluded, and rows already in result are rejected.
     */
    protected boolean matchesSnippetQuery(SnippetAdapter.SnippetRow row, List<SnippetAdapter.SnippetRow> result, String[] terms) {
        int type = row.getType();

        if (type != 0) return false;

        if (terms.length > 0) {
            String query = terms[0];
            boolean noMatchQuery = doesNotMatchQuery(row.snippetItem, query);
            boolean alreadyAdded = result.contains(row);
            boolean packageMismatch = isOutsideOpenPackage(row);
            if (selectedPackageId == -1L) {
                return !noMatchQuery && !alreadyAdded;
            } else {
                return !noMatchQuery && !packageMismatch && !alreadyAdded;
            }
        }

        return true;
    }

    /**
     * The loader's data is gone, so allItems is emptied and the display rebuilt from it when the
     * view exists. The options menu is invalidated only when search is closed.
     */
    @Override
    public void onLoaderReset(Loader<List<SnippetAdapter.SnippetRow>> loader) {
        allItems.clear();
        if (adapter != null) {
            applySearch(searchQuery);
        }
        if (getActivity() != null && !searchExpanded) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * The id is ignored because getLoader registers only one loader, with id 3.
     */
    @Override
    public Loader<List<SnippetAdapter.SnippetRow>> onCreateLoader(int id, Bundle args) {
        return new SnippetsLoader(getActivity());
    }

    /**
     * initialLoad is cleared before applySearch so that an empty result can now show the empty
     * view. The data is copied element by element into allItems, and the current query is
     * reapplied to it.
     */
    @Override
    public void onLoadFinished(Loader<List<SnippetAdapter.SnippetRow>> loader, List<SnippetAdapter.SnippetRow> data) {
        initialLoad = false;
        allItems.clear();
        allItems.addAll(data);

        if (adapter != null) {

            applySearch(searchQuery);
        }
        if (getActivity() != null && !searchExpanded) {
            getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Appends to displayItems, which applySearch has just cleared. Packages come first, then
     * snippets, each under its own header. A header is added only when shouldShowHeaders is true
     * and at least one row of that kind matched. Because the match helpers check displayItems for
     * the row, a row is never added twice.
     */
    private void buildSearchResults(String query) {
        String snippetsHeader = getString(R.string.snippets_header);
        String packageHeader = getString(R.string.snippet_package_header);

        // The ownership split keeps only rows that carry a snippet or a package, so the loader's
        // header rows never reach displayItems from here.
        SnippetAdapter.RowPair split = splitItemsByOwnership();
        List<SnippetAdapter.SnippetRow> filteredSnippets = split.snippets;
        List<SnippetAdapter.SnippetRow> filteredPackages = split.packages;

        // A query of only whitespace splits into no terms and takes the else branch, which lists
        // every filtered package and snippet under headers.
        String[] terms = query.split("\\s+");

        adapter.setTags(terms);

        if (terms.length > 0) {
            boolean packageHeaderAdded = false;
            boolean snippetHeaderAdded = false;

            for (SnippetAdapter.SnippetRow row : filteredPackages) {
                if (matchesPackageQuery(row, displayItems, terms)) {
                    if (shouldShowHeaders() && !packageHeaderAdded) {
                        displayItems.add(new SnippetAdapter.SnippetRow(packageHeader));
                        packageHeaderAdded = true;
                    }
                    displayItems.add(row);
                }
            }
            for (SnippetAdapter.SnippetRow row : filteredSnippets) {
                if (matchesSnippetQuery(row, displayItems, terms)) {
                    if (shouldShowHeaders() && !snippetHeaderAdded) {
                        displayItems.add(new SnippetAdapter.SnippetRow(snippetsHeader));
                        snippetHeaderAdded = true;
                    }
                    displayItems.add(row);
                }
            }
        } else {
            if (!filteredPackages.isEmpty()) {
                displayItems.add(new SnippetAdapter.SnippetRow(packageHeader));
                displayItems.addAll(filteredPackages);
            }
            if (!filteredSnippets.isEmpty()) {
                displayItems.add(new SnippetAdapter.SnippetRow(snippetsHeader));
                displayItems.addAll(filteredSnippets);
            }
        }
    }

    /**
     * Shared snippets and packages are editable only by a team owner. A row carrying neither item
     * counts as unshared, so it is editable.
     */
    private boolean isEditableItem(SnippetAdapter.SnippetRow item) {
        boolean isShared = false;

        if (item.snippetItem != null) {
            isShared = item.snippetItem.isShared();
        } else if (item.packageItem != null) {
            isShared = item.packageItem.isShared();
        }

        return !isShared || AppSettings.getInstance().isTeamOwner();
    }

    /**
     * Positions outside displayItems are skipped instead of blocking the result.
     */
    private boolean allItemsDeletable(List<Integer> selectedPositions) {
        for (Integer pos : selectedPositions) {
            if (pos >= 0 && pos < displayItems.size())
                if (!isEditableItem(displayItems.get(pos))) {
                    return false;
                }
        }
        return true;
    }

    /**
     * Reads the package from the database on every call; at the root there is no package, so the
     * result is false.
     */
    private boolean isCurrentPackageShared() {
        if (selectedPackageId == -1) {
            return false;
        }
        return AppInstance.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(selectedPackageId).isShared();
    }

    /**
     * Reports the start of multi-select and hands the mode and menu to selectionMode. Unless
     * search is open, it swaps the bottom bar to the contextual menu and refreshes the bar. The
     * status bar takes the theme's backgroundForeground colour while selecting. Returning true
     * lets the mode start.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Analytics.getInstance().reportMultiSelectStarted(AnalyticsTypes.Screen.SNIPPETS);
        selectionMode.onCreate(mode, menu, 0);

        if (!searchExpanded) {
            toolbarController.setMenu(getBottomBarMenuRes());
        }

        Window window = requireActivity().getWindow();
        window.setStatusBarColor(ThemeUtils.getThemeColor(requireContext(), R.attr.backgroundForeground));
        if (!searchExpanded) updateToolbar();

        return true;
    }

    /**
     * Observer of the sync-in-progress value. When it becomes false or null, the spinner stops and
     * the list reloads to pick up synced data. A true value is ignored.
     */
    private void onRefreshChanged(Boolean enabled) {
        if (enabled == null || !enabled) {
            swipeRefreshLayout.setRefreshing(false);
            reloadData();
        }
    }

    /**
     * Edit, duplicate, share and clear selection finish the mode at once. Delete leaves it open,
     * because the confirmation dialog finishes it only after a confirmed delete. The sort items
     * return false after the helper records the choice. Select all closes the overflow menu and
     * invalidates the mode so onPrepareActionMode recomputes which items are visible.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.edit) {
            editSelected();
            mode.finish();
            return true;

        } else if (itemId == R.id.clear_selection) {
            mode.finish();
            return true;

        } else if (itemId == R.id.duplicate) {
            duplicateSelected();
            mode.finish();
            return true;

        } else if (itemId == R.id.delete) {
            deleteSelected(mode);
            return true;
        } else if (itemId == R.id.share) {
            shareSelection();
            mode.finish();
            return true;
        } else if (itemId == R.id.sort_type_by_name || itemId == R.id.sort_type_by_date) {
            if (!item.isChecked()) item.setChecked(true);
            sortHelper.onSortItemSelected(item.getItemId());
            return false;
        } else if (itemId == R.id.sort_type) {
            return true;
        } else if (itemId == R.id.select_all) {
            selectAllItems();
            selectionMode.getActionMode().getMenu().close();
            selectionMode.getActionMode().invalidate();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the normal bottom bar unless search is open. Any remaining selection is cleared so
     * no row stays checked after the mode ends.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selectionMode.onDestroy();
        if (!searchExpanded) {
            setupActionBar();
        }
        updateToolbar();
        if (adapter.getSelectedCount() > 0) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes one of three paths. If every selected row is a package, the ids of the unshared
     * packages go to the package sharing screen. If any selected snippet is in a package, only the
     * first such package is offered for sharing after a confirmation. Otherwise the unshared
     * snippet ids are gathered. For example, snippets id 4 unshared, a shared one and id 9
     * unshared fill ids as [4, 9, 0] with count 2, and copyOf trims that to [4, 9].
     */
    private void shareSelection() {
        List<Integer> positions = adapter.getSelectedPositions();
        if (positions.isEmpty()) return;

        if (isAllPackagesSelected(positions)) {
            ArrayList<PackageItem> unsharedPackages = new ArrayList<>();
            for (int selectedPosition : positions) {
                SnippetAdapter.SnippetRow row = displayItems.get(selectedPosition);
                PackageItem pkg = row.packageItem;
                if (pkg != null && !pkg.isShared()) {
                    unsharedPackages.add(pkg);
                }
            }
            long[] ids = new long[unsharedPackages.size()];
            for (int i = 0; i < unsharedPackages.size(); i++) {
                ids[i] = unsharedPackages.get(i).getId();
            }

            openPackageSharing(ids);
        } else if (containsPackagedSnippet(positions)) {
            long sharePackageId = findFirstSelectedPackageId(positions);
            if (sharePackageId != -1L) {
                confirmSharePackages(new long[]{sharePackageId});
            }
        } else {
            Analytics.getInstance().reportShareSnippetsClicked();
            adapter.setAnimationDelay(0L);
            long[] ids = new long[positions.size()];
            int count = 0;

            for (int i = 0; i < positions.size(); i++) {

                int pos = positions.get(i);
                SnippetAdapter.SnippetRow row = displayItems.get(pos);

                if (row.getType() == 0 && !row.snippetItem.isShared()) {
                    ids[count++] = row.snippetItem.getId();
                }
            }

            Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
            intent.setAction("snippetSharingFeature");
            Bundle args = new SnippetSharingArgs.Builder(Arrays.copyOf(ids, count)).build().toBundle();
            intent.putExtras(args);
            requireActivity().startActivity(intent);
        }
    }

    /**
     * True when every selected row is a package row; an empty list also gives true, but
     * shareSelection returns before calling this on an empty selection.
     */
    private boolean isAllPackagesSelected(List<Integer> selectedPositions) {
        int totalSelected = selectedPositions.size();
        int packageCount = 0;

        for (int pos : selectedPositions) {
            int rowType = displayItems.get(pos).getType();

            if (rowType == 1) {
                packageCount++;
            }
        }

        return packageCount == totalSelected;
    }

    /**
     * A package id of 0 is treated like no package here, matching findFirstSelectedPackageId.
     */
    private boolean containsPackagedSnippet(List<Integer> selectedPositions) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            SnippetAdapter.SnippetRow row = displayItems.get(position);

            if (row.getType() == 0
                    && row.snippetItem.getPackageId() != null
                    && row.snippetItem.getPackageId() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action string tells the container activity which screen to show; the ids travel in the
     * args bundle.
     */
    private void openPackageSharing(long[] ids) {
        Intent intent = new Intent(requireContext(), FragmentNavigationContainerActivity.class);
        intent.setAction("packageSharingFeature");
        Bundle args = new PackageSharingArgs.Builder(ids).build().toBundle();
        intent.putExtras(args);
        requireActivity().startActivity(intent);
    }

    /**
     * Cancel closes the dialog and nothing is shared.
     */
    private void confirmSharePackages(long[] ids) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.share_package_title)
                .setMessage(R.string.share_package_share_message)
                .setPositiveButton(R.string.share_package_button, (dialog, which) -> openPackageSharing(ids))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The row at position is the drop target; its package id is resolved to the database model
     * that the move logic checks for its shared flag.
     */
    private void moveSnippetAtPosition(List<Long> snippetIds, int position) {
        long packageId = displayItems.get(position).packageItem.getId();
        SnippetPackageDBModel packageDBModel = snippetPackageAdapter.getItemByLocalId(packageId);

        moveSnippetsToPackage(snippetIds, packageDBModel);
    }

    /**
     * A null target package means only the snippets' own shared flags decide the permission check.
     * Clearing the package id moves each snippet to the root. Ids that no longer exist in the
     * database are skipped. The changes are saved, then the list reloads and a full sync starts.
     */
    private void removeSnippetsFromPackage(List<Long> snippetIds) {
        if (!canEditSnippets(snippetIds, null)) {
            new MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        for (Long id : snippetIds) {
            SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(id);
            if (snippet != null) {
                snippet.setPackageId(null);
                AppInstance.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }
        reloadData();
        AppInstance.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * After the permission check there are three outcomes. Moving any shared snippet into an
     * unshared package asks first and then shares that package. Moving any unshared snippet into a
     * shared package marks every moved snippet shared. Anything else is a plain move. The first
     * two conditions exclude each other, because one needs the target shared and the other needs
     * it unshared.
     */
    private void moveSnippetsToPackage(List<Long> ids, SnippetPackageDBModel packageDBModel) {
        if (!canEditSnippets(ids, packageDBModel)) {
            new MaterialAlertDialogBuilder(requireContext())
                    .setMessage(R.string.alert_edit_only_owner)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }

        boolean isMovingSharedSnippet = needsPackageShare(ids, packageDBModel);
        boolean isSharedPackageWithUnsharedSnippet = needsSnippetShare(ids, packageDBModel);

        if (isMovingSharedSnippet) {
            confirmShareSnippets(packageDBModel, ids);
        } else {
            if (isSharedPackageWithUnsharedSnippet) {
                addSnippetsToSharedPackage(packageDBModel, ids);
                return;
            }

            addSnippetsToPackage(packageDBModel, ids);
        }
    }

    /**
     * An authenticated team owner may always edit. Anyone else is refused when the target package
     * is shared or when any of the listed snippets is shared.
     */
    private boolean canEditSnippets(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (canShareNow()) return true;

        if (targetPackage != null && targetPackage.isShared()) return false;

        for (Long snippetId : snippetIds) {
            if (snippetAdapter.getItemByLocalId(snippetId).isShared()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the target is unshared and at least one snippet being moved is shared.
     */
    private boolean needsPackageShare(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (targetPackage.isShared()) return false;

        for (Long snippetId : snippetIds) {
            if (snippetAdapter.getItemByLocalId(snippetId).isShared()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the target is shared and at least one snippet being moved is unshared.
     */
    private boolean needsSnippetShare(List<Long> snippetIds, SnippetPackageDBModel targetPackage) {
        if (!targetPackage.isShared()) return false;
        for (Long snippetId : snippetIds) {
            SnippetDBModel snippet = snippetAdapter.getItemByLocalId(snippetId);
            if (!snippet.isShared()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Confirming moves the snippets and shares the package; cancelling leaves every snippet where
     * it was.
     */
    private void confirmShareSnippets(SnippetPackageDBModel packageDBModel, List<Long> ids) {
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.share_package_title)
                .setMessage(R.string.share_package_share_message)
                .setPositiveButton(R.string.share_package_button,
                        (dialog, w) -> moveSnippetsWithDialog(packageDBModel, ids))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Snippets are moved into the package first, so the share request made next for that package
     * covers them. The request uses the interactor's default share options. Ids missing from the
     * database are skipped.
     */
    private void moveSnippetsWithDialog(SnippetPackageDBModel packageDBModel, List<Long> ids) {
        for (Long snippetId : ids) {
            SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(snippetId);
            if (snippet != null) {
                snippet.setPackageId(packageDBModel.getIdInDatabase());
                AppInstance.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }

        PackageShareInteractor shareInteractor = new PackageShareInteractor();
        shareInteractor.sharePackage(packageDBModel, new ShareCallback(), shareInteractor.getShareOptions());

        reloadData();
        AppInstance.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Plain move: only the package id changes, and the shared flags are left as they were.
     */
    private void addSnippetsToPackage(SnippetPackageDBModel packageDBModel, List<Long> ids) {
        for (Long id : ids) {
            SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(id);
            if (snippet != null) {
                snippet.setPackageId(packageDBModel.getIdInDatabase());
                AppInstance.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }
        reloadData();
        AppInstance.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * Each moved snippet takes the shared package's id and is marked shared, so its sharing
     * matches the package's.
     */
    private void addSnippetsToSharedPackage(SnippetPackageDBModel packageDBModel, List<Long> ids) {
        for (Long id : ids) {
            SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(id);
            if (snippet != null) {
                snippet.setPackageId(packageDBModel.getIdInDatabase());
                snippet.setShared(true);
                AppInstance.getInstance().getSnippetApiAdapter().putItem(snippet);
            }
        }
        reloadData();
        AppInstance.getInstance().getSyncServiceHelper().startFullSync();
    }

    /**
     * During selection a tap toggles the row with a 300 ms animation delay. Finishing the mode
     * when the last row is deselected keeps an empty action mode from staying open. Otherwise the
     * mode is invalidated so the menu reflects the new selection. Outside selection, a snippet row
     * runs and a package row opens; header rows do nothing.
     */
    @Override
    public void onItemClick(int position, ListItemViewHolder holder) {
        if (selectionMode.isActive()) {
            adapter.setAnimationDelay(300L);
            adapter.toggleSelection(position);
            holder.setChecked(adapter.isSelected(position), adapter.getAnimationDelay());
            if (adapter.getSelectedCount() == 0) {
                selectionMode.getActionMode().finish();
            } else {
                selectionMode.getActionMode().invalidate();
            }
        } else {
            SnippetAdapter.SnippetRow row = displayItems.get(position);
            if (row.getType() == 0) {
                runSnippetById(row.snippetItem.getId());
            } else if (row.getType() == 1) {
                openPackage(row.packageItem.getId());
            }
        }
    }

    /**
     * The first long press selects the pressed row and then starts the action mode. Once selection
     * is active it behaves like a tap. Returning true consumes the press.
     */
    @Override
    public boolean onItemLongClick(int position, ListItemViewHolder holder) {
        if (!selectionMode.isActive()) {
            adapter.toggleSelection(position);
            holder.setChecked(adapter.isSelected(position), adapter.getAnimationDelay());
            selectionMode.start((AppCompatActivity) requireActivity(), this);
        } else {
            onItemClick(position, holder);
        }
        return true;
    }

    /**
     * Search state is reset because the search field is rebuilt with the view. The auto-scroller
     * attached in onCreateView is detached here.
     */
    @Override
    public void onDestroyView() {
        searchExpanded = false;
        searchQuery = "";
        dragScroller.detach();
        super.onDestroyView();
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets_title;
    }

    /**
     * Only a row that is already selected starts a drag; any other row falls back to the
     * long-click behaviour. Package rows are deselected first, so only snippets are carried. The
     * clip data holds the view id, while the drop handler reads the current selection from the
     * adapter. The shadow builder shows how many items are being dragged.
     */
    @Override
    public boolean onItemDragRequested(int position, Point touchPoint, ListItemViewHolder holder) {
        if (adapter.isSelected(position)) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position);
            if (viewHolder instanceof SnippetItemViewHolder) {
                deselectPackages();
                List<Integer> checkedItemPositions = adapter.getSelectedPositions();
                if (!checkedItemPositions.contains(viewHolder.getBindingAdapterPosition())) {
                    // Drag only the touched item when it is not part of the selection
                    checkedItemPositions.clear();
                    checkedItemPositions.add(viewHolder.getAbsoluteAdapterPosition());
                }

                ClipData data = ClipData.newPlainText(
                        "id",
                        Integer.toString(viewHolder.itemView.getId())
                );

                MultiItemShadowBuilder shadowBuilder = new MultiItemShadowBuilder(viewHolder.itemView, checkedItemPositions.size(), touchPoint);
                viewHolder.itemView.startDragAndDrop(data, shadowBuilder, viewHolder.itemView, 0);
            }
        } else {
            onItemLongClick(position, holder);

        }
        return true;
    }

    /**
     * Toggles every selected package row off and redraws it, invalidating the mode each time so
     * its menu and count follow.
     */
    private void deselectPackages() {
        List<Integer> selected = adapter.getSelectedPositions();
        for (int i = 0; i < selected.size(); i++) {
            int pos = selected.get(i);
            SnippetAdapter.SnippetRow row = displayItems.get(pos);

            if (row.getType() == 1) {
                adapter.toggleSelection(pos);
                adapter.notifyItemChanged(pos);

                selectionMode.getActionMode().invalidate();
            }
        }
    }

    /**
     * One dispatcher for every drop target. viewHolder is set when the view is a list row, and
     * pathItem when it is an item in the package path. DRAG_STARTED returns true so the view keeps
     * receiving events for this drag. DRAG_ENDED clears the highlight and falls through to return
     * false.
     */
    private boolean onDrag(View view, DragEvent dragEvent) {
        int action = dragEvent.getAction();
        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        PathItem pathItem = pathController.findPathItem(view);

        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                return true;

            case DragEvent.ACTION_DRAG_EXITED:
                return onDragExited(viewHolder, pathItem);

            case DragEvent.ACTION_DRAG_ENTERED:
                return onDragEntered(viewHolder, pathItem);

            case DragEvent.ACTION_DRAG_ENDED:
                onDragEnded(viewHolder);
                break;

            case DragEvent.ACTION_DROP:
                return handleDropOnItem(view, viewHolder, pathItem);

            case DragEvent.ACTION_DRAG_LOCATION:
                return onDragLocation(view, dragEvent);
        }
        return false;


    }

    /**
     * Dropping on a list row moves the selected snippets into the package that row holds. Dropping
     * anywhere else, such as on the path bar, moves them to the root, but only while a package is
     * open. The selection is cleared before the move starts. At the root a drop outside the list
     * does nothing yet still returns true.
     */
    private boolean handleDropOnItem(View view, RecyclerView.ViewHolder viewHolder, PathItem pathItem) {
        List<Integer> selected = adapter.getSelectedPositions();

        List<Long> selectedSnippetIds = getSelectedSnippetIds(selected);
        if (viewHolder instanceof SnippetAdapter.SnippetViewHolder) {
            int position = recyclerView.getChildAdapterPosition(view);
            clearSelection();
            moveSnippetAtPosition(selectedSnippetIds, position);
        } else {
            if (pathController == null) return false;

            if (selectedPackageId != -1L) {
                clearSelection();
                removeSnippetsFromPackage(selectedSnippetIds);
                if (pathItem != null) pathController.clearHighlight(pathItem);
            }
        }
        return true;
    }

    /**
     * The event's y is relative to the view under the finger, so the view's own y is added to get
     * a position inside the list.
     */
    private boolean onDragLocation(View view, DragEvent dragEvent) {
        autoScrollAt(view.getY() + dragEvent.getY());
        return true;
    }

    // Scrolls the list while dragging near its top or bottom edge
    private void autoScrollAt(float y) {
        if (recyclerView.getLayoutManager() == null) {
            return;
        }
        float height = recyclerView.getLayoutManager().getHeight();
        if (y < 0.15F * height) {
            recyclerView.smoothScrollBy(0, -100);
        } else if (y > height * 0.85F) {
            recyclerView.smoothScrollBy(0, 100);
        }
    }

    /**
     * Drag-exit removes the highlight from a list row or path item. It returns false when the view
     * is neither, so the system stops treating it as a target.
     */
    private boolean onDragExited(RecyclerView.ViewHolder viewHolder, PathItem pathItem) {
        if (viewHolder instanceof SnippetAdapter.SnippetViewHolder) {
            adapter.clearDropHighlight((SnippetAdapter.SnippetViewHolder) viewHolder);
        } else {
            if (pathItem == null) return false;

            pathController.clearHighlight(pathItem);
        }
        return true;
    }

    /**
     * Drag-enter highlights the list row or path item under the finger; it returns false when the
     * view is neither.
     */
    private boolean onDragEntered(RecyclerView.ViewHolder viewHolder, PathItem pathItem) {
        if (viewHolder instanceof SnippetAdapter.SnippetViewHolder) {
            adapter.highlightDropTarget((SnippetAdapter.SnippetViewHolder) viewHolder);
        } else {
            if (pathItem == null) return false;

            pathController.highlight(pathItem);
        }
        return true;
    }

    /**
     * Runs for every view that got the drag, so each row clears its own highlight at the end
     * whether or not the drop landed on it.
     */
    private boolean onDragEnded(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof SnippetAdapter.SnippetViewHolder) {
            adapter.clearDropHighlight((SnippetAdapter.SnippetViewHolder) viewHolder);
        }
        return true;
    }

    /**
     * Collects local ids of the snippet rows only; package and header rows among the positions are
     * skipped.
     */
    private List<Long> getSelectedSnippetIds(List<Integer> positions) {
        List<Long> ids = new ArrayList<>();

        for (Integer pos : positions) {
            SnippetAdapter.SnippetRow row = displayItems.get(pos);
            if (row.getType() == 0) {
                ids.add(row.snippetItem.getId());
            }
        }
        return ids;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.snippets_top_bar_filter, menu);
        updateFilterMenu(menu);
    }

    /**
     * The ownership filter is hidden entirely for users without a team. Otherwise the icon shows
     * vault_gear for All and vault_1 for Team or Personal, and the matching radio item is checked.
     * When the filter string is not one of the three names, the menu is left unchanged.
     */
    private void updateFilterMenu(Menu menu) {
        MenuItemImpl filterItem = (MenuItemImpl) menu.findItem(R.id.snippets_filter_type);
        boolean hasFilter = AppSettings.getInstance().hasTeam();

        if (!hasFilter) {
            if (filterItem != null){
                filterItem.setVisible(false);
            }
            return;
        }

        switch (ownershipFilter) {

            case "Team":
                filterItem.setIcon(R.drawable.vault_1);
                menu.findItem(R.id.team_only).setChecked(true);
                break;

            case "Personal":

                filterItem.setIcon(R.drawable.vault_1);

                menu.findItem(R.id.personal_only).setChecked(true);
                break;
            case "All":
                filterItem.setIcon(R.drawable.vault_gear);
                menu.findItem(R.id.all_items).setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * The swipeable list layout is inflated straight into content_frame of the grid layout, so
     * view is that container. The empty view is set up only when an empty layout resource exists
     * and the container is present. The recycler view is created before the auto-scroller attaches
     * to it. The sync observer is tied to the view lifecycle, so it stops when the view is
     * destroyed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View mainView = inflater.inflate(R.layout.grid_view_layout, container, false);
        View view = inflater.inflate(R.layout.swipable_recycler_fragment, mainView.findViewById(R.id.content_frame));

        ViewGroup emptyViewContainer = view.findViewById(R.id.empty_view_container);

        if (getEmptyLayoutRes() != 0 && emptyViewContainer != null) {
            emptyView.setEmptyView(inflater.inflate(getEmptyLayoutRes(), emptyViewContainer));
            TextView searchHint = mainView.findViewById(R.id.search_hint);
            emptyView.setSearchHintView(searchHint);
            emptyView.setHint(R.string.empty_hint_snippets);
            emptyView.update(false,false,null);
        }

        setupRecyclerView(mainView);
        setupActionBar();

        swipeRefreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshStyler.apply(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());
        dragScroller.attach(getActivity(), recyclerView);
        AppSettings.getInstance().getSyncInProgress().observe(getViewLifecycleOwner(), this::onRefreshChanged);
        setEmptyHintShown(emptyHintShown);
        return mainView;
    }

    /**
     * Confirm on the sheet opens the snippet creator; cancel opens the package editor. The
     * listener is set after show, since the buttons only fire later on user action.
     */
    private void showNewSnippetSheet() {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.show(requireActivity()
                .getSupportFragmentManager(), "SnippetsModalActionBottomSheet");
        dialog.setListener(new ConfirmDialogFragment.ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                openCreateSnippet();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                openPackageEditor();
            }
        });
    }

    /**
     * The current selectedPackageId, -1 at the root, is passed so a new snippet lands in the
     * package being browsed. The back stack entry returns to this list when the creator closes.
     */
    private void openCreateSnippet() {
        Analytics.getInstance().reportNewSnippetClicked();

        CreateSnippet createSnippet = CreateSnippet.newInstance(null, selectedPackageId, false);
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, createSnippet)
                .addToBackStack(null).commit();
    }

    /**
     * The editor's result arrives in onSyncResult, which starts a full sync.
     */
    private void openPackageEditor() {
        Intent intent = new Intent(requireContext(), SnippetPackagesActivity.class);
        intent.setAction("actionEditPackage");
        packageLauncher.launch(intent);

        Analytics.getInstance().reportNewPackageClicked();
    }

    /**
     * Returns quietly when the current bottom menu has no search item.
     */
    private void setupSearchMenu() {
        MenuItemImpl searchItem = toolbarController.findMenuItem(R.id.search);
        if (searchItem == null) return;
        SearchMenuHelper searchMenu = new SearchMenuHelper(getActivity(), searchItem);
        searchMenu.setup();
        searchMenu.setOnActionExpandListener(createExpandListener());
        searchMenu.setOnQueryTextListener(createQueryListener());
    }

    /**
     * The path bar starts at the root, and its items share the drag listener so snippets can be
     * dropped onto them.
     */
    private void setupPathView(View view) {
        ViewGroup layout = view.findViewById(R.id.gird_path_layout_parent);
        pathController = new PackagePathView(
                getActivity(), layout, this::onPathItemClicked,
                dragListener, AppInstance.getInstance().getSnippetPackageDBAdapter()
        );
        pathController.showPackage(-1L);
    }

    /**
     * The path parent is a drop target too, which lets a drop anywhere on the bar move snippets to
     * the root. The adapter is built on displayItems itself, so list rebuilds only need a notify
     * call afterwards.
     */
    private void setupRecyclerView(View view) {
        LinearLayout pathParent = view.findViewById(R.id.gird_path_layout_parent);
        pathParent.setOnDragListener(dragListener);

        recyclerView = view.findViewById(R.id.recycler_view);
        int spaceL = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int spaceT = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        setupPathView(view);

        recyclerView.addItemDecoration(new GridSpacingDecoration(spaceL, spaceT));
        adapter = new SnippetAdapter(displayItems, this, dragListener);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Pull to refresh starts a full sync. The spinner is stopped later by onRefreshChanged once
     * the sync-in-progress value turns false.
     */
    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return SnippetsFragment::startSync;
    }

    /**
     * Only the root path item (package id -1) reacts to a click; other path items are ignored
     * here.
     */
    private void onPathItemClicked(View view) {
        PathItem pathItem = (PathItem) view.getTag();
        if (pathItem.packageId == -1) {
            exitPackageView();
        }
    }

    /**
     * selectedPackageId is reset before reloadData, because reloadData may hand back the last
     * result at once, and applySearch must see the root.
     */
    private void exitPackageView() {
        pathController.showPackage(-1L);
        selectedPackageId = -1L;
        reloadData();
    }

    private void setEmptyHintShown(boolean emptyHintShown) {
        this.emptyHintShown = emptyHintShown;
    }

    /**
     * Returns true when already at the root, so the caller can go on with its own back handling.
     * Returns false after leaving a package for the root.
     */
    public boolean exitPackageIfOpen() {
        boolean atRoot = selectedPackageId == -1L;
        if (!atRoot) {
            exitPackageView();
        }
        return atRoot;
    }

    /**
     * The activity result launchers are registered here, because AndroidX requires registration
     * before the fragment is started. SortMenuHelper calls reloadData when the sort order changes,
     * so the loader re-sorts. Options menu callbacks are enabled for the ownership filter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        snippetDuplicator = new SnippetDuplicator(AppInstance.getInstance().getSnippetDBAdapter(), this);
        toolbar = requireActivity().findViewById(R.id.toolbar);
        sortHelper = new SortMenuHelper(getSortPreferenceKey(), this::reloadData);
        packageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSyncResult);
        variablesLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onSnippetResultReceived);
        Analytics.getInstance().reportSnippetsScreenOpened();
        setHasOptionsMenu(true);
    }

    /**
     * The toolbar refresh and EventBus registration happen on every resume. The list reloads
     * unless setSuppressReload(true) was called.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
        EventBus.getDefault().register(this);
        if (!isSuppressReload()) {
            reloadData();
        }
    }

    public int getContextMenuRes() {
        return R.menu.snippets_contextual_menu;
    }

    private void setupSortMenu() {
        sortHelper.setupMenu(toolbarController.getMenu());
    }

    /**
     * True when the first selected position lies inside displayItems. For example, with 5 rows and
     * position 4, 5 - 4 = 1, which passes.
     */
    private boolean canDuplicate(List<Integer> positions) {
        return displayItems.size() - positions.get(0) >= 1;
    }

    /**
     * Produces one flat list: a packages header, then packages sorted by the stored sort type,
     * then a snippets header and the sorted snippets. Each header appears only when its section is
     * non-empty. The last result is cached so a restarted loader can hand it back at once.
     */
    public static class SnippetsLoader extends AsyncTaskLoader<List<SnippetAdapter.SnippetRow>> {
        private final SnippetNameComparator snippetNameComparator = new SnippetNameComparator();
        private final SnippetDateComparator snippetDateComparator = new SnippetDateComparator();
        private final PackageNameComparator packageNameComparator = new PackageNameComparator();
        private final PackageDateComparator packageDateComparator = new PackageDateComparator();
        private List<SnippetAdapter.SnippetRow> cachedResults;


        protected SnippetsLoader(Context context) {
            super(context);
        }

        protected boolean showHeaders() {
            return true;
        }

        /**
         * Fills each package's snippet count by scanning all non-deleted snippets for a matching
         * package id; a snippet with a null package id is counted in no package.
         */
        protected List<PackageItem> loadPackages() {
            List<PackageItem> list = AppInstance.getInstance().getSnippetPackageDBAdapter().getAllPackageItems();
            List<SnippetDBModel> snippetsList = AppInstance.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted();
            for (PackageItem p : list) {
                long packageId = p.getId();
                int count = 0;
                for (SnippetDBModel snippet : snippetsList) {
                    Long snippetPackageId = snippet.getPackageId();
                    if (snippetPackageId != null && snippetPackageId == packageId) {
                        count++;
                    }
                }
                p.setSnippetsCount(count);
            }
            return list;
        }

        @Override
        public void deliverResult(List<SnippetAdapter.SnippetRow> data) {
            if (isReset()) {
                return;
            }
            cachedResults = data;
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        public List<SnippetAdapter.SnippetRow> loadInBackground() {
            // Built in a list of its own: cachedResults is read on the main thread and set there by
            // deliverResult.
            List<SnippetAdapter.SnippetRow> rows = new ArrayList<>();
            rows.addAll(buildPackageItems());
            rows.addAll(buildSnippetItems());
            return rows;
        }

        /**
         * The sort type is read at load time. ByName sorts by name, and every other type sorts by
         * date.
         */
        protected List<SnippetAdapter.SnippetRow> buildPackageItems() {
            List<SnippetAdapter.SnippetRow> itemList = new ArrayList<>();
            List<PackageItem> list = loadPackages();
            if (!list.isEmpty()) {
                if (showHeaders())
                    itemList.add(new SnippetAdapter.SnippetRow(getContext().getString(R.string.snippet_package_header)));
                if (getSortType().equals(SortType.ByName)) {
                    Collections.sort(list, packageNameComparator);
                } else {
                    Collections.sort(list, packageDateComparator);
                }
                for (PackageItem item : list) {
                    itemList.add(new SnippetAdapter.SnippetRow(item));
                }
            }
            return itemList;
        }

        /**
         * Snippets are read as display items from the database adapter and sorted with the same
         * rule as packages.
         */
        protected List<SnippetAdapter.SnippetRow> buildSnippetItems() {
            List<SnippetAdapter.SnippetRow> itemList = new ArrayList<>();

            List<SnippetItem> list = AppInstance.getInstance().getSnippetDBAdapter().getAllSnippetItems();
            if (!list.isEmpty()) {
                if (showHeaders())
                    itemList.add(new SnippetAdapter.SnippetRow(getContext().getString(R.string.snippets_header)));
                if (getSortType().equals(SortType.ByName)) {
                    Collections.sort(list, snippetNameComparator);
                } else {
                    Collections.sort(list, snippetDateComparator);
                }

                for (SnippetItem item : list) {
                    itemList.add(new SnippetAdapter.SnippetRow(item));
                }

            }
            return itemList;
        }

        @Override
        protected void onReset() {
            onStopLoading();
            if (cachedResults != null) {
                cachedResults = null;
            }
        }

        @Override
        protected void onStartLoading() {
            if (cachedResults != null) {
                deliverResult(cachedResults);
            }
            if (takeContentChanged() || cachedResults == null) {
                forceLoad();
            }
        }

        @Override
        protected void onStopLoading() {
            cancelLoad();
        }
    }

    /**
     * Holds the title and message for the single-item delete dialog.
     */
    private static class DialogContent {
        private String title;
        private String message;

        DialogContent(String title, String message) {
            this.title = title;
            this.message = message;
        }

    }

    /**
     * mode.finish runs only after the deletion, so the selected positions are read before the
     * action mode ends the selection.
     */
    private void onDeleteConfirmed(List itemsToDelete, ActionMode mode, DialogInterface dialog, int which) {
        // The cancel button and dismissal close the dialog without deleting.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteSelectedItems(itemsToDelete);
            mode.finish();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    private void onDeleteSingleConfirmed(List itemsToDelete, ActionMode mode, DialogInterface dialog, int which) {
        // Same handling as onDeleteConfirmed.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            deleteSelectedItems(itemsToDelete);
            mode.finish();
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Nothing happens when the activity is gone or finishing, or when no positions are given. One
     * position gets a dialog naming the item; several get the generic multi-delete dialog.
     */
    private void confirmDelete(List itemsToDelete, ActionMode mode) {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {

            if (itemsToDelete.isEmpty()) return;

            if (itemsToDelete.size() == 1) {
                confirmDeleteSingle(mode, itemsToDelete);
            } else {
                confirmDeleteMultiple(mode, itemsToDelete);
            }
        }
    }

    /**
     * The single position is cast from the raw list and used to read the row for the dialog text.
     * Both buttons share one listener, which checks which button was pressed.
     */
    private void confirmDeleteSingle(ActionMode mode, List itemsToDelete) {
        int position = (int) itemsToDelete.get(0);
        SnippetAdapter.SnippetRow selectedRow = displayItems.get(position);


        DialogContent content = buildDeleteDialogContent(selectedRow);
        if (content != null) {
            DialogInterface.OnClickListener listener = (dialog, which) ->
                    onDeleteSingleConfirmed(itemsToDelete, mode, dialog, which);

            new MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(content.title)
                    .setMessage(content.message)
                    .setCancelable(true)
                    .setPositiveButton(R.string.delete, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .create()
                    .show();
        }
    }

    /**
     * Package rows are checked before snippet rows. A row carrying neither, such as a header,
     * gives null, and then no dialog is shown.
     */
    private DialogContent buildDeleteDialogContent(SnippetAdapter.SnippetRow selectedRow) {
        String title, message;

        if (selectedRow.packageItem != null) {
            title = getString(R.string.snippets_delete_title,
                    selectedRow.packageItem.getLabel());
            message = getString(R.string.package_delete_message);
        } else if (selectedRow.snippetItem != null) {
            title = getString(R.string.snippets_delete_title,
                    selectedRow.snippetItem.getTitle());
            message = getString(R.string.snippet_delete_message);

        } else {
            return null;
        }
        return new DialogContent(title, message);
    }

    /**
     * Both buttons go to onDeleteConfirmed, which deletes only on the positive button.
     */
    private void confirmDeleteMultiple(ActionMode mode, List itemsToDelete) {
        DialogInterface.OnClickListener listener = (dialog, which) ->
                onDeleteConfirmed(itemsToDelete, mode, dialog, which);

        new DeleteDialogFactory(new MaterialAlertDialogBuilder(requireActivity()))
                .buildDeleteMultipleDialog()
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.cancel, listener)
                .create()
                .show();
    }

    public int getEmptyLayoutRes() {
        return R.layout.snippets_empty_layout;
    }

    /**
     * Nothing happens with an empty selection. When any selected item may not be deleted, an alert
     * is shown and the selection and action mode stay as they are.
     */
    private void deleteSelected(ActionMode mode) {
        List<Integer> checkedItemPositions = adapter.getSelectedPositions();
        if (checkedItemPositions.isEmpty()) return;

        if (canDeleteSelection(checkedItemPositions)) {
            confirmDelete(checkedItemPositions, mode);
        } else {
            new MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.delete_shared_item_alert_message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * A snippet row is blocked when the snippet is shared and the user is not a team owner. A
     * package row is blocked by the same rule applied to the package itself or to any snippet
     * inside it. For example, a non-owner selecting an unshared package that holds one shared
     * snippet is refused through the inner loop. Rows of any other type are skipped.
     */
    private boolean canDeleteSelection(List<Integer> positions) {
        boolean notAllow = false;
        for (int i = 0; i < positions.size(); i++) {
            int position = positions.get(i);
            SnippetAdapter.SnippetRow selectedRow = displayItems.get(position);
            if (selectedRow.getType() == 0) {
                SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter()
                        .getItemByLocalId(selectedRow.snippetItem.getId());
                if (!snippet.isShared() || AppSettings.getInstance().isTeamOwner()) {
                    continue;
                }
            } else if (selectedRow.getType() == 1) {
                long packageId = selectedRow.packageItem.getId();
                List<SnippetDBModel> snippetsInPackage = AppInstance.getInstance().getSnippetDBAdapter()
                        .getSnippetModelsByPackageId(packageId);
                for (SnippetDBModel snippet : snippetsInPackage) {
                    if (snippet.isShared() && !AppSettings.getInstance().isTeamOwner()) {
                        notAllow = true;
                    }
                }
                SnippetPackageDBModel dbModel = AppInstance.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(packageId);
                if (!dbModel.isShared() || AppSettings.getInstance().isTeamOwner()) {
                    continue;
                }
            } else {
                continue;
            }
            notAllow = true;
        }
        return !notAllow;
    }

    /**
     * Selects every row not yet selected except headers, which have type -1, then redraws the
     * whole list.
     */
    private void selectAllItems() {
        List<Integer> selected = adapter.getSelectedPositions();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            SnippetAdapter.SnippetRow row = displayItems.get(i);
            boolean isSelected = selected.contains(i);
            boolean isRegularRow = row.getType() != -1;
            if (!isSelected && isRegularRow) {
                adapter.toggleSelection(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The onboarding sheet is offered only at the root, and only when OnboardingHelper says it is
     * still due.
     */
    protected boolean shouldShowOnboarding() {
        return selectedPackageId == -1L && onboardingHelper.shouldShowActionSheet();
    }

    /**
     * The fragment's options menu holds only the ownership filter, so every click goes to the
     * filter handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onFilterMenuItemSelected(item);
    }

    /**
     * Pull to refresh is enabled only for authenticated users; the setting is refreshed on each
     * start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(AppSettings.getInstance().isAuthenticated());
        }
    }

    /**
     * Runs only with exactly one row selected. A snippet is handed to resultListener for editing,
     * so setResultListener must have been called. A package opens the package editor with its id.
     */
    private void editSelected() {
        List<Integer> selected = adapter.getSelectedPositions();
        if (selected == null || selected.size() != 1) return;
        SnippetAdapter.SnippetRow row = displayItems.get(selected.get(0));

        if (row.getType() == 0) {
            Analytics.getInstance().reportEditSnippetClicked();
            resultListener.onEditSnippet(row.snippetItem.getId());
        } else if (row.getType() == 1) {
            openPackageEditorFor(row.packageItem.getId());
        }
    }

    /**
     * Scans every non-deleted snippet-host link and posts a new link from the target snippet to
     * each host linked to the source.
     */
    private void copyHostsToSnippet(long sourceSnippetId, long targetSnippetId) {
        DbAdapterAbstract<SnippetHostDBModel> shAdapter = AppInstance.getInstance().getSnippetHostDBAdapter();
        ApiAdapterAbstract<SnippetHostDBModel> api = AppInstance.getInstance().getSnippetHostApiAdapter();

        List<SnippetHostDBModel> allLinks = shAdapter.getItemListWhichNotDeleted();

        ArrayList<Long> hostIds = new ArrayList<>();
        for (SnippetHostDBModel link : allLinks) {
            if (link.getSnippetId() == sourceSnippetId) {
                hostIds.add(link.getHostId());
            }
        }

        for (Long hostId : hostIds) {
            api.postItem(new SnippetHostDBModel(targetSnippetId, hostId));
        }
    }

    /**
     * Same editor as a new package, but with a package id in the args, so it opens that package
     * for editing.
     */
    private void openPackageEditorFor(long packageId) {
        Intent intent = new Intent(requireContext(), SnippetPackagesActivity.class);
        PackageEditorArgs.Builder b = new PackageEditorArgs.Builder();
        b.setPackageId(packageId);
        Bundle args = b.build().toBundle();
        intent.setAction("actionEditPackage");
        intent.putExtras(args);
        packageLauncher.launch(intent);
    }

    /**
     * Copies the first selected row's snippet and sets its package and shared flag on the copy.
     * The duplicator reports back through onSnippetDuplicated, which saves the copy.
     */
    private void duplicateSelected() {
        List<Integer> selected = adapter.getSelectedPositions();
        if (canDuplicate(selected)) {
            SnippetAdapter.SnippetRow row = displayItems.get(selected.get(0));
            SnippetItem copy = new SnippetItem(row.snippetItem);
            copy.setPackageId(row.snippetItem.getPackageId());
            copy.setShared(row.snippetItem.isShared());
            snippetDuplicator.duplicate(copy);
        }
    }

    /**
     * A snippet row is deleted with its links. A package row first deletes every snippet in it and
     * then the package itself. The count covers snippets only. For example, one snippet plus a
     * package holding 3 snippets gives 4. The analytics report, listener callback and reload run
     * once after the loop.
     */
    private void deleteSelectedItems(List<Integer> selectedPositions) {
        adapter.setAnimationDelay(0L);
        int deletedCount = 0;
        for (int i = 0; i < selectedPositions.size(); i++) {
            int position = selectedPositions.get(i);
            if (displayItems.get(position).getType() == 0) {
                SnippetDBModel snippet = AppInstance.getInstance().getSnippetDBAdapter().getItemByLocalId(
                        displayItems.get(position).snippetItem.getId());
                deleteSnippetAndLinks(snippet);
                deletedCount++;
            } else if (displayItems.get(position).getType() == 1) {
                long packageId = displayItems.get(position).packageItem.getId();
                List<SnippetDBModel> snippetsInPackage = AppInstance.getInstance().getSnippetDBAdapter()
                        .getSnippetModelsByPackageId(packageId);
                for (SnippetDBModel snippet : snippetsInPackage) {
                    deleteSnippetAndLinks(snippet);
                    deletedCount++;
                }
                SnippetPackageDBModel packageDBModel =
                        AppInstance.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(packageId);
                AppInstance.getInstance().getSnippetPackageApiAdapter().deleteItem(packageDBModel);
                Analytics.getInstance().reportPackageDeleted(packageDBModel);
            }
        }
        trackDeletion(deletedCount);
        resultListener.onSnippetsDeleted();
        reloadData();

    }

    /**
     * The count left after deletion comes from the database. Any exception is sent to the crash
     * reporter and not rethrown, so the deletion flow goes on.
     */
    private void trackDeletion(int deletedSnippetsCount) {
        try {
            final int snippetsCountAfterDeletion = AppInstance.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted().size();
            Analytics.getInstance().reportSnippetsDeleted(snippetsCountAfterDeletion, deletedSnippetsCount);
        } catch (Exception e) {
            CrashReporter.INSTANCE.report(e);
        }
    }

    /**
     * Clears the adapter's selection before ending the selection mode.
     */
    private void clearSelection() {
        adapter.clearSelection();
        selectionMode.finish();
    }

    /**
     * SSH configs that use this snippet at startup have that reference cleared and saved. Its host
     * links are deleted before the snippet itself. Comparisons use the snippet's database id,
     * boxed to Long for the equals call.
     */
    private void deleteSnippetAndLinks(SnippetDBModel snippet) {
        List<SnippetHostDBModel> snippetHosts = AppInstance.getInstance().getSnippetHostDBAdapter().getItemListWhichNotDeleted();
        List<SshRemoteConfigDBModel> remoteConfigs = AppInstance.getInstance().getSshConfigDBAdapter().getItemListWhichNotDeleted();
        long snippetId = snippet.getIdInDatabase();

        for (SshRemoteConfigDBModel config : remoteConfigs) {
            if (config.getStartupSnippetId() != null) {
                if (config.getStartupSnippetId().equals(snippetId)) {
                    config.setStartupSnippetId(null);
                    AppInstance.getInstance().getSshConfigApiAdapter().putItem(config);
                }
            }
        }
        for (SnippetHostDBModel model : snippetHosts) {
            if (model.getSnippetId() == snippetId) {
                AppInstance.getInstance().getSnippetHostApiAdapter().deleteItem(model);
            }
        }
        AppInstance.getInstance().getSnippetApiAdapter().deleteItem(snippet);
    }

    /**
     * Both OK and CANCELED results open the detail screen, provided the intent carries a snippet
     * under the extra key; other result codes are ignored.
     */
    private void onSnippetResultReceived(ActivityResult activityResult) {
        int action = activityResult.getResultCode();
        if (action == Activity.RESULT_OK || action == Activity.RESULT_CANCELED) {
            Intent data = activityResult.getData();
            if (data == null) {
                return;
            }
            SnippetItem snippetItem = data.getParcelableExtra("snippetItemExtraKey");
            if (snippetItem == null) {
                return;
            }
            openSnippetDetail(snippetItem);
        }
    }

    /**
     * initLoader returns the existing loader or creates it, and forceLoad starts a new background
     * load even when a cached result exists; the rows arrive in onLoadFinished.
     */
    protected void reloadData() {
        getLoader().forceLoad();
    }

    private Loader<List<SnippetAdapter.SnippetRow>> getLoader() {
        return LoaderManager.getInstance(this).initLoader(3, null, this);
    }

    /**
     * Does nothing when the fragment is detached. The detail screen goes on the back stack under
     * the name "snippet execution", which runSnippet pops later. Each callback clears the listener
     * before running, so a later callback cannot start a second run. Host selection runs on hosts;
     * session selection runs in open terminal sessions with closeAfterRun false.
     */
    protected void openSnippetDetail(SnippetItem snippetItem) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        SnippetTabsFragment tabsFragment = new SnippetTabsFragment();
        tabsFragment.showSnippet(snippetItem);

        FragmentManager fm = activity.getSupportFragmentManager();
        fm.beginTransaction().setCustomAnimations(R.anim.alpha_down_in, R.anim.alpha_down_out)
                .setReorderingAllowed(true)
                .replace(R.id.content_frame, tabsFragment)
                .addToBackStack("snippet execution")
                .commit();

        tabsFragment.setSelectionListener(new SnippetTabsFragment.SelectionListener() {
            @Override
            public void onSelectionToggled(boolean closeAfterRun, ArrayList<Integer> hostIds) {
                tabsFragment.setSelectionListener(null);
                runSnippet(snippetItem, closeAfterRun, hostIds, null);
            }

            @Override
            public void onItemsSelected(ArrayList<Integer> sessionIds) {
                tabsFragment.setSelectionListener(null);
                runSnippet(snippetItem, false, null, sessionIds);
            }
        });
    }

    /**
     * Popping "snippet execution" inclusively removes the detail screen before the processing
     * activity starts. The host and session id lists are added only when present. The
     * closeAfterRun flag travels under the "snippet_processing_add_extension" key.
     * FLAG_ACTIVITY_CLEAR_TOP reuses an existing processing activity on the task instead of
     * stacking another.
     */
    private void runSnippet(SnippetItem snippetItem, boolean closeAfterRun,
                              ArrayList<Integer> hostIdList,
                              ArrayList<Integer> terminalSessionIdList) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        FragmentManager fm = activity.getSupportFragmentManager();
        fm.popBackStack("snippet execution", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        Intent processing = new Intent(activity, SnippetProcessingActivity.class);
        processing.putExtra("snippet_processing_snippet_item", snippetItem);
        processing.putExtra("snippet_processing_add_extension", closeAfterRun);
        if (hostIdList != null) {
            processing.putExtra("snippet_processing_host_ids_list", hostIdList);
        }
        if (terminalSessionIdList != null) {
            processing.putExtra("snippet_processing_session_ids_list", terminalSessionIdList);
        }
        processing.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(processing);
        getActivity().overridePendingTransition(R.anim.alpha_down_in, R.anim.alpha_down_out);
    }

    /**
     * The variables screen returns its result to onSnippetResultReceived, which opens the detail
     * screen for the filled-in snippet.
     */
    private void openVariablesSetup(SnippetItem snippetItem, SnippetSourceOrigin origin) {
        Intent variablesIntent = new Intent(requireContext(), NavigationRouterResizableActivity.class);
        variablesIntent.setAction("snippetVariablesSetupScreen");
        Bundle bundle = new SnippetVariablesArgs.Builder(true, -1, snippetItem, false, origin).build().toBundle();
        variablesIntent.putExtras(bundle);
        variablesLauncher.launch(variablesIntent);
    }

    public void setSuppressReload(boolean suppressReload) {
        this.suppressReload = suppressReload;
    }

    protected boolean isSuppressReload() {
        return suppressReload;
    }

    /**
     * The options menu is invalidated so the filter icon and checked item are redrawn, and the
     * data reloads so the new split is applied.
     */
    private void setOwnershipFilter(String filter) {
        this.ownershipFilter = filter;

        requireActivity().invalidateOptionsMenu();

        reloadData();
    }

    /**
     * The Team filter gets an owner or member hint; All and Personal share the generic hint.
     */
    private void showEmptyHint(boolean isTeamFilter) {
        if (isTeamFilter) {
            if (AppSettings.getInstance().isTeamOwner()) {
                emptyView.setHint(R.string.empty_hint_snippets_team);
            } else emptyView.setHint(R.string.empty_hint_snippets_team_member);
        } else {
            emptyView.setHint(R.string.empty_hint_snippets);
        }
    }

    /**
     * Returns early when the fragment is not attached, since loader callbacks can still arrive
     * then. The search results are built first and then narrowed to the open package or to the
     * root. For example, at the root with an empty query you get a packages header and all
     * packages, plus a snippets header and only the unpackaged snippets. The header is dropped
     * when no unpackaged snippet remains. A LoadingStateEvent(false) is posted after each rebuild.
     */
    public void applySearch(String query) {
        if (!isAdded()) return;
        displayItems.clear();
        buildSearchResults(query.toLowerCase(Locale.ENGLISH));

        if (selectedPackageId != -1L) {
            // update path view & items of the open package
            updatePathView(selectedPackageId);
            filterByPackage(selectedPackageId, !query.isEmpty());
        } else {
            // show top-level items only
            filterUnpackagedItems(!query.isEmpty());
        }

        showEmptyHint("Team".equals(ownershipFilter));
        emptyView.update(adapter.getItemCount() == 0 && !initialLoad, "Team".equals(ownershipFilter), query);
        toolbarController.refreshMenu();
        adapter.notifyDataSetChanged();

        EventBus.getDefault().post(new LoadingStateEvent(false));
    }

    /**
     * Splits allItems into snippet rows and package rows, filtered by the shared flag for Team and
     * Personal and unfiltered for All. Rows carrying neither item are dropped, and an unknown
     * filter string returns two empty lists.
     */
    private SnippetAdapter.RowPair splitItemsByOwnership() {
        List<SnippetAdapter.SnippetRow> snippets = new ArrayList<>();
        List<SnippetAdapter.SnippetRow> packages = new ArrayList<>();
        switch (ownershipFilter) {
            case "Team":
                for (SnippetAdapter.SnippetRow row : allItems) {
                    if (row.snippetItem != null && row.snippetItem.isShared()) {
                        snippets.add(row);
                    } else if (row.packageItem != null && row.packageItem.isShared()) {
                        packages.add(row);
                    }
                }
                break;
            case "Personal":
                for (SnippetAdapter.SnippetRow row : allItems) {

                    if (row.snippetItem != null && !row.snippetItem.isShared()) {
                        snippets.add(row);
                    } else if (row.packageItem != null && !row.packageItem.isShared()) {
                        packages.add(row);
                    }
                }
                break;
            case "All":
                for (SnippetAdapter.SnippetRow row : allItems) {
                    if (row.snippetItem != null) {
                        snippets.add(row);
                    } else if (row.packageItem != null) {
                        packages.add(row);
                    }
                }
                break;
            default:
                break;
        }
        return new SnippetAdapter.RowPair(snippets, packages);
    }

    /**
     * While searching, every row is kept, so packaged snippets found by the query show at the
     * root. Otherwise snippets that belong to a package are dropped. hasTop records whether any
     * snippet row remains. For example, [packages header, package A, snippets header, snippet in
     * A] loses the snippet and then the snippets header.
     */
    private void filterUnpackagedItems(boolean isSearching) {
        List<SnippetAdapter.SnippetRow> source = new ArrayList<>(displayItems);
        displayItems.clear();

        boolean hasTop = false;
        for (SnippetAdapter.SnippetRow row : source) {
            SnippetItem snippet = row.snippetItem;
            if (isSearching) {
                if (snippet != null) hasTop = true;
            } else if (snippet != null) {
                if (snippet.getPackageId() != null) {
                    continue;
                }
                hasTop = true;
            }
            displayItems.add(row);
        }

        removeHeaderIfEmpty(hasTop);
    }

    /**
     * Removes only the first row whose title equals the localized snippets header; the packages
     * header is never touched here.
     */
    private void removeHeaderIfEmpty(boolean hasSnippets) {
        if (hasSnippets) return;
        int index = -1;
        String header = getString(R.string.snippets_header);
        for (int i = 0; i < displayItems.size(); i++) {
            SnippetAdapter.SnippetRow row = displayItems.get(i);
            if (header.equals(row.title)) {
                index = i;
                break;
            }
        }
        if (index != -1) displayItems.remove(index);
    }

    /**
     * Expanding hides the navigation bar and redraws the bar so the add button hides. Collapsing
     * resets the query and shows the navigation bar. If a selection is still active on collapse,
     * the contextual menu is restored and the visibility rules reapplied.
     */
    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                EventBus.getDefault().post(new NavigationBarVisibilityEvent(false));
                searchExpanded = true;
                updateToolbar();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                setEmptyHintShown(false);
                searchExpanded = false;
                updateToolbar();
                searchQuery = "";
                EventBus.getDefault().post(new NavigationBarVisibilityEvent(true));
                if (selectionMode.isActive()) {
                    toolbarController.setMenu(getBottomBarMenuRes());
                    onPrepareActionMode(selectionMode.getActionMode(), null);
                }
                return true;
            }
        };
    }

    /**
     * Submit and each text change both store the query and rebuild the list, so filtering follows
     * every keystroke.
     */
    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchQuery = query;
                SnippetsFragment.this.applySearch(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchQuery = newText;
                SnippetsFragment.this.applySearch(newText);
                return true;
            }
        };
    }

    /**
     * Must be set before editing or deleting, because editSelected and deleteSelectedItems call it
     * without a null check.
     */
    public void setResultListener(SnippetsListener resultListener) {
        this.resultListener = resultListener;
    }

    public SnippetItem getSnippetAt(int position) {
        return displayItems.get(position).snippetItem;
    }

    private boolean isAdminUser() {
        return AppSettings.getInstance().isTeamOwner();
    }

    /**
     * A selection that mixes snippets and packages cannot be shared. Otherwise it is shareable
     * when at least one selected item of its kind is still unshared. For example, two snippets
     * with one shared give true, and two shared packages give false. Header rows count toward
     * neither kind.
     */
    private boolean isShareableSelection(List<Integer> positions) {
        if (positions.isEmpty()) return false;
        int snippetsCount = 0, packagesCount = 0;
        int unsharedSnippetCount = 0, unsharedPackageCount = 0;
        for (int i = 0; i < positions.size(); i++) {

            int position = positions.get(i);
            if (displayItems.get(position).getType() == 0) {
                snippetsCount++;
                if (!displayItems.get(position).snippetItem.isShared())
                    unsharedSnippetCount++;
            }
            if (displayItems.get(position).getType() == 1) {
                packagesCount++;
                if (!displayItems.get(position).packageItem.isShared())
                    unsharedPackageCount++;
            }
        }
        if (snippetsCount > 0 && packagesCount > 0) {
            return false;
        }
        return unsharedPackageCount == 0 && unsharedSnippetCount > 0 ||
                unsharedPackageCount > 0 && unsharedSnippetCount == 0;
    }

    protected boolean shouldShowHeaders() {
        return true;
    }

    /**
     * Sharing-related actions need an authenticated session and the team owner role.
     */
    private boolean canShareNow() {
        return AppSettings.getInstance().isAuthenticated() && isAdminUser();
    }

}
