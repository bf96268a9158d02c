package hostlist;

import android.view.View;

import viewholders.BaseViewHolder;

/** A row that shows its checked state as the activated state of its view. */
public abstract class ListItemViewHolder<T> extends BaseViewHolder<T> {

    public ListItemViewHolder(View itemView) {
        super(itemView);
    }

    /** The check shows after animationDelay ms. */
    public void setChecked(boolean checked, long animationDelay) {
        itemView.postDelayed(() -> itemView.setActivated(checked), animationDelay);
    }

    public void updateSelection(boolean selected, boolean multiSelect) {
        itemView.setActivated(selected);
    }
}
