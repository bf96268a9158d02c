/*
 * Turns a snippet script into an ordered list of plain-text and variable parts, and counts the
 * variables. For "cd {{dir}} && ls", parse gives the text "cd ", the variable "dir" and the text "
 * && ls".
 */
package scripts;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.SnippetItem;
import com.server.auditor.ssh.client.models.snippet.SnippetScriptStructure;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits a script structure into text and {{variable}} parts. */
public class ScriptStructureParser {

    /**
     * Lazy matching keeps "{{a}}{{b}}" as two variables. A name needs at least one character and
     * cannot span a line break.
     */
    private static final Pattern VARIABLE = Pattern.compile("\\{\\{(.+?)\\}\\}");

    public ScriptStructureParser(AppSettings settings) {
    }

    public List<SnippetScriptStructure> parse(String structure) {
        List<SnippetScriptStructure> parts = new ArrayList<>();
        if (structure == null) return parts;
        Matcher m = VARIABLE.matcher(structure);
        int start = 0;
        while (m.find()) {
            // No text part is added between adjacent variables or before a variable at the start.
            if (m.start() > start) parts.add(new SnippetScriptStructure(structure.substring(start, m.start()), false));
            parts.add(new SnippetScriptStructure(m.group(1), true));
            start = m.end();
        }
        if (start < structure.length()) parts.add(new SnippetScriptStructure(structure.substring(start), false));
        return parts;
    }

    public int countVariables(List<SnippetScriptStructure> parts) {
        int count = 0;
        for (SnippetScriptStructure part : parts) {
            if (part.isVariable()) count++;
        }
        return count;
    }

    /**
     * Only checks that a structure exists, not that it holds any variables.
     */
    public boolean supportsVariables(SnippetItem snippet) {
        return snippet.getScriptStructure() != null;
    }
}
