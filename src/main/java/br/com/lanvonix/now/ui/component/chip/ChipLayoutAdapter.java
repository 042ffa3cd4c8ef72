/*
 * Backs the chip row and tracks one selected position, index, over a list of Chip items. addChip
 * makes the first clickable chip the selection. Each holder restyles itself on bind, depending on
 * whether its position equals index and whether its chip is clickable. A tap on a clickable chip
 * goes through setIndex(int, Chip), which informs the ChipListener and refreshes the old and new
 * rows. A tap on a divisor only calls chipDivisorSelected.
 */
package br.com.lanvonix.now.ui.component.chip;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.lanvonix.now.R;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class ChipLayoutAdapter extends RecyclerView.Adapter<ChipLayoutAdapter.ChipViewHolder> {

    private List<Chip> list = new ArrayList<Chip>();
    private ChipListener chipListener;
    /**
     * The list position of the selected chip; it stays -1 until the first clickable chip is added.
     */
    private int index = -1;

    public void addChip(Chip chip) {
        list.add(chip);
        if (chip.isClickable() && index == -1)
            index = list.size() -1;
        notifyItemInserted(list.size() - 1);
    }

    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public ChipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChipViewHolder(inflateView(parent, R.layout.chip_layout_item));
    }

    private View inflateView(ViewGroup parent, @LayoutRes int res) {
        return LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        // recycled turns true after a holder's first bind. The first bind therefore keeps the
        // layout's own styling, and every later bind first clears any selected or divisor look
        // left from the previous position.
        if (holder.isRecycled())
            holder.resetView();

        holder.bindTo(list.get(position), position);
        holder.setRecycled(true);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index, Chip chip) {
        // The listener hears every tap on a clickable chip, even one that is already selected;
        // rows are refreshed only when the selection actually moves.
        if (chipListener != null)
            chipListener.chipSelected(index, chip);
        if (this.index != index) {
            // Redraws the old row so it loses the selected style before the new row gains it.
            notifyItemChanged(this.index);
            this.index = index;
            notifyItemChanged(this.index);
        }
    }

    /**
     * Sets the selection without notifying the ChipListener, and rebinds all rows rather than only
     * the old and new ones.
     */
    public void setIndex(int i) {
        index = i;
        notifyDataSetChanged();
    }

    public void divisorClick(int index, Chip chip) {
        if (chipListener != null)
            chipListener.chipDivisorSelected(index, chip);
    }

    public ChipListener getChipListener() {
        return chipListener;
    }

    public void setChipListener(ChipListener chipListener) {
        this.chipListener = chipListener;
    }

    public Chip getCurrentChip() {
        // Throws IndexOutOfBoundsException while index is still -1.
        return list.get(index);
    }

    protected class ChipViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.chip_layout_item_title)
        TextView title;
        protected Context context;
        boolean recycled = false;
        /**
         * The position at bind time, kept so that onClick reports the row this holder was bound
         * to.
         */
        int position = -1;
        private Chip chip;

        ChipViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            ButterKnife.bind(this, itemView);
        }

        public void bindTo(Chip chip, int position) {
            this.chip = chip;
            this.position = position;
            title.setText(chip.getTitle());
            title.setOnClickListener(this);
            // The selected row gets the selected drawable and the enabled text colour; resetView
            // restores the unselected look on the next rebind.
            if (position == index){
                title.setBackgroundResource(R.drawable.chip_background_selected);
                title.setTextColor(ContextCompat.getColor(context, R.color.chip_background_enabled_text));
            }
            // Divisors are drawn with no background at all.
            if (!chip.isClickable())
                title.setBackground(null);

        }

        public void resetView() {
            title.setText(null);
            title.setBackgroundResource(R.drawable.chip_selector);
            title.setTextColor(ContextCompat.getColor(context, R.color.chip_background_disabled_text));
        }

        public boolean isRecycled() {
            return recycled;
        }

        public void setRecycled(boolean recycled) {
            this.recycled = recycled;
        }

        @Override
        public void onClick(View v) {
            if (chip.isClickable())
                setIndex(position, chip);
            else
                divisorClick(position, chip);
        }
    }
}
