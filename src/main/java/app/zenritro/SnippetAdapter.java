/*
 * Lists snippet rows in a RecyclerView, where each SnippetRow is a header (title only), a snippet
 * or a package, typed -1, 0 and 1 by SnippetRow.getType. Binding first hands the current tag
 * filter to snippet and package holders and then binds the row, so label highlighting follows
 * whatever setTags last stored. Item ids come from the hash of the row's populated field, with
 * stable ids switched on in the constructor, and findPositionForId maps an id back to a position.
 * Snippet and package holders both receive the drag listener. Package holders also scale and dim
 * themselves when marked through highlightDropTarget and cleared through clearDropHighlight.
 */
package app.zenritro;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import databinding.PackageItemBinding;

import hostlist.ItemInteractListener;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.models.PackageItem;
import com.server.auditor.ssh.client.models.SnippetItem;

import listitems.SnippetItemViewHolder;

import viewholders.BaseHeaderViewHolder;
import viewholders.BaseViewHolder;
import viewholders.SelectableViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import adapters.BaseRecyclerAdapter;

public class SnippetAdapter extends BaseRecyclerAdapter<BaseViewHolder<SnippetAdapter.SnippetRow>> {
    private long selectedId;
    private final ItemInteractListener interactListener;
    private List<SnippetRow> items;
    private List<SnippetRow> serviceItems = new ArrayList<>();
    /**
     * Tags passed to holders on every bind; for package rows an empty array means labels are shown
     * without tag spans.
     */
    private String[] selectedTags = new String[] {};
    private final View.OnDragListener dragListener;

    SnippetAdapter(@NonNull List<SnippetRow> items, ItemInteractListener listener, View.OnDragListener dragListener) {
        this.items = items;
        this.interactListener = listener;
        this.dragListener = dragListener;
        // Stable ids let the RecyclerView match rows across updates by the values getItemId
        // returns below.
        setHasStableIds(true);
    }

