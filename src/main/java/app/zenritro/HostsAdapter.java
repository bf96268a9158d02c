/*
 * Renders a list of ListRow entries in a RecyclerView, choosing one of four view holders by each
 * row's getType value (0 to 3). The adapter keeps the list reference it is given, so the caller's
 * list is exactly what getItemCount and binding read. getItemViewType feeds onCreateViewHolder,
 * which picks the holder class. onBindViewHolder then binds a row only when the holder and row
 * types agree. Every holder receives the same ItemInteractListener.
 */
package app.zenritro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import databinding.EmptyItemBinding;
import databinding.GroupItemBinding;
import databinding.HostItemBinding;
import databinding.HostsHeaderBinding;

import hostlist.ItemInteractListener;

import viewholders.BaseViewHolder;

import java.util.ArrayList;

import listitems.EmptyRow;
import listitems.EmptyViewHolder;
import listitems.GroupRow;
import listitems.GroupViewHolder;
import listitems.HostRow;
import listitems.HostViewHolder;
import listitems.ListRow;
import listitems.PackageRow;
import listitems.PackageViewHolder;

import adapters.BaseRecyclerAdapter;

public final class HostsAdapter extends BaseRecyclerAdapter<BaseViewHolder<?>> {
    private final ArrayList<ListRow> containerList;
    private final ItemInteractListener interactListener;

    public HostsAdapter(@NonNull ArrayList<ListRow> containerList, @NonNull ItemInteractListener onItemInteractListener) {
        this.containerList = containerList;
        this.interactListener = onItemInteractListener;
    }

    @Override
    protected Integer findPositionForId(long id) {
        // Scans positions in order, comparing getItemId with the wanted id, and returns the first
        // match. When no position carries the id it returns null; for example, an id absent from a
        // three-row list gives null after positions 0, 1 and 2 are checked.
        int count = containerList.size();
        for (int i = 0; i <count; i++) {
            if (getItemId(i) == id) {
                return i;
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<?> holder, int position) {
        ListRow listRow = containerList.get(position);

        // Binds only when the holder class matches the row class; a mismatched pair leaves the
        // holder showing whatever it last held. Selection is always passed as false.
        if ((holder instanceof HostViewHolder) && (listRow instanceof HostRow)) {
            ((HostViewHolder) holder).bind((HostRow) listRow, false);
        } else if ((holder instanceof PackageViewHolder) && (listRow instanceof PackageRow)) {
            ((PackageViewHolder) holder).bind((PackageRow) listRow, false);
        } else if ((holder instanceof GroupViewHolder) && (listRow instanceof GroupRow)) {
            ((GroupViewHolder) holder).bind((GroupRow) listRow, false);
        } else if ((holder instanceof EmptyViewHolder) && (listRow instanceof EmptyRow)) {
            ((EmptyViewHolder) holder).bind((EmptyRow) listRow, false);
        }
    }

    @Override
    public BaseViewHolder<?> onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        HostsHeaderBinding hostsHeaderBinding = HostsHeaderBinding.inflate(inflater, parent, false);
        HostItemBinding hostItemBinding = HostItemBinding.inflate(inflater, parent, false);
        GroupItemBinding groupItemBinding = GroupItemBinding.inflate(inflater, parent, false);
        EmptyItemBinding emptyItemBinding = EmptyItemBinding.inflate(inflater, parent, false);
        // Type 0 pairs the header binding with HostViewHolder and type 1 pairs the host item
        // binding with PackageViewHolder; any value outside 0 to 3 throws.
        return switch (viewType) {
            case 0 -> new HostViewHolder(hostsHeaderBinding, interactListener);
            case 1 -> new PackageViewHolder(hostItemBinding, interactListener);
            case 2 -> new GroupViewHolder(groupItemBinding, interactListener);
            case 3 -> new EmptyViewHolder(emptyItemBinding, interactListener);
            default -> throw new IllegalArgumentException("Unsupported view type");
        };
    }

    @Override
    public int getItemCount() {
        return containerList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's own getType decides the layout, so every row must report 0, 1, 2 or 3, or
        // holder creation throws.
        return containerList.get(position).getType();
    }
}
