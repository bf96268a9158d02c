/*
 * Form fragment that creates a snippet or edits an existing one, then writes it through the
 * snippet API adapter, starts a full sync and pops itself off the back stack. On edit the fields
 * are filled from the passed snippet; on create only the checkbox takes an initial value. The save
 * listener captures the snippet read in onCreateView, so save runs in the same mode the form was
 * opened in.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import widgets.SnippetSheetDialog;

/**
 * Form for a new snippet (snippet null; it goes into packageId, -1 for the root, and closeAfterRun
 * is the box's first state) or for editing one.
 */
public class CreateSnippet extends Fragment {

    public static CreateSnippet newInstance(SnippetItem snippet, long packageId, boolean closeAfterRun) {
        Bundle args = new Bundle();
        args.putParcelable("snippet", snippet);
        args.putLong("packageId", packageId);
        args.putBoolean("closeAfterRun", closeAfterRun);
        CreateSnippet fragment = new CreateSnippet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_snippet, container, false);
        // The list's bottom bar actions don't apply to the form.
        new SnippetSheetDialog().attach(requireActivity());
        // Null when newInstance got null, which selects create mode here and in save.
        SnippetItem snippet = requireArguments().getParcelable("snippet");
        EditText title = view.findViewById(R.id.snippet_title);
        EditText script = view.findViewById(R.id.snippet_script);
        CheckBox closeAfterRun = view.findViewById(R.id.snippet_close_after_run);
        if (snippet != null) {
            title.setText(snippet.getTitle());
            script.setText(snippet.getScript());
            closeAfterRun.setChecked(snippet.isCloseAfterRun());
        } else {
            closeAfterRun.setChecked(requireArguments().getBoolean("closeAfterRun"));
        }
        // The field values are read at click time, so the latest edits are the ones saved.
        view.findViewById(R.id.save).setOnClickListener(v -> save(snippet,
                title.getText().toString(), script.getText().toString(), closeAfterRun.isChecked()));
        return view;
    }

    private void save(SnippetItem snippet, String title, String script, boolean closeAfterRun) {
        AppInstance app = AppInstance.getInstance();
        if (snippet == null) {
            SnippetDBModel model = new SnippetDBModel(title, script, closeAfterRun);
            long packageId = requireArguments().getLong("packageId");
            // -1 marks the root and is stored as NULL package_id; any other id, such as 7, is
            // stored as it is.
            model.setPackageId(packageId == -1 ? null : packageId);
            // script_structure gets the raw script text, the same value on both create and edit.
            model.setScriptStructure(script);
            app.getSnippetApiAdapter().postItem(model);
        } else {
            // Reloads the stored row so that columns the form does not show, such as shared and
            // package_id, keep their values in the update; if no row matches, this is null and
            // setTitle throws.
            SnippetDBModel model = app.getSnippetDBAdapter().getItemByLocalId(snippet.getId());
            model.setTitle(title);
            model.setScript(script);
            model.setCloseAfterRun(closeAfterRun);
            model.setScriptStructure(script);
            app.getSnippetApiAdapter().putItem(model);
        }
        app.getSyncServiceHelper().startFullSync();
        getParentFragmentManager().popBackStack();
    }
}