    @Override
    protected Integer findPositionForId(long id) {
        int currentPos = 0;
        while (currentPos < items.size()){
            long idForPos = getItemId(currentPos);
            if(idForPos == id) return currentPos;
            currentPos++;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder<SnippetRow> holder, int position) {
        // Tags are pushed before bind so the holder's bindItem reads the current filter rather
        // than the one left over from its previous row.
        if (holder instanceof SnippetItemViewHolder) {
            ((SnippetItemViewHolder) holder).setTags(selectedTags);
        } else if(holder instanceof SnippetViewHolder) {
            ((SnippetViewHolder) holder).setTags(selectedTags);
        }
        holder.bind(items.get(position), isSelected(position));
    }

    @NonNull
    @Override
    public BaseViewHolder<SnippetRow> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder<SnippetRow> viewHolder = null;
        // -1: header, 0: snippet, 1: package
        switch (viewType){
            case -1:
                View headerView = layoutInflater.inflate(R.layout.snippets_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
            case 0:
                PackageItemBinding binding = PackageItemBinding.inflate(layoutInflater, parent, false);
                viewHolder = new SnippetItemViewHolder(binding, interactListener, dragListener);
                break;
            case 1:
                // Package rows reuse the host list item layout: the extra clickable area is hidden
                // and long header and footer texts are cut with an ellipsis at the end.
                ConstraintLayout itemView = (ConstraintLayout) layoutInflater.inflate(R.layout.new_hosts_recycler_item, parent, false);
                TextView headerText = itemView.findViewById(R.id.header_text);
                TextView footerText = itemView.findViewById(R.id.footer_text);
                itemView.findViewById(R.id.additional_clickable_info).setVisibility(View.GONE);
                if(headerText != null)
                    headerText.setEllipsize(TextUtils.TruncateAt.END);
                if(footerText != null)
                    footerText.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder = new SnippetViewHolder(itemView, interactListener, dragListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Takes the hash of the field that getType reports as populated, widened from int to long.
        // For example, a header row's id is its title's hashCode, so two headers with the same
        // title share an id.
        int type = getItemViewType(position);
        return type == -1? items.get(position).title.hashCode() :
                type == 0? items.get(position).snippetItem.hashCode() : items.get(position).packageItem.hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(long id) {
        selectedId = id;
    }

    public static class SnippetViewHolder extends SelectableViewHolder<SnippetRow> {
        ImageView iconView;
        TextView headerView;
        TextView footerView;
        private String[] tags = new String[] {};

        /**
         * Scale values for drop highlighting: 1.05 while highlighted and 1.0 at rest, animated
         * over 200 ms.
         */
        private final long animDuration = 200L;
        private final float baseScale = 1.0f;
        private final float highlightScale = 1.05f;
        private final float restScale = 1.0f;
        private final float pressedScale = 1.0f;
        private final float dimAlpha = 0.5f;

        /**
         * Scale the view was last animated to; each new animation starts from this value.
         */
        private float currentScale = restScale;



        SnippetViewHolder(@NonNull View itemView, ItemInteractListener interactListener, View.OnDragListener dragListener) {
            super(itemView, interactListener);
            itemView.setOnDragListener(dragListener);
            iconView = itemView.findViewById(R.id.imageView);
            headerView = itemView.findViewById(R.id.header_text);
            footerView = itemView.findViewById(R.id.footer_text);
        }

        /**
         * Scales around the view's centre (0.5 of its own width and height). fillAfter keeps the
         * end scale once the animation stops, and currentScale is updated at the start so a
         * following call begins from the target scale.
         */
        private void animateScale(View itemView, Float oldScale, Float newScale) {
            Animation animation = new ScaleAnimation(oldScale, newScale, oldScale, newScale,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setFillAfter(true);
            animation.setDuration(animDuration);
            currentScale = newScale;
            itemView.startAnimation(animation);


        }

        public void setHighlighted(Float alpha) {
            // An alpha of exactly 1 means not highlighted, and the view returns to rest scale only
            // if it is not already there; any other alpha grows it to 1.05. For example,
            // highlightDropTarget passes 0.8, giving scale 1.05 and alpha 0.8, and
            // clearDropHighlight passes 1, giving scale 1.0 and alpha 1.
            if(alpha == 1.f) {
                if (currentScale != restScale) {
                    animateScale(itemView, currentScale, restScale);
                }
            } else {
                animateScale(itemView, currentScale, highlightScale);
            }
            itemView.setAlpha(alpha);
        }

        @Override
        public void bindItem(SnippetRow row, boolean isSelected){
            PackageItem packageItem = row.packageItem;
            // The label gets tag spans only when tags are set. The snippet count is passed twice
            // to getQuantityString, once to pick the plural form and once as the format argument.
            SpannableStringBuilder text = new SpannableStringBuilder(packageItem.getLabel());
            if(tags.length > 0){
                text = highlight.SpanHelper.applyTags(tags, text);
            }
            headerView.setText(text);
            int count = packageItem.getSnippetsCount();
            String string = itemView.getContext().getResources().getQuantityString(R.plurals.packages_footer_plurals, count, count);
            footerView.setText(string);
            bindImage();
        }


        private void bindImage() {
            iconView.setImageResource(R.drawable.ic_package);
        }

        public void setTags(String[] tags) {
            this.tags = tags;
        }
    }

    private static class HeaderViewHolder extends BaseHeaderViewHolder<SnippetRow> {

        HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bind(SnippetRow row,  boolean isSelected) {
            getTitleView().setText(row.title);
        }
    }

    public static class SnippetRow {

        public PackageItem packageItem;
        public SnippetItem snippetItem;
        public String title;

        public SnippetRow(SnippetItem snippetItem) {
            this.snippetItem = snippetItem;
        }

        public SnippetRow(PackageItem packageItem) {
            this.packageItem = packageItem;
        }

        public SnippetRow(String title) {
            this.title = title;
        }

        public int getType() {
            // A snippet takes precedence over a package, and a row with neither counts as a header
            // even if its title is null.
            if (snippetItem != null) {
                return 0;
            } else if(packageItem != null) {
                return 1;
            }
            return -1;
        }

        @Override
        public boolean equals(Object obj) {
            if(!(obj instanceof SnippetRow)) return false;
            SnippetRow other = ((SnippetRow) obj);
            // Rows are equal when their types match and the populated field of this row equals the
            // same field of the other row.
            return getType() == other.getType() &&
                    ((snippetItem != null && snippetItem.equals(other.snippetItem)) ||
                    (packageItem != null && packageItem.equals(other.packageItem)) ||
                    (title != null && title.equals(other.title)));
        }

        @Override
        public int hashCode() {
            return Objects.hash(snippetItem, packageItem, title);
        }
    }

    public void clearDropHighlight(SnippetViewHolder viewHolder) {
        viewHolder.setHighlighted(1.f);
    }

    public void highlightDropTarget(SnippetViewHolder viewHolder){
        viewHolder.setHighlighted(0.8f);
    }

    static class RowPair {
        List<SnippetRow> snippets;
        List<SnippetRow> packages;

        RowPair(List<SnippetRow> snippets, List<SnippetRow> packages) {
            this.snippets = snippets;
            this.packages = packages;
        }
    }

    public void setTags(String[] tags) {
        this.selectedTags = tags;
    }
}
