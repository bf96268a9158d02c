package com.server.auditor.ssh.client.navigation;

/** Keyboard shortcuts the activity hands on to the screen it shows (EventBus events). */
public final class HotkeyEvents {

    private HotkeyEvents() {
    }

    /** Ctrl+N: create a new item. */
    public static class NewItemEvent {
    }
}
