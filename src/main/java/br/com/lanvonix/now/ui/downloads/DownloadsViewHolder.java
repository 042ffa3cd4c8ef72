/*
 * Fills one card of the downloads grid from a DownloadInfo: banner image, title, channel logo,
 * episode subtitle, a status line and a download button. The constructor requires the hosting
 * context to be a DownloadListener and registers a state callback on the button. That callback
 * rewrites the status line each time the button reports a new state, and it reads the content and
 * downloadInfo that bindTo last stored. bindTo must therefore run before any state arrives, and
 * resetView clears what bindTo set whenever the holder is reused. The delete icon opens a popup
 * with the downloaded size and a remove action.
 */
package br.com.lanvonix.now.ui.downloads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanvonix.now.R;
import br.com.lanvonix.now.data.api.model.Content;
import br.com.lanvonix.now.data.api.model.Episode;
import br.com.lanvonix.now.data.api.model.Movie;
import br.com.lanvonix.now.data.api.model.TvChannel;
import br.com.lanvonix.now.helpers.ActivityHelper;
import br.com.lanvonix.now.helpers.ConverterHelper;
import br.com.lanvonix.now.dorsafen.download.DownloadInfo;
import br.com.lanvonix.now.dorsafen.download.DownloadsManager;
import br.com.lanvonix.now.ui.component.MaterialHorizontalProgressBar;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonListeners.DownloadListener;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadButtonStateType;
import br.com.lanvonix.now.ui.component.buttons.downloadButton.DownloadIconButton;
import br.com.lanvonix.now.ui.epg.guide.recyclerView.DefaultViewHolder;
import br.com.lanvonix.now.ui.utils.EpisodeHelper;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

public class DownloadsViewHolder extends DefaultViewHolder<DownloadInfo> {

    @BindView(R.id.downloads_item_banner)
    ImageView downloadsItemBanner;
    @BindView(R.id.downloads_item_banner_status)
    TextView downloadsItemBannerStatus;
    @BindView(R.id.downloads_item_banner_title)
    TextView downloadsItemBannerTitle;
    @BindView(R.id.downloads_item_banner_subtitle)
    TextView downloadsItemBannerSubtitle;
    @BindView(R.id.downloads_item_banner_logo)
    ImageView downloadsItemBannerLogo;
    @BindView(R.id.downloads_item_banner_progress)
    MaterialHorizontalProgressBar downloadsItemBannerProgress;
    @BindView(R.id.download_button)
    DownloadIconButton downloadButton;
    @BindView(R.id.delete_button)
    ImageView removeButton;

    /**
     * The constructor casts this same context to DownloadListener, so it is normally the hosting
     * activity.
     */
    private Context context;
    /**
     * Placeholder shown by resetView while the next banner image loads, because bindTo asks
     * Picasso for noPlaceholder().
     */
    private Drawable defaultImage;
    private DownloadListener removeDowloadListener;

    /**
     * These fields are set by bindTo and read later by the button callback, so they always
     * describe the most recently bound item.
     */
    private Content content;
    private DownloadInfo downloadInfo;
    /**
     * Holds the last state the button reported. It is written here and not read in this class.
     */
    DownloadButtonStateType currentState;

