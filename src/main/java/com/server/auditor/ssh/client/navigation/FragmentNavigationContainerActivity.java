/*
 * Lets the user share a chosen set of snippets or a chosen set of packages. onCreate picks the
 * mode from the intent action and reads the ids from the matching args key. It keeps each row it
 * finds in one of the two lists and shows their names one per line. The share button marks the
 * rows shared, writes them back, starts a full sync and closes. Only one list is filled per
 * launch, so a share run handles either snippets or packages.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import java.util.ArrayList;
import java.util.List;

import common.PackageShareInteractor;
import common.ShareCallback;
import sharing.PackageSharingArgs;
import sharing.SnippetSharingArgs;

/** Sharing screen: lists the snippets or packages named by the args and shares them. */
public class FragmentNavigationContainerActivity extends AppCompatActivity {

    private final List<SnippetDBModel> snippets = new ArrayList<>();
    private final List<SnippetPackageDBModel> packages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_items);
        AppInstance app = AppInstance.getInstance();
        // Any other action, or none at all, means snippet sharing.
        boolean sharePackages = "packageSharingFeature".equals(getIntent().getAction());
        StringBuilder names = new StringBuilder();
        // Ids with no row (SnippetsFragment leaves 0 for snippets already shared) are skipped.
        for (long id : getIntent().getLongArrayExtra(sharePackages ? PackageSharingArgs.IDS : SnippetSharingArgs.IDS)) {
            if (sharePackages) {
                SnippetPackageDBModel model = app.getSnippetPackageDBAdapter().getItemByLocalId(id);
                if (model == null) continue;
                packages.add(model);
                names.append(model.getLabel()).append('\n');
            } else {
                SnippetDBModel model = app.getSnippetDBAdapter().getItemByLocalId(id);
                if (model == null) continue;
                snippets.add(model);
                names.append(model.getTitle()).append('\n');
            }
        }
        ((TextView) findViewById(R.id.share_items)).setText(names);
        findViewById(R.id.share).setOnClickListener(v -> share());
    }

    private void share() {
        AppInstance app = AppInstance.getInstance();
        for (SnippetDBModel snippet : snippets) {
            // The flag is set on the in-memory row before putItem, so the write carries it to the
            // database ahead of the full sync started below.
            snippet.setShared(true);
            app.getSnippetApiAdapter().putItem(snippet);
        }
        PackageShareInteractor interactor = new PackageShareInteractor();
        for (SnippetPackageDBModel model : packages) {
            // Each package's own snippets are marked shared as well, because getShareOptions
            // returns true.
            interactor.sharePackage(model, new ShareCallback(), interactor.getShareOptions());
        }
        app.getSyncServiceHelper().startFullSync();
        finish();
    }
}
