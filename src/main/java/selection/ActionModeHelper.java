package selection;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/** Starts and ends a support action mode and keeps it while it lives. */
public class ActionModeHelper {
    private ActionMode actionMode;

    public void start(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    /** Called from the callback's onCreateActionMode; inflates menuRes into the mode's menu unless it is 0. */
    public void onCreate(ActionMode mode, Menu menu, int menuRes) {
        actionMode = mode;
        if (menuRes != 0) {
            mode.getMenuInflater().inflate(menuRes, menu);
        }
    }

    /** Called from the callback's onDestroyActionMode. */
    public void onDestroy() {
        actionMode = null;
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public boolean isActive() {
        return actionMode != null;
    }
}
