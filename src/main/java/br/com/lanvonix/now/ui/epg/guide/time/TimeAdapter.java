/*
 * Builds the 48 labels of the guide's time bar once, in the constructor, and binds each one to a
 * TimeViewHolder inflated from the time item layout.
 */
package br.com.lanvonix.now.ui.epg.guide.time;

import android.content.Context;
import android.view.ViewGroup;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultRecyclerAdapter;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The guide's time bar: one cell per 30 minutes of the day, "00:00" to "23:30".
 */
public class TimeAdapter extends DefaultRecyclerAdapter<String> {

    private static final int SLOT_MINUTES = 30;

    private final Context context;

    public TimeAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        for (int i = 0; i < getSize(); i++) {
            // Slot index times 30 gives minutes since midnight; for example i = 3 gives 90, shown
            // as "01:30".
            int minutes = i * SLOT_MINUTES;
            list.add(String.format(Locale.getDefault(), "%02d:%02d", minutes / 60, minutes % 60));
        }
    }

    public static int getSize() {
        // 1440 minutes a day divided by 30-minute slots gives 48 cells; being static, it is
        // available without an instance.
        return 24 * 60 / SLOT_MINUTES;
    }

    @Override
    public DefaultViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TimeViewHolder(inflateView(parent, R.layout.epg_guide_time_item), context);
    }
}
