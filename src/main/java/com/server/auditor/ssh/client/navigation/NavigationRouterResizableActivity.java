/*
 * Asks for values of a snippet's variables and returns the completed script. The script structure
 * is parsed once into ordered parts, and onCreate adds one input for each distinct variable name.
 * Run joins the parts again, putting the typed text in place of each variable, and returns a copy
 * of the snippet with the new script as the result.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.zenritro.SnippetVariablesArgs;
import scripts.ScriptStructureParser;

/** Variables screen: one field per variable name; Run returns the snippet with them filled in. */
public class NavigationRouterResizableActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snippet_variables);
        SnippetItem snippet = getIntent().getParcelableExtra(SnippetVariablesArgs.SNIPPET);
        List<SnippetScriptStructure> parts =
                new ScriptStructureParser(AppSettings.getInstance()).parse(snippet.getScriptStructure());
        ViewGroup fields = findViewById(R.id.variables);
        // Keyed by name in first-seen order, so a repeated name gets one field. For parts 'cd ',
        // variable dir, '; ls ', variable dir, one field is shown, and typing /tmp gives 'cd /tmp;
        // ls /tmp'.
        Map<String, EditText> inputs = new LinkedHashMap<>();
        for (SnippetScriptStructure part : parts) {
            if (part.isVariable() && !inputs.containsKey(part.getText())) {
                EditText input = new EditText(this);
                input.setHint(part.getText());
                fields.addView(input);
                inputs.put(part.getText(), input);
            }
        }
        findViewById(R.id.run).setOnClickListener(v -> {
            StringBuilder script = new StringBuilder();
            for (SnippetScriptStructure part : parts) {
                script.append(part.isVariable() ? inputs.get(part.getText()).getText().toString() : part.getText());
            }
            // Working on a copy leaves the passed snippet untouched, and the copy constructor
            // carries the run flag along.
            SnippetItem filled = new SnippetItem(snippet);
            filled.setScript(script.toString());
            setResult(RESULT_OK, new Intent().putExtra("snippetItemExtraKey", filled));
            finish();
        });
    }
}
