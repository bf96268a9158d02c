/*
 * Receives a row's tap, long press and drag request, each with its position and view holder.
 */
package hostlist;

import android.graphics.Point;

public interface ItemInteractListener {
    void onItemClick(int position, ListItemViewHolder holder);

    boolean onItemLongClick(int position, ListItemViewHolder holder);

    boolean onItemDragRequested(int position, Point touchPoint, ListItemViewHolder holder);
}
