package com.server.auditor.ssh.client.models.snippet;

/** The screen a snippet run starts from. */
public enum SnippetSourceOrigin {
    SNIPPETS_SCREEN
}
