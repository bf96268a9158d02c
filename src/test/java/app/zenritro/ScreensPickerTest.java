/*
 * Robolectric tests for two screens shown in the drawer activity's content frame. The package
 * picker is checked through its selection callback, and the connection fragment factory through
 * the text of the fragment it makes.
 */
package app.zenritro;

import static com.server.auditor.ssh.client.navigation.ScreensTest.idle;
import static com.server.auditor.ssh.client.navigation.ScreensTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.connection.ui.ConnectionFragmentFactory;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import connection.ConnectionTypes;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The snippet picker and the SFTP screen factory. */
@RunWith(RobolectricTestRunner.class)
public class ScreensPickerTest {

    /**
     * Built per test instance, and JUnit makes one instance per test, so each test starts with a
     * fresh activity.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();

    @Test
    public void pickerOpensPackagesAndPicksSnippets() {
        AppInstance app = AppInstance.getInstance();
        long pkg = app.getSnippetPackageApiAdapter().postItem(new SnippetPackageDBModel("Tools"));
        SnippetDBModel inside = new SnippetDBModel("Disk", "df", false);
        inside.setPackageId(pkg);
        app.getSnippetApiAdapter().postItem(inside);
        app.getSnippetApiAdapter().postItem(new SnippetDBModel("Uptime", "uptime", false));
        List<SnippetItem> picked = new ArrayList<>();
        PackageListFragment picker = new PackageListFragment();
        // Each snippet the picker reports is collected here.
        picker.setSelectionCallback(picked::add);
        show(picker);
        // performLongClick returns false, so the picker leaves long presses unhandled.
        assertFalse(row(activity, "Uptime").performLongClick());
        // Clicking a package opens it and clicking a snippet inside picks it, so exactly one
        // snippet, Disk, is reported.
        row(activity, "Tools").performClick();
        row(activity, "Disk").performClick();
        assertEquals(1, picked.size());
        assertEquals("Disk", picked.get(0).getTitle());
    }

    @Test
    public void sftpScreenShowsItsConnection() {
        ConnectionFragmentFactory factory = new ConnectionFragmentFactory();
        assertEquals("ssh: web", shown(factory.createFragment(() -> new Connection(ConnectionTypes.ssh, "web"))));
        // A local connection is expected to show Local, not the name it was given.
        assertEquals("local: Local", shown(factory.createFragment(() -> new Connection(ConnectionTypes.local, "disk"))));
    }

    private void show(Fragment fragment) {
        // commitNow makes the fragment's view exist before the call returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commitNow();
        idle();
    }

    private String shown(Fragment fragment) {
        show(fragment);
        // The fragment's root view is expected to be a TextView.
        return ((TextView) fragment.requireView()).getText().toString();
    }
}
