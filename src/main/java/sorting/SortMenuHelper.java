package sorting;

import android.content.SharedPreferences;
import android.view.Menu;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/** Stores the sort type chosen in the menu under a preference key and reloads. */
public class SortMenuHelper {
    public static final SortType DEFAULT_SORT = SortType.ByName;
    private final String prefKey;
    private final Runnable onSortChanged;

    public SortMenuHelper(String prefKey, Runnable onSortChanged) {
        this.prefKey = prefKey;
        this.onSortChanged = onSortChanged;
    }

    public void onSortItemSelected(int itemId) {
        SortType type = itemId == R.id.sort_type_by_date ? SortType.ByDate : SortType.ByName;
        preferences().edit().putString(prefKey, type.name()).apply();
        onSortChanged.run();
    }

    /** Checks the menu item of the stored sort type. */
    public void setupMenu(Menu menu) {
        boolean byName = SortType.ByName.name().equals(preferences().getString(prefKey, DEFAULT_SORT.name()));
        menu.findItem(byName ? R.id.sort_type_by_name : R.id.sort_type_by_date).setChecked(true);
    }

    private static SharedPreferences preferences() {
        return AppSettings.getInstance().getPreferences();
    }
}
