package viewholders;

import android.graphics.Point;
import android.view.View;

import hostlist.ItemInteractListener;
import hostlist.ListItemViewHolder;

/**
 * A row that reports itself to the listener: a click, a long press, and a long press on a row
 * already checked, which requests a drag from the last touch point.
 */
public abstract class SelectableViewHolder<T> extends ListItemViewHolder<T> {
    private final Point touchPoint = new Point();

    public SelectableViewHolder(View itemView, ItemInteractListener listener) {
        super(itemView);
        itemView.setOnClickListener(v -> listener.onItemClick(getBindingAdapterPosition(), this));
        itemView.setOnTouchListener((v, event) -> {
            touchPoint.set((int) event.getX(), (int) event.getY());
            return false;
        });
        itemView.setOnLongClickListener(v -> v.isActivated()
                ? listener.onItemDragRequested(getBindingAdapterPosition(), touchPoint, this)
                : listener.onItemLongClick(getBindingAdapterPosition(), this));
    }

    public abstract void bindItem(T item, boolean isSelected);

    @Override
    public void bind(T item, boolean isSelected) {
        bindItem(item, isSelected);
        itemView.setActivated(isSelected);
    }
}
