/*
 * Checks snippet storage under Robolectric through the API and DB adapters that AppInstance hands
 * out. One test builds a package and snippets, deletes one, and reads the rows the snippets loader
 * produces. The other checks lookups by local id and by package, the shared flag, deletion, and
 * the host links of a snippet. Both tests write into the same app database, so each counts only
 * against the rows it set up itself.
 */
package com.server.auditor.ssh.client.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.ApiAdapterAbstract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.zenritro.SnippetAdapter;
import app.zenritro.SnippetsFragment;

@RunWith(RobolectricTestRunner.class)
public class SnippetsDataTest {

    /**
     * Gives every snippet the script ls and posts it through the snippet API adapter. A null
     * packageId is how the tests put a snippet at the root. The same model is returned so a test
     * can later put or delete it, or read the local id it got on posting.
     */
    private static SnippetDBModel snippet(String title, Long packageId) {
        SnippetDBModel model = new SnippetDBModel(title, "ls", false);
        model.setPackageId(packageId);
        AppInstance.getInstance().getSnippetApiAdapter().postItem(model);
        return model;
    }

    @Test
    public void loaderListsPackagesWithCountsThenSnippetsWithoutDeleted() {
        AppInstance app = AppInstance.getInstance();
        // With the sort type ByName, the loader is expected to order the snippet rows by title, so
        // "a at root" comes before "b in package".
        AppSettings.getInstance().getPreferences().edit().putString("snippets_sort_type", "ByName").apply();
        SnippetPackageDBModel pkg = new SnippetPackageDBModel("tools");
        long pkgId = app.getSnippetPackageApiAdapter().postItem(pkg);
        snippet("b in package", pkgId);
        snippet("a at root", null);
        // The deleted snippet is also in the package, so the package count of 1 asserted below
        // shows that deleted snippets are not counted.
        app.getSnippetApiAdapter().deleteItem(snippet("deleted", pkgId));

        List<SnippetAdapter.SnippetRow> rows =
                new SnippetsFragment.SnippetsLoader(RuntimeEnvironment.getApplication()) { }.loadInBackground();

        // Five rows are expected: a header (type -1), the package, a second header, then the two
        // live snippets by name. The deleted snippet gets no row.
        assertEquals(5, rows.size());
        assertEquals(-1, rows.get(0).getType());
        assertEquals(pkgId, rows.get(1).packageItem.getId());
        assertEquals(1, rows.get(1).packageItem.getSnippetsCount());
        assertEquals(-1, rows.get(2).getType());
        assertEquals("a at root", rows.get(3).snippetItem.getTitle());
        assertEquals("b in package", rows.get(4).snippetItem.getTitle());
        assertEquals(Long.valueOf(pkgId), rows.get(4).snippetItem.getPackageId());
    }

    @Test
    public void statusRules() {
        AppInstance app = AppInstance.getInstance();
        SnippetDBAdapter db = app.getSnippetDBAdapter();
        SnippetDBModel kept = snippet("kept", 7L);
        SnippetDBModel gone = snippet("gone", 7L);
        snippet("other package", 8L);
        // Consecutive posts get consecutive local ids, and id 99 is expected to be unused in this
        // test's database.
        assertEquals(kept.getIdInDatabase() + 1, gone.getIdInDatabase());
        assertNull(db.getItemByLocalId(99));

        kept.setShared(true);
        app.getSnippetApiAdapter().putItem(kept);
        app.getSnippetApiAdapter().deleteItem(gone);
        assertEquals(true, db.getItemByLocalId(kept.getIdInDatabase()).isShared());
        // Three snippets were posted here and one was deleted, leaving 2. This only holds while
        // the database contains nothing but this test's rows.
        assertEquals(2, db.getItemListWhichNotDeleted().size());
        // Package 7 held "kept" and "gone", and "gone" is now deleted, so only "kept" is left. The
        // snippet in package 8 never appears in this list.
        List<SnippetDBModel> inPackage = db.getSnippetModelsByPackageId(7);
        assertEquals(1, inPackage.size());
        assertEquals("kept", inPackage.get(0).getTitle());
        db.getAllSnippetItems().clear();

        ApiAdapterAbstract<SnippetHostDBModel> links = app.getSnippetHostApiAdapter();
        links.postItem(new SnippetHostDBModel(kept.getIdInDatabase(), 5));
        SnippetHostDBModel old = new SnippetHostDBModel(kept.getIdInDatabase(), 6);
        links.postItem(old);
        // Of the links to hosts 5 and 6, only the link to 6 is deleted. The query below keeps rows
        // whose status is not 2, so only host 5 is expected to remain.
        links.deleteItem(old);
        // The given SQL of the host picker, as it is written there.
        List<SnippetHostDBModel> running = app.getSnippetHostDBAdapter().getItemList(
                String.format("%s=%s and %s!=%s", "snippet_id", kept.getIdInDatabase(), "status", 2));
        assertEquals(1, running.size());
        assertEquals(5, running.get(0).getHostId());
    }
}
