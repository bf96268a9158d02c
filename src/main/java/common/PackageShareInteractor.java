package common;

import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

/** Marks a package shared, and with it the snippets inside it. */
public class PackageShareInteractor {

    /** Whether the package's snippets are shared too; they always are. */
    public boolean getShareOptions() {
        return true;
    }

    public void sharePackage(SnippetPackageDBModel packageModel, ShareCallback callback, boolean withSnippets) {
        AppInstance app = AppInstance.getInstance();
        packageModel.setShared(true);
        app.getSnippetPackageApiAdapter().putItem(packageModel);
        if (!withSnippets) return;
        for (SnippetDBModel snippet : app.getSnippetDBAdapter().getSnippetModelsByPackageId(packageModel.getIdInDatabase())) {
            snippet.setShared(true);
            app.getSnippetApiAdapter().putItem(snippet);
        }
    }
}