    public DownloadsViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        // The cast is checked by hand so that the exception message names the interface the
        // context must implement.
        try {
            this.removeDowloadListener = (DownloadListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(toString()
                    + " must implement DownloadButtonFromPageListener");
        }

        defaultImage = ContextCompat.getDrawable(context, R.drawable.ic_placeholder_img);

        // Every state makes the status line visible and records the state. A state not listed in
        // the switch leaves the previous text in place.
        downloadButton.setDownloadButtonListener((state, value) -> {
            downloadsItemBannerStatus.setVisibility(View.VISIBLE);
            currentState = state;
            switch (state) {
                case PREPARING:
                    downloadsItemBannerStatus.setText(
                            context.getResources().getString(R.string.download_button_preparing_state));
                    break;
                case DOWNLOADING:
                    downloadsItemBannerStatus.setText(
                            context.getResources().getString(R.string.download_button_downloading_state, value));
                    break;
                case IN_QUEUE:
                    // The queue position is looked up when the callback runs, so it reflects the
                    // queue at that moment.
                    downloadsItemBannerStatus.setText(
                            context.getResources().getString(R.string.download_button_in_queue_state,
                                    DownloadsManager.getInstance().getQueuePosition(content)));
                    break;
                case FAILED:
                    downloadsItemBannerStatus.setText(
                            context.getResources().getString(R.string.all_download_button_failed_state));
                    break;
                case PAUSED:
                    downloadsItemBannerStatus.setText(R.string.download_paused_state);
                    break;
                // Both branches use white text and differ only in the final flag: true when the
                // license has no first-visualization date (the item has not been watched yet),
                // false once it has.
                case DOWNLOADED:
                    if (downloadInfo.getLicense().getFirstVisualizationDate() == null) {
                        downloadsItemBannerStatus.setTextColor(
                                ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                        downloadsItemBannerStatus.setText(ConverterHelper.getDownloadExpirationInfo(context, downloadInfo.getLicense().getExpirationDate(), true));
                    } else {
                        downloadsItemBannerStatus.setTextColor(
                                ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                        downloadsItemBannerStatus.setText(ConverterHelper.getDownloadExpirationInfo(context, downloadInfo.getLicense().getExpirationDate(), false));
                    }
                    break;
                // Expired items show the expired-time text built from the license's expiration
                // date.
                case DOWNLOADED_EXPIRED:
                    downloadsItemBannerStatus.setTextColor(
                            ResourcesCompat.getColor(context.getResources(), R.color.white, null));
                    downloadsItemBannerStatus.setText(ConverterHelper.getExpiredTimeText(context, downloadInfo.getLicense().getExpirationDate()));
                    break;
            }
        });
    }

    @Override
    public void bindTo(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
        this.content = downloadInfo.getMedia().getContent();

        downloadsItemBannerTitle.setText(content.getTitle());


        Picasso.with(context)
                .load(ConverterHelper.imageResizerWidth(content.getImages().getCoverLandscape(),
                        ActivityHelper.getScreenWidth(context) /
                                context.getResources().getInteger(R.integer.download_column_number)))
                .noPlaceholder()
                .fit()
                .centerCrop()
                .into(downloadsItemBanner);

        // The logo comes from the first TV channel only, and stays hidden when the list is null or
        // empty, because resetView hid it.
        if (content.getTvChannel() != null && !content.getTvChannel().isEmpty()) {
            downloadsItemBannerLogo.setVisibility(View.VISIBLE);
            Picasso.with(context)
                    .load(content.getTvChannel().get(0).getLogo())
                    .into(downloadsItemBannerLogo);
        }

        // For episodes the series title replaces the content title set above, and an extended
        // subtitle is shown. Movies keep the plain title.
        if (content instanceof Episode) {
            downloadsItemBannerTitle.setText(((Episode) content).getSeriesTitle());
            downloadsItemBannerSubtitle.setVisibility(View.VISIBLE);
            downloadsItemBannerSubtitle.setText(
                    EpisodeHelper.getEpisodeSubtitleExtended(context, ((Episode) content)));
        } else if (content instanceof Movie) {
        }

        // The button gets the activity's DownloadListener so its actions reach the host. It
        // reports states back through the callback set in the constructor.
        downloadButton.init(context, content, downloadInfo, removeDowloadListener);
        // The listener is replaced on every bind, so the popup always shows the item currently
        // bound.
        removeButton.setOnClickListener(v -> {
            showPopupOptions(downloadInfo);
        });

    }

    /**
     * Builds the menu from a resource, then rewrites the size item's title with the downloaded
     * byte count formatted for display.
     */
    private void showPopupOptions(DownloadInfo downloadInfo) {

        PopupMenu popup = new PopupMenu(context, removeButton);
        Menu menu = popup.getMenu();

        popup.getMenuInflater().inflate(R.menu.download_more_options_popup_menu, menu);

        long downloadedSize = downloadInfo.getDownloadedBytes();
        String sizeToString = Formatter.formatShortFileSize(context, downloadedSize);

        MenuItem item = menu.findItem(R.id.download_more_options_popup_size_item);
        item.setTitle(context.getResources().getString(R.string.download_page_more_options_size_text, sizeToString));

        // The menu is shown through MenuPopupHelper with forceShowIcon so the items' icons appear.
        // The popup's click listener is still attached to popup.
        MenuPopupHelper helper = new MenuPopupHelper(
                context,
                (MenuBuilder) popup.getMenu(),
                removeButton);
        helper.setForceShowIcon(true);
        popup.setOnMenuItemClickListener(menuItem -> {
            // Only the remove item acts; the delete itself goes through the download button. Every
            // click returns true to mark it handled.
            if (menuItem.getItemId() == R.id.download_more_options_popup_remove_item) {
                downloadButton.removeDownload();
            }
            return true;
        });

        helper.show();
    }

    @Override
    public void resetView() {
        downloadsItemBannerTitle.setText(null);
        downloadsItemBannerSubtitle.setVisibility(View.GONE);
        downloadsItemBannerSubtitle.setText(null);
        downloadsItemBannerLogo.setVisibility(View.GONE);

        downloadsItemBanner.setImageDrawable(defaultImage);
        downloadsItemBannerStatus.setTextColor(ResourcesCompat.getColor(context.getResources(), R.color.yellow, null));


        downloadButton.resetButton();
    }

    /**
     * Passes through to the button so it can drop its subscriptions when the card is no longer
     * used.
     */
    public void removeSubscriptions() {
        downloadButton.removeSubscriptions();
    }
}
