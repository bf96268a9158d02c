package adapters;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * RecyclerView adapter that keeps a set of selected positions. Changing the selection notifies
 * nothing; callers refresh the rows.
 */
public abstract class BaseRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final TreeSet<Integer> selected = new TreeSet<>();
    private long animationDelay;

    protected abstract Integer findPositionForId(long id);

    public boolean isSelected(int position) {
        return selected.contains(position);
    }

    /** A new list in ascending order, free to change. */
    public List<Integer> getSelectedPositions() {
        return new ArrayList<>(selected);
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void toggleSelection(int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
    }

    public void clearSelection() {
        selected.clear();
    }

    public void setAnimationDelay(long animationDelay) {
        this.animationDelay = animationDelay;
    }

    public long getAnimationDelay() {
        return animationDelay;
    }
}
