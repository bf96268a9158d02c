/*
 * Shows a host row as the host's title, using the single TextView of the header binding; each bind
 * replaces only that text.
 */
package listitems;

import databinding.HostsHeaderBinding;

import hostlist.ItemInteractListener;

import viewholders.SelectableViewHolder;

public class HostViewHolder extends SelectableViewHolder<HostRow> {
    private final HostsHeaderBinding binding;

    public HostViewHolder(HostsHeaderBinding binding, ItemInteractListener listener) {
        super(binding.getRoot(), listener);
        this.binding = binding;
    }

    @Override
    public void bindItem(HostRow row, boolean isSelected) {
        binding.getRoot().setText(row.getHost().getTitle());
    }
}
