/*
 * Base RecyclerView row that subclasses fill from an item and its selection state through bind.
 */
package viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, boolean isSelected);
}
