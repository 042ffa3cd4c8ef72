/*
 * Builds a horizontally scrolling row of chips. The FrameLayout inflates chip_layout, takes its
 * RecyclerView and drives it with a ChipLayoutAdapter and a horizontal LinearLayoutManager. Chips
 * are kept both in the adapter and in a local chipList, so positions computed here match the
 * adapter's rows. setSelected counts only clickable chips, then converts that count to a list
 * index past any divisors before marking and scrolling to it.
 */
package br.com.lanvonix.now.ui.component.chip;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import br.com.lanvonix.now.R;

import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class ChipLayout extends FrameLayout {

    private RecyclerView recycler;
    private ChipLayoutAdapter chipLayoutAdapter;
    /**
     * Mirrors the adapter's list so that getDisabledChips can look chips up by the same positions;
     * addChip and clear always change both lists together.
     */
    private List<Chip> chipList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;

    public ChipLayout(Context context) {
        super(context);
        // Each constructor calls init, so the recycler and adapter exist before any addChip or
        // listener call.
        init();
    }

    public ChipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChipLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.chip_layout, this);
        recycler = ButterKnife.findById(view, R.id.chip_layout_recycler);
        chipLayoutAdapter = new ChipLayoutAdapter();
        linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(chipLayoutAdapter);
    }

    public void addChip(Chip chip) {
        chipList.add(chip);
        chipLayoutAdapter.addChip(chip);
    }

    public void setOnChipClickListener(ChipListener chipListener) {
        chipLayoutAdapter.setChipListener(chipListener);
    }

    public Chip getCurrentChip() {
        // Delegates to the adapter, whose selection starts at the first clickable chip added; the
        // call throws while no clickable chip exists, because the index is still -1.
        return chipLayoutAdapter.getCurrentChip();
    }

    public void clear() {
        chipList.clear();
        chipLayoutAdapter.clear();
    }

    /**
     * index is a list position that counts divisors too.
     */
    public void scrollToPosition(int index) {
        recycler.scrollToPosition(index);
    }

    public void setSelected(int position) {
        int disabledChips = getDisabledChips(position);
        // setIndex(int) rebinds every row and does not call the ChipListener, so a selection made
        // here is silent, unlike a tap.
        chipLayoutAdapter.setIndex(disabledChips);
        scrollToPosition(disabledChips);
    }

    public int getIndex() {
        return chipLayoutAdapter.getIndex();
    }

    public LinearLayoutManager getLinearLayoutManager() {
        return linearLayoutManager;
    }

    public RecyclerView getRecycler() {
        return recycler;
    }

    /**
     * Adds the non-clickable chips up to the chip at position to get a list index. With chips A, divisor, B, C
     * and position 2, one divisor is found and 3 is returned, which points at C. position must be
     * below the clickable chip count, or the lookup throws.
     */
    private int getDisabledChips(int position) {
        int disableds = 0;
        for (int i = 0; i < position + disableds + 1; i++) {
            if (!chipList.get(i).isClickable())
                disableds++;
        }

        return position + disableds;
    }
}
