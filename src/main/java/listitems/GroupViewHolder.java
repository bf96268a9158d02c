/*
 * Shows a group row as its title in bold. The typeface is set once in the constructor, since
 * recycled holders keep it, and each bind only swaps the text.
 */
package listitems;

import android.graphics.Typeface;

import databinding.GroupItemBinding;

import hostlist.ItemInteractListener;

import viewholders.SelectableViewHolder;

public class GroupViewHolder extends SelectableViewHolder<GroupRow> {
    private final GroupItemBinding binding;

    public GroupViewHolder(GroupItemBinding binding, ItemInteractListener listener) {
        super(binding.getRoot(), listener);
        this.binding = binding;
        binding.getRoot().setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void bindItem(GroupRow row, boolean isSelected) {
        binding.getRoot().setText(row.getGroup().getTitle());
    }
}
