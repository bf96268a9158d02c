package listitems;

import databinding.HostItemBinding;

import hostlist.ItemInteractListener;

import viewholders.SelectableViewHolder;

/** Package rows carry nothing to show in the hosts list. */
public class PackageViewHolder extends SelectableViewHolder<PackageRow> {

    public PackageViewHolder(HostItemBinding binding, ItemInteractListener listener) {
        super(binding.getRoot(), listener);
    }

    @Override
    public void bindItem(PackageRow row, boolean isSelected) {
    }
}
