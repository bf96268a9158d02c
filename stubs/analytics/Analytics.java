// Stands in for the analytics service: keeps the reported events in memory and writes them to the log.
package analytics;

import android.util.Log;

import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    private final List<String> events = new ArrayList<>();

    public static Analytics getInstance() {
        return INSTANCE;
    }

    private void report(String event) {
        events.add(event);
        Log.i("Analytics", event);
    }

    public void reportMultiSelectStarted(AnalyticsTypes.Screen screen) {
        report("multi_select_started " + screen);
    }

    public void reportShareSnippetsClicked() {
        report("share_snippets_clicked");
    }

    public void reportNewSnippetClicked() {
        report("new_snippet_clicked");
    }

    public void reportNewPackageClicked() {
        report("new_package_clicked");
    }

    public void reportSnippetsScreenOpened() {
        report("snippets_screen_opened");
    }

    public void reportEditSnippetClicked() {
        report("edit_snippet_clicked");
    }

    public void reportPackageDeleted(SnippetPackageDBModel model) {
        report("package_deleted");
    }

    public void reportSnippetsDeleted(int countAfter, int deleted) {
        report("snippets_deleted " + deleted + " left " + countAfter);
    }

    public void startTracking() {
        report("student_offer_opened");
    }

    public void trackLinkClick() {
        report("github_link_clicked");
    }

    /** source is an AnalyticsTypes.Screen or AnalyticsTypes.SubscriptionEvent. */
    public void trackTrialActivation(String username, Enum<?> source, AnalyticsTypes.Provider provider,
                                     boolean flag, String days) {
        report("trial_activated " + source + " " + provider + " " + flag + " " + days);
    }
}
