package com.server.auditor.ssh.client.models.snippet;

/** One part of a script: literal text, or a variable (then the text is its name). */
public class SnippetScriptStructure {

    private final String text;
    private final boolean variable;

    public SnippetScriptStructure(String text, boolean variable) {
        this.text = text;
        this.variable = variable;
    }

    public String getText() {
        return text;
    }

    public boolean isVariable() {
        return variable;
    }
}
