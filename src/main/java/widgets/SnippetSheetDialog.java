package widgets;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.core.util.Function;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.server.auditor.ssh.client.R;

/** Drives the activity's bottom app bar and its FAB. */
public class SnippetSheetDialog {
    private BottomAppBar bar;
    private ExtendedFloatingActionButton fab;
    private HiddenCondition fabHidden = () -> false;

    public interface HiddenCondition {
        boolean isHidden();
    }

    /** Takes the bar over from the screen before: its menu and add button go until set again. */
    public void attach(FragmentActivity activity) {
        bar = activity.findViewById(R.id.bottom_app_bar);
        fab = activity.findViewById(R.id.fab);
        bar.getMenu().clear();
        fab.hide();
    }

    public void show() {
        bar.performShow();
    }

    public void setOnFabClickListener(View.OnClickListener listener) {
        fab.setOnClickListener(listener);
    }

    public void setMenu(int menuRes) {
        bar.getMenu().clear();
        bar.inflateMenu(menuRes);
    }

    public void setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener listener) {
        bar.setOnMenuItemClickListener(listener);
    }

    public void setFabIcon(int drawableRes) {
        fab.setIconResource(drawableRes);
    }

    /** While the condition holds, update() hides the FAB. */
    public void setFabHiddenCondition(HiddenCondition condition) {
        fabHidden = condition;
    }

    /** The mapper turns "may hide" into whether the bar hides on scroll. */
    public void setVisibilityMapper(Function<Boolean, Boolean> mapper) {
        bar.setHideOnScroll(mapper.apply(true));
    }

    public void update() {
        if (fabHidden.isHidden()) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    public void refreshMenu() {
        update();
    }

    public Menu getMenu() {
        return bar == null ? null : bar.getMenu();
    }

    public MenuItemImpl findMenuItem(int id) {
        return (MenuItemImpl) bar.getMenu().findItem(id);
    }
}
