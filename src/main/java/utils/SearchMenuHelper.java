/*
 * Turns a menu item into a collapsible search field: setup creates the SearchView and makes it the
 * item's action view, and the two setters pass listeners on to the item and to the view.
 */
package utils;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;

/** Puts a collapsible SearchView on a menu item. */
public class SearchMenuHelper {
    private final FragmentActivity activity;
    private final MenuItemImpl item;
    private SearchView searchView;

    public SearchMenuHelper(FragmentActivity activity, MenuItemImpl item) {
        this.activity = activity;
        this.item = item;
    }

    public void setup() {
        searchView = new SearchView(activity);
        item.setActionView(searchView);
        // Shown in the bar when there is room, and collapsed to its icon until expanded.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        item.setOnActionExpandListener(listener);
    }

    /**
     * Needs setup first, since searchView stays null until then.
     */
    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }
}
