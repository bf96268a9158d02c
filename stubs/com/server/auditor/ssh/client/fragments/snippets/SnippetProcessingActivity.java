// Stand-in for running a snippet over SSH: shows the snippet and its targets, runs nothing.
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppInstance;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;

public class SnippetProcessingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SnippetItem snippet = getIntent().getParcelableExtra("snippet_processing_snippet_item");
        StringBuilder text = new StringBuilder(snippet.getTitle()).append('\n').append(snippet.getScript());
        ArrayList<Integer> hostIds = getIntent().getIntegerArrayListExtra("snippet_processing_host_ids_list");
        if (hostIds != null) {
            for (int id : hostIds) {
                text.append('\n').append(AppInstance.getInstance().getHostDBAdapter().getItemByLocalId(id).getTitle());
            }
        }
        ArrayList<Integer> sessionIds = getIntent().getIntegerArrayListExtra("snippet_processing_session_ids_list");
        if (sessionIds != null) {
            for (int id : sessionIds) {
                text.append('\n').append(getString(R.string.snippet_run_session, id));
            }
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
