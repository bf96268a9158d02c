package listitems;

import com.server.auditor.ssh.client.R;

import databinding.EmptyItemBinding;

import hostlist.ItemInteractListener;

import viewholders.BaseViewHolder;

/** The "no hosts" row; it takes no clicks, so the listener is not used. */
public class EmptyViewHolder extends BaseViewHolder<EmptyRow> {

    public EmptyViewHolder(EmptyItemBinding binding, ItemInteractListener listener) {
        super(binding.getRoot());
        binding.getRoot().setText(R.string.hosts_empty);
    }

    @Override
    public void bind(EmptyRow row, boolean isSelected) {
    }
}
