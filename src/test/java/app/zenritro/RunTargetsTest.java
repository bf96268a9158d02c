/*
 * Robolectric tests that tap the uptime snippet to open the host and session tabs, pick targets,
 * and check the intent the run starts. setUp stores one snippet and clears the static session ids.
 * open() builds the activity once per test and taps the snippet again on each later call, so state
 * left by an earlier run stays in the same activity. Hosts and groups come from helpers that give
 * each one an SSH config row, and assertRun clicks a button and compares the id list in the
 * started intent.
 */
package app.zenritro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.server.auditor.ssh.client.navigation.ScreensTest.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.tabs.TabLayout;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.snippets.SnippetProcessingActivity;
import com.server.auditor.ssh.client.navigation.ScreensTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sessions.OpenSessions;

/** Running a snippet on hosts, groups and open sessions, from a tap on the snippet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class RunTargetsTest {
    private final AppInstance app = AppInstance.getInstance();
    /**
     * Kept so tests can drive lifecycle steps; after recreate, the new activity is reachable only
     * through controller.get().
     */
    private ActivityController<SshNavigationDrawerActivity> controller;
    private SshNavigationDrawerActivity activity;
    /**
     * The last intent assertRun read, so a test can check further extras on it.
     */
    private Intent intent;
    private long snippetId;

    @Before
    public void setUp() {
        // Clears a selection kept from earlier tests; runsOnOneHostAndRestoresIt shows that one is
        // kept and offered back.
        new ZenriTroFragment().resetSelection();
        // IDS is static, so sessions added by an earlier test would otherwise show up here.
        OpenSessions.IDS.clear();
        snippetId = app.getSnippetApiAdapter().postItem(new SnippetDBModel("uptime", "uptime", true));
    }

    @Test
    public void listsSshHostsAndGroupsAndOpensGroup() {
        long prod = group("prod");
        host("db", prod, false);
        // Posted without an SSH config, yet it is listed inside prod because the group has SSH
        // settings.
        app.getHostApiAdapter().postItem(new HostDBModel("legacy", prod));
        host("web", null, false);
        // A mosh host and, on the next line, a host with no SSH config at all are both expected to
        // stay out of the list.
        host("mosh", null, true);
        app.getHostApiAdapter().postItem(new HostDBModel("telnet", null));
        open();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Two tabs: the hosts page at index 0 and the sessions page at index 1, as hosts() and
        // sessions() read them.
        assertEquals(2, tabs.getTabCount());
        assertEquals(Arrays.asList("prod", "web"), titles());
        row("prod").performClick();
        idle();
        // Clicking a group row opens it rather than selecting it.
        assertEquals(Arrays.asList("db", "legacy"), titles());
    }

    @Test
    public void runsOnOneHostAndRestoresIt() {
        long web = host("web", null, false);
        host("api", null, false);
        open();
        row("web").performClick();
        assertEquals("Run on 1 target", button(R.id.first_button).getText().toString());
        assertRun(button(R.id.first_button), "snippet_processing_host_ids_list", web);
        assertTrue(intent.getBooleanExtra("snippet_processing_add_extension", false));
        // A second tap on the snippet in the same activity; the earlier pick is now offered back
        // as one host.
        open();
        assertEquals("Restore previous selection (1 host)", button(R.id.second_button).getText().toString());
        button(R.id.second_button).performClick();
        assertTrue(row("web").isActivated());
        assertRun(button(R.id.first_button), "snippet_processing_host_ids_list", web);
    }

    @Test
    public void runsOnAllHostsOfGroup() {
        long prod = group("prod");
        long db1 = host("db1", prod, false);
        long db2 = host("db2", prod, false);
        host("web", null, false);
        open();
        // A long press on a group selects all its hosts; web is outside prod, so the run lists
        // only db1 and db2, in that order.
        row("prod").performLongClick();
        assertRun(button(R.id.first_button), "snippet_processing_host_ids_list", db1, db2);
    }

    @Test
    public void twoHostsNeedPremium() {
        long web = host("web", null, false);
        long api = host("api", null, false);
        open();
        row("web").performClick();
        row("api").performClick();
        // With two targets and no premium access, the run button opens onboarding instead.
        button(R.id.first_button).performClick();
        assertEquals(OnboardingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AppSettings.getInstance().setPremiumAccess(true);
        // Once premium is granted, the same selection runs on both hosts.
        assertRun(button(R.id.first_button), "snippet_processing_host_ids_list", web, api);
    }

    @Test
    public void linkedHostIsPreselected() {
        long web = host("web", null, false);
        long api = host("api", null, false);
        // Links the snippet to web and deletes that link at once, so only the live link to api
        // should preselect a row.
        app.getSnippetHostApiAdapter().deleteItem(model(app.getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(snippetId, web))));
        app.getSnippetHostApiAdapter().postItem(new SnippetHostDBModel(snippetId, api));
        open();
        assertTrue(row("api").isActivated() && !row("web").isActivated());
        assertRun(button(R.id.first_button), "snippet_processing_host_ids_list", api);
    }

    @Test
    public void runsOnCheckedSession() {
        OpenSessions.IDS.addAll(Arrays.asList(3, 5));
        open();
        ListView list = sessions();
        // Position 1 is the second session, whose id is 5.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Run on 1 target", button(R.id.first_button).getText().toString());
        assertRun(button(R.id.first_button), "snippet_processing_session_ids_list", 5);
        OpenSessions.IDS.clear();
        // Reopening rebuilds the sessions list from the now empty IDS.
        open();
        assertEquals(0, sessions().getCount());
    }

    /** The tabs stopped on the sessions page come back on the hosts page with the tab bar. */
    @Test
    public void restartOnSessionsPageShowsHostsWithTabBar() {
        open();
        sessions();
        // Stops the activity while the sessions page is current, then brings it back.
        controller.pause().stop().restart().resume();
        idle();
        ViewGroup container = activity.findViewById(R.id.container);
        assertEquals(View.VISIBLE, container.getVisibility());
        // The check reads the container view, which is expected to hold a MaterialSwitch as its
        // first child.
        assertTrue(container.getChildAt(0) instanceof MaterialSwitch);
    }

    /** A recreated activity (rotation) on the tabs shows the snippets list again. */
    @Test
    public void recreatedTabsReturnToSnippets() {
        open();
        sessions();
        controller.recreate();
        idle();
        // Uses controller.get() rather than the activity field, because recreate builds a new
        // activity instance.
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SnippetsFragment);
    }

    private void assertRun(Button run, String key, long... ids) {
        run.performClick();
        idle();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SnippetProcessingActivity.class.getName(), intent.getComponent().getClassName());
        List<Integer> expected = new ArrayList<>();
        // Ids come in as longs but the extra is an Integer list, so each one is narrowed; the
        // lists compare in order, so callers pass ids in the expected order.
        for (long id : ids) expected.add((int) id);
        assertEquals(expected, intent.getIntegerArrayListExtra(key));
    }

    private SnippetHostDBModel model(long id) {
        // Reads a link row back by its local id so it can be passed to deleteItem.
        return app.getSnippetHostDBAdapter().getItemByLocalId(id);
    }

    /** A top-level group with SSH settings, so its hosts without their own may run too. */
    private long group(String title) {
        // A null parent makes the group top level.
        GroupDBModel group = new GroupDBModel(title, null);
        group.setSshConfigId(app.getSshConfigApiAdapter().postItem(new SshRemoteConfigDBModel(false)));
        return app.getGroupApiAdapter().postItem(group);
    }

    private long host(String title, Long groupId, boolean mosh) {
        HostDBModel host = new HostDBModel(title, groupId);
        // The mosh flag goes into the SSH config; a host made with true is expected not to be
        // listed.
        host.setSshConfigId(app.getSshConfigApiAdapter().postItem(new SshRemoteConfigDBModel(mosh)));
        return app.getHostApiAdapter().postItem(host);
    }

    /** Taps the snippet in the snippets list, which opens the tabs. */
    private void open() {
        // Built once; later calls reuse the activity and the state it remembers.
        if (activity == null) activity = (controller = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup()).get();
        ScreensTest.row(activity, "uptime").performClick();
        idle();
    }

    private RecyclerView hosts() {
        return (RecyclerView) ((ViewPager) activity.findViewById(R.id.view_pager)).getChildAt(0);
    }

    private ListView sessions() {
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Switching pages and idling lets the sessions page lay out before it is read.
        pager.setCurrentItem(1);
        idle();
        return (ListView) pager.getChildAt(1);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        // getChildCount counts only attached rows, so this reads the rows laid out on the h720dp
        // screen.
        for (int i = 0; i < hosts().getChildCount(); i++) titles.add(((TextView) hosts().getChildAt(i)).getText().toString());
        return titles;
    }

    private View row(String title) {
        return ScreensTest.row(activity, title);
    }

    private Button button(int id) {
        // Idles first so pending updates, such as the run button's text, are applied before the
        // view is read.
        idle();
        return activity.findViewById(id);
    }

}
