/*
 * Holds one label of the guide's time row and sets its width so the labels split the epg_24h_width
 * dimension evenly across TimeAdapter.getSize() slots.
 */
package br.com.lanvonix.now.ui.epg.guide.time;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;

import butterknife.BindView;

public class TimeViewHolder extends DefaultViewHolder<String> implements View.OnClickListener {

    @BindView(R.id.epg_guide_time_item_text)
    TextView timeTextView;

    private View itemView;

    public TimeViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void resetView() {

    }

    @Override
    public void bindTo(String data) {
        // The dimension is cast to int before the division, so the result truncates: 2400 px over
        // 24 slots gives 100 px each, and a size of zero throws ArithmeticException.
        itemView.getLayoutParams().width = (int) context.getResources().getDimension(R.dimen.epg_24h_width)/ TimeAdapter.getSize();
        timeTextView.setText(data);
    }
}
