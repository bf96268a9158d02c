/*
 * Edits a package label. onCreate loads the package whose id the intent carries and fills the
 * label field from it. Save then either posts a new package with the typed label or changes the
 * loaded package's label and puts it back. In both cases the screen finishes with RESULT_OK.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import packages.PackageEditorArgs;

/** Package editor: a new package, or the one PackageEditorArgs names. */
public class SnippetPackagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_editor);
        EditText label = findViewById(R.id.package_label);
        long packageId = getIntent().getLongExtra(PackageEditorArgs.PACKAGE_ID, -1);
        // -1 is the default for a missing extra. Whenever model stays null, Save creates a new
        // package instead of editing one.
        SnippetPackageDBModel model = packageId == -1 ? null
                : AppInstance.getInstance().getSnippetPackageDBAdapter().getItemByLocalId(packageId);
        if (model != null) label.setText(model.getLabel());
        findViewById(R.id.save).setOnClickListener(v -> save(model, label.getText().toString()));
    }

    private void save(SnippetPackageDBModel model, String label) {
        if (model == null) {
            AppInstance.getInstance().getSnippetPackageApiAdapter().postItem(new SnippetPackageDBModel(label));
        } else {
            model.setLabel(label);
            AppInstance.getInstance().getSnippetPackageApiAdapter().putItem(model);
        }
        setResult(RESULT_OK);
        finish();
    }
}
