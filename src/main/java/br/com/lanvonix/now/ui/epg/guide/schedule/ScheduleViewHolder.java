/*
 * Draws one program cell in a channel row. bindTo sizes the cell in proportion to the program,
 * fills the title, an optional episode subtitle, the time range and icons, and sets click and
 * long-click handlers. resetView clears what bindTo may set, so a recycled cell starts blank. The
 * same holder serves the live, past, future and no-streaming layouts chosen by ScheduleAdapter.
 */
package br.com.lanvonix.now.ui.epg.guide.schedule;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveContent;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.ui.ViewLocationType;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;
import br.com.lanvonix.now.ui.live.banner.OnLiveClick;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;

import org.joda.time.LocalTime;

public class ScheduleViewHolder extends DefaultViewHolder<LiveContent> {

    @BindView(R.id.epg_guide_schedule_item)
    LinearLayout scheduleHolder;

    @BindView(R.id.epg_guide_schedule_item_title)
    TextView scheduleTitle;

    /**
     * This field is not bound with the others; bindTo looks it up on every bind.
     */
    ImageView scheduleStartOverIcon;

    @BindView(R.id.epg_guide_schedule_item_time)
    TextView scheduleTime;

    @BindView(R.id.epg_guide_schedule_item_subtitle)
    TextView scheduleSubtitle;

    @BindView(R.id.epg_guide_schedule_item_button)
    FrameLayout scheduleButton;

    private View itemView;
    private OnLiveClick onLiveClick;
    /**
     * Holds the bound program's title for the long-click toast; the initial text is replaced on
     * the first bind.
     */
    String titleText = "titleText";

    public ScheduleViewHolder(View itemView, Context context, OnLiveClick onLiveClick) {
        super(itemView);
        this.itemView = itemView;
        this.onLiveClick = onLiveClick;
        this.context = context;
    }

    @Override
    public void bindTo(final LiveContent item) {
        // The width is epg_24h_width times the item's EPG size, rounded, which matches the sum
        // ChannelViewHolder uses to align rows. Example: 2400 px times 0.25 gives a 600 px cell.
        double size = context.getResources().getDimension(R.dimen.epg_24h_width) * item.getEpgScheduleSize();
        itemView.getLayoutParams().width = (int) Math.rint(size);

        titleText = item.getTitle();

        scheduleStartOverIcon = (ImageView) itemView.findViewById(R.id.epg_guide_schedule_item_start_over_icon);

        if (item.getLiveContentStatus() == LiveContent.LiveContentStatus.FUTURE) {
            // The reminder icon appears only for future programs marked by ScheduleAdapter;
            // resetView removes it.
            if (item.isScheduled()) {
                scheduleTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_reminder_white_24dp, 0);
            }
        }

        // Only episodes get a subtitle. resetView hides it again, so a recycled cell does not show
        // an earlier episode's text.
        if (item instanceof LiveEpisode) {
            scheduleSubtitle.setText(EpisodeHelper.getEpisodeSubtitle(context, (LiveEpisode) item));
            scheduleSubtitle.setVisibility(View.VISIBLE);
        }

        setupIcon(item);

        scheduleTitle.setText(titleText);
        // Times are unix seconds, multiplied by 1000L into long milliseconds. LocalTime reads them
        // in the default time zone, and the pattern comes from a string resource.
        scheduleTime.setText(String.format("%s - %s",
                new LocalTime(item.getStartTime() * 1000L).toString(context.getString(R.string.all_date_mask_hour_and_minutes)),
                new LocalTime(item.getEndTime() * 1000L).toString(context.getString(R.string.all_date_mask_hour_and_minutes))));

        // A click reports the program with the EPG location type.
        itemView.setOnClickListener(v -> onLiveClick.onLiveItemClick(v, item,false, ViewLocationType.EPG));

        itemView.setOnLongClickListener(v -> {

            String text = "";

            // The subtitle is joined only when it is non-empty. Returning true consumes the long
            // press.
            if (scheduleSubtitle.getText().length() > 0) {
                text = titleText + "\n" + scheduleSubtitle.getText() + "\n" + scheduleTime.getText();
            } else {
                text = titleText + "\n" + scheduleTime.getText();
            }

            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            return true;
        });
    }

    private void setupIcon(LiveContent item) {
        // The icon shows for start-over programs that are live and for catch-up programs that are
        // past. It is never hidden here, only in resetView.
        if (item.isStartOver() && item.getLiveContentStatus()==LiveContent.LiveContentStatus.LIVE){
            scheduleStartOverIcon.setVisibility(View.VISIBLE);
        }

        if (item.isCatchup() && item.getLiveContentStatus()==LiveContent.LiveContentStatus.PAST){
            scheduleStartOverIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetView() {
        scheduleTitle.setText(null);
        scheduleTime.setText(null);
        itemView.setOnClickListener(null);
        scheduleSubtitle.setText(null);
        scheduleSubtitle.setVisibility(View.GONE);
        scheduleStartOverIcon.setVisibility(View.GONE);
        scheduleTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

    }
}
