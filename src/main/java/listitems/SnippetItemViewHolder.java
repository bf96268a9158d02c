/*
 * Binds a snippet row, bolding the current search tags in its title, and gives the row a drag
 * listener so it receives drag events.
 */
package listitems;

import android.text.SpannableStringBuilder;
import android.view.View;

import app.zenritro.SnippetAdapter;

import databinding.PackageItemBinding;

import highlight.SpanHelper;

import hostlist.ItemInteractListener;

import viewholders.SelectableViewHolder;

/** A snippet row: its title, with search tags marked, over its script. */
public class SnippetItemViewHolder extends SelectableViewHolder<SnippetAdapter.SnippetRow> {
    private final PackageItemBinding binding;
    /**
     * Starts empty so a bind before setTags marks nothing; new tags show only at the next bind.
     */
    private String[] tags = new String[] {};

    public SnippetItemViewHolder(PackageItemBinding binding, ItemInteractListener listener, View.OnDragListener dragListener) {
        super(binding.getRoot(), listener);
        this.binding = binding;
        itemView.setOnDragListener(dragListener);
    }

    public void setTags(String[] tags) {
        this.tags = tags;
    }

    @Override
    public void bindItem(SnippetAdapter.SnippetRow row, boolean isSelected) {
        // The title goes through a new SpannableStringBuilder on each bind, so bold spans from
        // earlier tags do not carry over.
        binding.title.setText(SpanHelper.applyTags(tags, new SpannableStringBuilder(row.snippetItem.getTitle())));
        binding.script.setText(row.snippetItem.getScript());
    }
}
