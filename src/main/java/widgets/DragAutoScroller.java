/*
 * Installs a drag listener that scrolls a list while a drag moves near its edges, and detach
 * removes it again.
 */
package widgets;

import android.view.DragEvent;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

/** Scrolls the list while a drag moves over its top or bottom 15%. */
public class DragAutoScroller {
    private RecyclerView recyclerView;

    public void attach(FragmentActivity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnDragListener((v, event) -> {
            if (event.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
                int height = v.getHeight();
                // Example: in a 1000 px tall list, y below 150 scrolls up by 100 px and y above
                // 850 scrolls down by 100 px; in between nothing moves.
                if (event.getY() < 0.15f * height) {
                    recyclerView.smoothScrollBy(0, -100);
                } else if (event.getY() > 0.85f * height) {
                    recyclerView.smoothScrollBy(0, 100);
                }
            }
            // Returning true for every event keeps the list receiving the drag's later events.
            return true;
        });
    }

    public void detach() {
        if (recyclerView != null) {
            recyclerView.setOnDragListener(null);
            recyclerView = null;
        }
    }
}
