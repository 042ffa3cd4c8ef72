/*
 * Fills one notification row from a Reminder's live content: title, an episode subtitle, formatted
 * start time and a cover image. It also wires a close button that reports the reminder for
 * deletion. The holder is reused for different reminders, so bindTo sets or hides the views on
 * each call.
 */
package br.com.lanvonix.now.ui.notificationCenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.LiveEpisode;
import br.com.lanvonix.now.data.api.model.Reminder;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.ui.utils.LiveContentHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

public class NotificationItemViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.notification_center_itemview_close)
    ImageButton notificationCenterItemviewClose;
    @BindView(R.id.notification_center_itemview_title)
    TextView notificationCenterItemviewTitle;
    @BindView(R.id.notification_center_itemview_subtitle)
    TextView notificationCenterItemviewSubtitle;
    @BindView(R.id.notification_center_itemview_time)
    TextView notificationCenterItemviewTime;
    @BindView(R.id.notification_center_itemview_image)
    ImageView notificationCenterItemviewImage;
    private Context context;

    public NotificationItemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        // Cached once; used for the formatting helpers, the image size and Picasso.
        context = view.getContext();
    }

    public void bindTo(Reminder reminder, NotificationCenterListener notificationCenterListener) {
        notificationCenterItemviewTitle.setText(reminder.getLiveContent().getTitle());
        if (reminder.getLiveContent() instanceof LiveEpisode) {
            // The subtitle is shown only for LiveEpisode content; the else branch hides it so a
            // recycled holder does not keep an earlier episode's text.
            notificationCenterItemviewSubtitle.setVisibility(View.VISIBLE);
            notificationCenterItemviewSubtitle.setText(LiveContentHelper.getEpisodeSubtitle(context, ((LiveEpisode) reminder.getLiveContent())));
        } else {
            notificationCenterItemviewSubtitle.setVisibility(View.GONE);
        }
        notificationCenterItemviewTime.setText(LiveContentHelper.getFormattedStartTime(context, reminder.getLiveContent()));
        // The cover portrait URL goes through imageResizerHeight with the notification_center_size
        // height in pixels. fit and centerCrop then scale it to fill the view, and no placeholder
        // is shown while it loads.
        Picasso.with(context)
                .load(ConverterHelper.imageResizerHeight(
                        reminder.getLiveContent().getImages().getCoverPortrait(), context.getResources().getDimensionPixelSize(R.dimen.notification_center_size)))
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(notificationCenterItemviewImage);
        // The listener is replaced on every bind, so a tap always refers to the reminder currently
        // shown.
        notificationCenterItemviewClose.setOnClickListener((v) -> notificationCenterListener.deleteSchedule(reminder));
    }
}
