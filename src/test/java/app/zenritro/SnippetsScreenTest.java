/*
 * Robolectric tests of the snippets list in the start activity. Each test stores packages,
 * snippets and links through the app adapters, then start() builds a new activity and the helpers
 * click rows, menu items and dialogs. The list loads on another thread, so expectRows and row poll
 * the main looper until the adapter shows the wanted rows. rows() renders the adapter as strings:
 * titles for snippets, bracketed labels for packages and # for headers. Most checks compare those
 * lists.
 */
package app.zenritro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.snippets.CreateSnippet;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.navigation.SnippetPackagesActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import packages.PackageEditorArgs;
import sharing.PackageSharingArgs;
import sharing.SnippetSharingArgs;

/** The snippets screen as a user drives it from the start activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class SnippetsScreenTest {
    private final AppInstance app = AppInstance.getInstance();
    private SshNavigationDrawerActivity activity;
    /**
     * Replaced on every start(), together with activity.
     */
    private SnippetsFragment fragment;

    @Test
    public void listShowsPackagesThenRootSnippetsByName() {
        long tools = pkg("Tools");
        snippet("b", null, false);
        snippet("df", tools, false);
        snippet("a", null, false);
        start();
        // At the root, packages come first under a header, then a second header and the root
        // snippets sorted by name; df stays inside Tools.
        expectRows("#", "[Tools]", "#", "a", "b");
        assertEquals("Packages", ((TextView) row("#")).getText().toString());
        assertEquals("1 snippet", ((TextView) row("[Tools]").findViewById(R.id.footer_text)).getText().toString());
    }

    @Test
    public void searchShowsMatchesUnderHeadersAndCollapseRestores() {
        long tools = pkg("Tools");
        pkg("Deploy");
        snippet("deploy app", tools, false);
        snippet("ls", null, false);
        start();
        MenuItem search = bar().getMenu().findItem(R.id.search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("dep", false);
        // dep matches the Deploy package label, and also the snippet deploy app even though it
        // lives in Tools, while Tools itself drops out.
        expectRows("#", "[Deploy]", "#", "deploy app");
        search.collapseActionView();
        // Collapsing restores the root list: both packages by name, then ls, with deploy app back
        // inside Tools.
        expectRows("#", "[Deploy]", "[Tools]", "#", "ls");
    }

    @Test
    public void ownershipFilterNeedsTeamAndSplitsSharedItems() {
        snippet("mine", null, false);
        snippet("ours", null, true);
        start();
        // Without the has_team flag the filter item is hidden.
        assertFalse(options().findItem(R.id.snippets_filter_type).isVisible());
        account("has_team");
        // A new activity is needed so that the flag is read again.
        start();
        assertTrue(options().findItem(R.id.snippets_filter_type).isVisible());
        options().performIdentifierAction(R.id.team_only, 0);
        // team_only keeps the shared snippet and personal_only the unshared one.
        expectRows("#", "ours");
        assertTrue(options().findItem(R.id.team_only).isChecked());
        options().performIdentifierAction(R.id.personal_only, 0);
        expectRows("#", "mine");
        options().performIdentifierAction(R.id.all_items, 0);
        expectRows("#", "mine", "ours");
        assertTrue(options().findItem(R.id.all_items).isChecked());
    }

    @Test
    public void packageOpensWithPathAndRootOrBackReturns() {
        long tools = pkg("Tools");
        snippet("df", tools, false);
        snippet("ls", null, false);
        start();
        row("[Tools]").performClick();
        // Inside a package the rows have no headers.
        expectRows("df");
        ViewGroup path = activity.findViewById(R.id.gird_path_layout_parent);
        // Child 0 of the path bar goes back to the root, and child 1 names the open package.
        assertEquals("/ Tools", ((TextView) path.getChildAt(1)).getText().toString());
        path.getChildAt(0).performClick();
        expectRows("#", "[Tools]", "#", "ls");
        row("[Tools]").performClick();
        expectRows("df");
        activity.onBackPressed();
        expectRows("#", "[Tools]", "#", "ls");
        // Back leaves only the root entry in the path bar.
        assertEquals(1, path.getChildCount());
    }

    @Test
    public void addOpensSheetAtRootAndCtrlNCreatesSnippet() {
        start();
        // At the root the FAB opens the bottom sheet; its positive button creates a snippet and
        // its negative button starts the package editor.
        sheetButton(R.id.positive_button);
        assertTrue(shown() instanceof CreateSnippet);
        back();
        sheetButton(R.id.negative_button);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnippetPackagesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("actionEditPackage", editor.getAction());
        // Ctrl+N creates a snippet directly and shows a toast.
        activity.onKeyDown(KeyEvent.KEYCODE_N, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N, 0, KeyEvent.META_CTRL_ON));
        idle();
        assertTrue(shown() instanceof CreateSnippet);
        assertEquals("New snippet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionCountsSelectsAllClearsAndEdits() {
        long tools = pkg("Tools");
        snippet("a", null, false);
        snippet("b", null, false);
        start();
        // A long press starts selection; later plain clicks toggle rows in and out.
        row("a").performLongClick();
        assertEquals("1 selected", title());
        row("b").performClick();
        assertEquals("2 selected", title());
        row("b").performClick();
        assertEquals("1 selected", title());
        action(R.id.select_all);
        // Select all counts the Tools package too: 1 package plus 2 snippets gives 3.
        assertEquals("3 selected", title());
        action(R.id.clear_selection);
        assertFalse(fragment.selectionMode.isActive());
        assertEquals(0, fragment.adapter.getSelectedCount());
        row("a").performLongClick();
        action(R.id.edit);
        assertTrue(shown() instanceof CreateSnippet);
        back();
        row("[Tools]").performLongClick();
        // Editing a package starts the package editor with its id instead of opening the snippet
        // editor.
        action(R.id.edit);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnippetPackagesActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(tools, editor.getLongExtra(PackageEditorArgs.PACKAGE_ID, -1));
    }

    @Test
    public void duplicateCopiesSnippetWithPackageAndHostLinks() {
        long tools = pkg("Tools");
        long a = snippet("a", tools, false);
        // Links a to host id 7, a link the copy must carry too.
        app.getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(a, 7));
        start();
        row("[Tools]").performClick();
        row("a").performLongClick();
        action(R.id.duplicate);
        expectRows("a", "a");
        // Index 1 takes the second stored snippet, the copy, assuming rows come back in insertion
        // order.
        SnippetDBModel copy = app.getSnippetDBAdapter().getItemListWhichNotDeleted().get(1);
        // The script comes from snippet(), which sets echo plus the title.
        assertEquals("echo a", copy.getScript());
        assertEquals(tools, (long) copy.getPackageId());
        assertTrue(app.getSnippetHostDBAdapter().getItemListWhichNotDeleted().stream()
                .anyMatch(l -> l.getSnippetId() == copy.getIdInDatabase() && l.getHostId() == 7));
    }

    @Test
    public void deleteAfterConfirmRemovesItemsLinksAndStartupRefs() {
        long tools = pkg("Tools");
        long a = snippet("a", null, false);
        snippet("b", null, false);
        snippet("c", tools, false);
        snippet("shared", null, true);
        app.getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(a, 7));
        SshRemoteConfigDBModel config = new SshRemoteConfigDBModel(false);
        config.setStartupSnippetId(a);
        long configId = app.getSshConfigApiAdapter().postItem(config);
        start();
        row("a").performLongClick();
        // Selects the Tools package too, since selection mode is active.
        row("[Tools]").performClick();
        action(R.id.delete);
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Cancelling keeps all four snippets: a, b, c and shared.
        assertEquals(4, app.getSnippetDBAdapter().getItemListWhichNotDeleted().size());
        action(R.id.delete);
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        // After confirming, the package header and Tools are gone from the root and so is a,
        // leaving b and shared.
        expectRows("#", "b", "shared");
        assertTrue(app.getSnippetPackageDBAdapter().getItemListWhichNotDeleted().isEmpty());
        assertTrue(app.getSnippetHostDBAdapter().getItemListWhichNotDeleted().isEmpty());
        // The SSH config that used a as its startup snippet is left without one.
        assertNull(app.getSshConfigDBAdapter().getItemByLocalId(configId).getStartupSnippetId());
        row("shared").performLongClick();
        action(R.id.delete);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // A shared snippet gets its own delete warning text.
        assertEquals(activity.getString(R.string.delete_shared_item_alert_message), message.getText().toString());
    }

    @Test
    public void shareOpensSnippetOrPackageSharing() {
        account("is_authenticated", "is_team_owner", "is_sharing_available");
        long tools = pkg("Tools");
        long a = snippet("a", null, false);
        snippet("c", tools, false);
        snippet("shared", null, true);
        start();
        row("a").performLongClick();
        row("shared").performClick();
        // Share is shown with a shared and an unshared snippet both selected.
        assertTrue(bar().getMenu().findItem(R.id.share).isVisible());
        action(R.id.share);
        // Only a is sent; the already shared snippet is left out of the ids.
        assertArrayEquals(new long[] {a}, sharing("snippetSharingFeature").getLongArrayExtra(SnippetSharingArgs.IDS));
        row("[Tools]").performClick();
        row("c").performLongClick();
        action(R.id.share);
        // Sharing c from inside Tools asks first, then shares the Tools package by its id.
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new long[] {tools}, sharing("packageSharingFeature").getLongArrayExtra(PackageSharingArgs.IDS));
    }

    @Test
    public void dragMovesSelectionIntoPackageAndPathBarTakesItOut() {
        long tools = pkg("Tools");
        long a = snippet("a", null, false);
        long b = snippet("b", null, false);
        start();
        row("a").performLongClick();
        row("b").performClick();
        // Dropping on a package row moves every selected snippet, not only the one pressed, so
        // both a and b leave the root.
        drop(row("[Tools]"));
        expectRows("#", "[Tools]");
        assertEquals(tools, (long) app.getSnippetDBAdapter().getItemByLocalId(b).getPackageId());
        row("[Tools]").performClick();
        expectRows("a", "b");
        row("a").performLongClick();
        // The root entry of the path bar also takes a drop and moves a back to the root, clearing
        // its package id.
        drop(((ViewGroup) activity.findViewById(R.id.gird_path_layout_parent)).getChildAt(0));
        expectRows("b");
        assertNull(app.getSnippetDBAdapter().getItemByLocalId(a).getPackageId());
    }

    @Test
    public void sortByDateIsKept() {
        snippet("a", null, false);
        snippet("b", null, false);
        start();
        expectRows("#", "a", "b");
        action(R.id.sort_type_by_date);
        // b was stored after a, so by date it comes first.
        expectRows("#", "b", "a");
        start();
        // The chosen order survives a new activity, and its menu item starts checked.
        expectRows("#", "b", "a");
        assertTrue(bar().getMenu().findItem(R.id.sort_type_by_date).isChecked());
    }

    @Test
    public void pullToRefreshSyncsAndReloadsWhenAuthenticated() {
        start();
        // Pull to refresh stays disabled until the is_authenticated flag is set.
        assertFalse(activity.findViewById(R.id.swipeRefreshLayout).isEnabled());
        account("is_authenticated");
        start();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swipeRefreshLayout);
        assertTrue(refresh.isEnabled());
        snippet("new", null, false);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The snippet stored after start() appears only after the refresh listener, taken from the
        // layout's private mListener field, reloads the list.
        expectRows("#", "new");
    }

    private long pkg(String label) {
        return app.getSnippetPackageApiAdapter().postItem(new SnippetPackageDBModel(label));
    }

    private long snippet(String title, Long packageId, boolean shared) {
        // The script is echo plus the title, which the duplicate test checks.
        SnippetDBModel model = new SnippetDBModel(title, "echo " + title, false);
        model.setPackageId(packageId);
        model.setShared(shared);
        return app.getSnippetApiAdapter().postItem(model);
    }

    private static void account(String... flags) {
        SharedPreferences.Editor editor = AppSettings.getInstance().getPreferences().edit();
        for (String flag : flags) {
            editor.putBoolean(flag, true);
        }
        // commit writes at once, so the next start() reads the flags.
        editor.commit();
    }

    private void start() {
        // A new activity each time, so flags and stored rows are read afresh; the content frame
        // must hold a SnippetsFragment.
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        fragment = (SnippetsFragment) shown();
        idle();
    }

    private static void idle() {
        // Runs the main looper tasks that fall due within the next 50 ms of fake time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Rows as titles, [package labels] and # for headers. The loader runs on a thread, so this waits. */
    private void expectRows(String... expected) {
        List<String> want = Arrays.asList(expected);
        // Up to 200 rounds of a 10 ms real pause and an idle, about 2 s in all, after which the
        // assert reports the rows actually shown.
        for (int i = 0; i < 200 && !rows().equals(want); i++) {
            LockSupport.parkNanos(10_000_000);
            idle();
        }
        assertEquals(want, rows());
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            SnippetItem snippet = fragment.getSnippetAt(i);
            PackageItem pkg = fragment.getPackageAt(i);
            // When getSnippetAt and getPackageAt both return null, the row is a header.
            rows.add(snippet != null ? snippet.getTitle() : pkg != null ? "[" + pkg.getLabel() + "]" : "#");
        }
        return rows;
    }

    private View row(String text) {
        RecyclerView.ViewHolder holder = null;
        // indexOf gives -1 until the row exists, and the lookup returns null for rows that are not
        // laid out, so this polls like expectRows; if the row never appears, holder stays null and
        // the test fails on it.
        for (int i = 0; i < 200 && (holder = fragment.recyclerView.findViewHolderForAdapterPosition(rows().indexOf(text))) == null; i++) {
            LockSupport.parkNanos(10_000_000);
            idle();
        }
        return holder.itemView;
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void back() {
        // popBackStackImmediate returns from the editor at once, without waiting for the looper.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
    }

    private BottomAppBar bar() {
        return activity.findViewById(R.id.bottom_app_bar);
    }

    private Menu options() {
        idle();
        // The filter items live in the top toolbar's menu, not the bottom bar's.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private void action(int id) {
        idle();
        // Menu actions run through the bottom bar's menu, with idles before and after so the menu
        // and its results are current.
        bar().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private String title() {
        idle();
        // The selection count is shown as the action mode's title.
        return fragment.selectionMode.getActionMode().getTitle().toString();
    }

    private void sheetButton(int id) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        // The FAB shows the sheet as a ConfirmDialogFragment tagged
        // SnippetsModalActionBottomSheet, whose view holds the button.
        FragmentManager fm = activity.getSupportFragmentManager();
        ((ConfirmDialogFragment) fm.findFragmentByTag("SnippetsModalActionBottomSheet")).requireView().findViewById(id).performClick();
        idle();
    }

    private static void dialogButton(int which) {
        // Clicks a button of the most recent dialog, such as the delete confirmation.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private Intent sharing(String action) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Checks the action of the next started intent and hands the intent back for its extras.
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static void drop(View target) {
        // DragEvent has no public constructor, so one is made by reflection and given the drop
        // action; its coordinates stay at their defaults.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        // Calls the target view's own drag listener straight from its listener info, without the
        // framework's drag dispatch.
        Object listeners = ReflectionHelpers.getField(target, "mListenerInfo");
        ((View.OnDragListener) ReflectionHelpers.getField(listeners, "mOnDragListener")).onDrag(target, event);
        idle();
    }
}
