/*
 * Static helper that tints a pull-to-refresh spinner from the layout context's theme, so each
 * layout gets its own theme's primary colour.
 */
package com.server.auditor.ssh.client.widget;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.server.auditor.ssh.client.R;

import utils.ThemeUtils;

public final class SwipeRefreshStyler {
    private SwipeRefreshStyler() {
    }

    /** Colours the spinner with the theme's primary colour. */
    public static void apply(SwipeRefreshLayout layout) {
        layout.setColorSchemeColors(ThemeUtils.getThemeColor(layout.getContext(), R.attr.colorPrimary));
    }
}
