/*
 * Drives the snippets screen, reached from SshNavigationDrawerActivity under Robolectric, end to
 * end: creating, editing and sharing snippets and packages, and running a snippet with a variable
 * on a host. Each test seeds data through AppInstance's API adapters, builds the start activity
 * with start, then acts through clicks, keys and bottom-bar menu actions. When the activity
 * launches another screen, Robolectric only records the intent, so the test builds that activity
 * itself, acts on it and hands its result back with receiveResult. The activity field holds the
 * start activity that every helper reads, and row polls the view tree because the lists load on
 * other threads.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetProcessingActivity;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens the snippet list opens, driven from the start activity. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private SshNavigationDrawerActivity activity;

    @Test
    public void createAndEditSnippets() {
        long pkg = AppInstance.getInstance().getSnippetPackageApiAdapter().postItem(new SnippetPackageDBModel("Tools"));
        start();
        // Ctrl+N is expected to open the new-snippet form, which the save button then submits.
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_N, 0, KeyEvent.META_CTRL_ON));
        // The values fill the form's EditTexts in child order: first the title, then the script.
        fillAndClick(R.id.save, "Uptime", "uptime");
        // A long click selects the row, and the edit menu action then opens the selected snippet
        // in the form.
        row(activity, "Uptime").performLongClick();
        menu(R.id.edit);
        assertEquals("uptime", ((EditText) activity.findViewById(R.id.snippet_script)).getText().toString());
        // Only the title is replaced; the script field keeps uptime.
        fillAndClick(R.id.save, "Load");
        row(activity, "Load");
        // After the package is opened, the fab creates the snippet inside it, as the package id
        // check below shows.
        row(activity, "Tools").performClick();
        activity.findViewById(R.id.fab).performClick();
        fillAndClick(R.id.save, "Disk", "df -h");
        row(activity, "Disk");
        SnippetDBModel disk = snippet("Disk");
        assertEquals(Long.valueOf(pkg), disk.getPackageId());
        assertEquals("df -h", disk.getScriptStructure());
    }

    @Test
    public void createAndRenamePackage() {
        start();
        // In the root list the fab opens a bottom sheet, and its negative button leads to the
        // package editor, which is started for a result.
        activity.findViewById(R.id.fab).performClick();
        idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("SnippetsModalActionBottomSheet");
        sheet.requireView().findViewById(R.id.negative_button).performClick();
        editPackage("Tools");
        row(activity, "Tools").performLongClick();
        menu(R.id.edit);
        editPackage("Ops");
        row(activity, "Ops");
    }

    @Test
    public void shareSnippetsAndPackage() {
        AppInstance app = AppInstance.getInstance();
        long pkg = app.getSnippetPackageApiAdapter().postItem(new SnippetPackageDBModel("Tools"));
        SnippetDBModel inside = new SnippetDBModel("Disk", "df", false);
        inside.setPackageId(pkg);
        app.getSnippetApiAdapter().postItem(inside);
        app.getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        app.getSnippetApiAdapter().postItem(new SnippetDBModel("Free", "free", false));
        app.getSnippetApiAdapter().postItem(new SnippetDBModel("Who", "who", false));
        // Both flags are committed before start, so the screen reads them when it is built.
        AppSettings.getInstance().getPreferences().edit().putBoolean("is_team_owner", true)
                .putBoolean("is_sharing_available", true).commit();
        start();
        // The long click starts the selection and the plain click then adds Free, so share acts on
        // both snippets.
        row(activity, "Uptime").performLongClick();
        row(activity, "Free").performClick();
        menu(R.id.share);
        // The share screen is expected to list the titles one per line, Free before Uptime.
        share("Free\nUptime\n");
        row(activity, "Tools").performLongClick();
        menu(R.id.share);
        share("Tools\n");
        // Sharing the package also marks the snippet inside it, Disk, as shared, while Who, which
        // was never selected, stays unshared.
        assertTrue(snippet("Uptime").isShared() && snippet("Free").isShared() && snippet("Disk").isShared());
        assertFalse(snippet("Who").isShared());
        assertTrue(app.getSnippetPackageDBAdapter().getItemByLocalId(pkg).isShared());
    }

    @Test
    public void runSnippetWithVariables() {
        AppInstance app = AppInstance.getInstance();
        SnippetDBModel greet = new SnippetDBModel("Greet", "echo {{name}}", false);
        greet.setScriptStructure("echo {{name}}");
        app.getSnippetApiAdapter().postItem(greet);
        HostDBModel web = new HostDBModel("web", null);
        // The host needs an SSH config, so the config is posted first and its returned id is
        // stored on the host.
        web.setSshConfigId(app.getSshConfigApiAdapter().postItem(new SshRemoteConfigDBModel(false)));
        app.getHostApiAdapter().postItem(web);
        start();
        row(activity, "Greet").performClick();
        // Clicking a snippet whose script has the {{name}} variable first starts a screen for the
        // variable values, for a result.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity variables = Robolectric.buildActivity(NavigationRouterResizableActivity.class, intent).setup().get();
        // Each variable gets an EditText hinted with its name; the only variable here is the first
        // child.
        EditText name = (EditText) ((ViewGroup) variables.findViewById(R.id.variables)).getChildAt(0);
        assertEquals("name", name.getHint().toString());
        name.setText("world");
        variables.findViewById(R.id.run).performClick();
        // The values screen's result code and intent go back to the start activity, which then
        // shows the host list.
        shadowOf(activity).receiveResult(intent, shadowOf(variables).getResultCode(), shadowOf(variables).getResultIntent());
        row(activity, "web").performClick();
        idle();
        activity.findViewById(R.id.first_button).performClick();
        Activity run = Robolectric.buildActivity(SnippetProcessingActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The processing screen's first content view is expected to show the title, the script
        // with the variable filled in, and the host, each on its own line.
        assertEquals("Greet\necho world\nweb", 
                ((TextView) ((ViewGroup) run.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    /**
     * Builds the share screen from the last started intent, checks the listed titles, confirms,
     * and expects the screen to finish before the main looper is flushed.
     */
    private void share(String listed) {
        Activity screen = Robolectric.buildActivity(FragmentNavigationContainerActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(listed, ((TextView) screen.findViewById(R.id.share_items)).getText().toString());
        screen.findViewById(R.id.share).performClick();
        assertTrue(screen.isFinishing());
        idle();
    }

    /**
     * The result goes back with only its code and a null data intent.
     */
    private void editPackage(String label) {
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(SnippetPackagesActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.package_label)).setText(label);
        editor.findViewById(R.id.save).performClick();
        assertTrue(editor.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(editor).getResultCode(), null);
    }

    /**
     * Assigns the values one by one to the EditTexts that are siblings of the button, skipping
     * other children. It stops when the values run out, so later fields keep their text.
     */
    private void fillAndClick(int button, String... values) {
        idle();
        ViewGroup form = (ViewGroup) activity.findViewById(button).getParent();
        for (int i = 0, v = 0; v < values.length; i++) {
            if (form.getChildAt(i) instanceof EditText) ((EditText) form.getChildAt(i)).setText(values[v++]);
        }
        activity.findViewById(button).performClick();
    }

    /**
     * Searches only snippets that are not deleted. A missing title fails the test, with the title
     * as the message.
     */
    private SnippetDBModel snippet(String title) {
        for (SnippetDBModel s : AppInstance.getInstance().getSnippetDBAdapter().getItemListWhichNotDeleted()) {
            if (title.equals(s.getTitle())) return s;
        }
        throw new AssertionError(title);
    }

    private void start() {
        activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
    }

    /**
     * Runs the bottom app bar's menu item as if it were tapped, then flushes whatever the action
     * posted.
     */
    private void menu(int id) {
        ((BottomAppBar) activity.findViewById(R.id.bottom_app_bar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Runs every task already queued on the main looper, which Robolectric keeps paused until it
     * is idled.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list row (of any shown list) that shows this text, once it shows (lists load on other threads). */
    public static View row(Activity activity, String text) {
        // Tries up to 200 rounds: each one flushes the looper, searches the window, then sleeps 10
        // ms. That gives the lists about 2 seconds to load.
        View row = null;
        for (int i = 0; i < 200 && row == null; i++) {
            idle();
            row = find(activity.getWindow().getDecorView(), text, null);
            LockSupport.parkNanos(10_000_000);
        }
        assertNotNull(text, row);
        return row;
    }

    /**
     * Walks the tree depth first. row carries the nearest ancestor whose parent is a RecyclerView,
     * so a match returns the whole list item. Text found outside any list is never returned. The
     * text must equal a TextView's full text, and the first match in child order wins.
     */
    private static View find(View view, String text, View row) {
        if (view.getParent() instanceof RecyclerView) row = view;
        if (row != null && view instanceof TextView && text.equals(((TextView) view).getText().toString())) return row;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, row);
            if (found != null) return found;
        }
        return null;
    }
}
