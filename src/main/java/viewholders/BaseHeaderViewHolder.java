package viewholders;

import android.view.View;
import android.widget.TextView;

/** A header row whose view is its title TextView. */
public abstract class BaseHeaderViewHolder<T> extends BaseViewHolder<T> {

    public BaseHeaderViewHolder(View itemView) {
        super(itemView);
    }

    public TextView getTitleView() {
        return (TextView) itemView;
    }
}
