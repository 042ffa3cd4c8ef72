/*
 * Shows the details of one live item: banner, channel logo, title, play, start-over and reminder
 * buttons, season and episode, an info row, air time and description. onCreate takes the item from
 * saved state or from the arguments set by newInstance, and onCreateView reads that item to build
 * the screen. The host activity must implement LiveDetailsListener, which gets the play and
 * reminder events. ReminderNotificationManager reports back through this fragment's
 * OnReminderListener methods. Those methods update the button label and the item's scheduled flag,
 * then pass the event to the activity.
 */
package br.com.lanvonix.now.ui.details

import android.os.Bundle
import android.os.Parcelable
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import br.com.lanvonix.now.R
import br.com.lanvonix.now.ReminderNotificationManager
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.data.api.model.LiveContent
import br.com.lanvonix.now.data.api.model.LiveEpisode
import br.com.lanvonix.now.extensions.joinToString
import br.com.lanvonix.now.helpers.ConverterHelper
import br.com.lanvonix.now.ui.BaseFragment
import br.com.lanvonix.now.ui.component.textViews.ExpandableTextView
import br.com.lanvonix.now.ui.live.LiveDetailsListener
import br.com.lanvonix.now.ui.live.banner.OnReminderListener
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import br.com.lanvonix.now.ui.utils.GTMHelper
import br.com.lanvonix.now.ui.utils.LiveContentHelper
import com.liangfeizc.flowlayout.FlowLayout
import com.squareup.picasso.Picasso
import com.transitionseverywhere.TransitionManager
import kotlin.jvm.JvmStatic

class LiveDetailsFragment : BaseFragment(), OnReminderListener {

    /**
     * Click handlers and reminder callbacks change this item in place, through its start-over and
     * scheduled flags. It is saved in onSaveInstanceState, so those changes are kept when the
     * fragment is recreated.
     */
    lateinit private var liveContent: LiveContent
    lateinit private var activityListener: LiveDetailsListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            // A host that does not implement the listener fails here, with the fragment's own name
            // in the message.
            activityListener = activity as LiveDetailsListener
        } catch (e: ClassCastException) {
            throw ClassCastException(toString() + " must implement LiveDetailsListener")
        }

        // Saved state comes before the arguments, so a reminder toggled before recreation still
        // shows as scheduled.
        if(savedInstanceState != null) {
            liveContent = savedInstanceState.getParcelable(CONTENT)
        } else {
            // newInstance stores a Content, so the value is cast to LiveContent here.
            liveContent = arguments?.getParcelable(CONTENT) as LiveContent
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(CONTENT, liveContent as Parcelable)

    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_live_details, parent, false)

        // Load image
        val bannerImageView = view.findViewById(R.id.fragmentLiveDetailsBannerImage) as ImageView

        // fit and centerCrop fill the banner view and crop the excess, whatever the image's aspect
        // ratio.
        Picasso.with(context)
                .load(liveContent.images?.coverLandscape)
                .fit()
                .centerCrop()
                .into(bannerImageView)

        // Channel Logo
        if (liveContent.tvChannel[0]?.logo != null && !liveContent.tvChannel[0]?.logo.orEmpty().isEmpty()) {
            // The logo is loaded only when the first channel has a non-empty logo. Otherwise the
            // image view keeps whatever the layout gives it.
            val logoImageView = view.findViewById(R.id.fragmentLiveDetailsChannelLogo) as ImageView

            Picasso.with(context)
                    .load(liveContent.tvChannel[0]?.logo)
                    .into(logoImageView)
        }

        // Title
        val titleTextView = view.findViewById(R.id.fragmentLiveDetailsTitle) as TextView

        titleTextView.text = liveContent.title

        // Play button
        setupLiveDetailsPlayButton(view)

        // Reminder state
        setupReminderButtonState(view)

        // Start Over button
        setupStartOverButton(view)

        // Episode
        setupLiveDetailsEpisodeAndSeason(view)

        // Info
        setupLiveDetailsInfo(view)

        // Time
        val timeTextView = view.findViewById(R.id.fragmentLiveDetailsTime) as TextView

        // LiveContentHelper formats the air time from the item and the context.
        timeTextView.text = LiveContentHelper.getLiveDetailsTime(context, liveContent)

        // Description
        val descriptionTextView = view.findViewById(R.id.fragmentLiveDetailsDescription) as ExpandableTextView

        descriptionTextView.setText(liveContent.description)

        return view
    }

    /**
     * The start-over holder is visible only when the item supports start over and its status is
     * LIVE. For example, isStartOver true with status FUTURE gives GONE. The nullable cast means a
     * layout without this holder skips both steps.
     */
    private fun setupStartOverButton(view: View) {
        (view.findViewById(R.id.fragmentLiveDetailsStartOverButtonHolder) as FrameLayout?)?.visibility = if (liveContent.isStartOver) {
            if (liveContent.liveContentStatus == LiveContent.LiveContentStatus.LIVE) View.VISIBLE else View.GONE
        } else {
            View.GONE
        }

        (view.findViewById(R.id.fragmentLiveDetailsStartOverButtonHolder) as FrameLayout?)?.setOnClickListener {
            // The flag is reset on every click and set again only while the schedule is live now.
            // Otherwise playback starts normally, with no start-over event sent.
            liveContent.setPlayFromStartOver(false)

            if (liveContent.isScheduleLiveNow) {
                liveContent.setPlayFromStartOver(true)
                GtmUtils.pushContentEvent(GTMHelper.Category.PLAY_STARTOVER_FROM_DETAILS, GTMHelper.getInstance().getContentLabel(liveContent))
            }

            activityListener.onLivePlayClick(liveContent)
        }
    }

    /**
     * The play holder is shown only for content that is playable and not blacked out. In any other
     * case it keeps its layout visibility and has no click handler.
     */
    private fun setupLiveDetailsPlayButton(view: View) {
        // Play Button
        if (liveContent.isContentPlayable && !liveContent.hasBlackout()) {
            val playButtonHolder = view.findViewById(R.id.fragmentLiveDetailsPlayButtonHolder) as FrameLayout

            playButtonHolder.visibility = View.VISIBLE

            val playButton = view.findViewById(R.id.fragmentLiveDetailsPlayButton) as ImageButton

            playButton.setOnClickListener {
                // The same item instance is passed on each play, so a flag left over from a
                // start-over click has to be cleared here.
                liveContent.setPlayFromStartOver(false)

                activityListener.onLivePlayClick(liveContent)
            }
        }
    }

    /**
     * Only a LiveEpisode fills the season and episode text. Any other content hides that view.
     */
    private fun setupLiveDetailsEpisodeAndSeason(view: View) {
        if (liveContent is LiveEpisode) {
            val episodeAndSeasonTextView = view.findViewById(R.id.fragmentLiveDetailsEpisodeAndSeason) as TextView

            episodeAndSeasonTextView.text = getString(R.string.episode_and_season,
                    (liveContent as LiveEpisode).seasonNumber.toString(), (liveContent as LiveEpisode).episodeNumber.toString())
        } else {
            val episodeAndSeasonTextView = view.findViewById(R.id.fragmentLiveDetailsEpisodeAndSeason) as TextView

            episodeAndSeasonTextView.visibility = View.GONE
        }
    }

    /**
     * Builds up to three views in a fixed order: genre, duration, then age rating. Absent values
     * are skipped, and the views are added to the flow layout with a divider between each pair of
     * neighbours. With three items the layout gets item, divider, item, divider, item, so five
     * children. With one item there is no divider.
     */
    private fun setupLiveDetailsInfo(view: View) {
        val infoList = ArrayList<View>()

        // Genre
        if (liveContent.genres != null && !liveContent.genres.orEmpty().isEmpty()) {
            val genre = liveContent.genres.joinToString()

            infoList.add(DetailsHelper.getTextInfoView(genre, context, FlowLayoutType.DETAILS))
        }

        // Duration
        if (liveContent.duration != 0) {
            // The duration is held in seconds and turned into minutes text by ConverterHelper. A
            // duration of zero adds nothing.
            infoList.add(DetailsHelper.getTextInfoView(ConverterHelper.secondsToMinutes(liveContent.duration, context), context, FlowLayoutType.DETAILS))
        }

        // Age Rating
        if (liveContent.ageRating != null) {
            infoList.add(DetailsHelper.getAgeRatingView(liveContent.ageRating, context, FlowLayoutType.DETAILS))
        }


        for (i in infoList.indices) {

            // Add Info
            (view.findViewById(R.id.fragmentLiveDetailsInfo) as FlowLayout).addView(infoList[i])

            // Add Divider
            if (i + 1 < infoList.size) {
                // The divider is inflated without a parent and then added to the flow layout.
                val divider: FrameLayout = layoutInflater.inflate(R.layout.details_info_divider, null, false) as FrameLayout

                (view.findViewById(R.id.fragmentLiveDetailsInfo) as FlowLayout).addView(divider)
            }
        }
    }

    /**
     * The reminder button appears only for FUTURE content. If a reminder already exists, its label
     * switches to the cancel text.
     */
    private fun setupReminderButtonState(view: View) {
        if (liveContent.liveContentStatus == LiveContent.LiveContentStatus.FUTURE) {
            if (liveContent.isScheduled) {
                val rememberButton: AppCompatTextView = view.findViewById(R.id.fragmentLiveDetailsRememberButton) as AppCompatTextView

                rememberButton.text = resources.getString(R.string.live_details_cancel_reminder_button_text)
            }

            val rememberButtonHolder = view.findViewById(R.id.fragmentLiveDetailsRememberButtonHolder) as FrameLayout

            rememberButtonHolder.visibility = View.VISIBLE

            (view.findViewById(R.id.fragmentLiveDetailsRememberButtonHolder) as FrameLayout).setOnClickListener {
                // Reminders need a logged-in user. The status is read again at click time, and if
                // it is no longer FUTURE a toast is shown instead. Passing this fragment as the
                // listener routes the result to onReminderAdded or onReminderRemoved.
                if (isUserLogged()){
                    if (liveContent.liveContentStatus == LiveContent.LiveContentStatus.FUTURE) {
                        if (liveContent.isScheduled) {
                            ReminderNotificationManager.removeNotification(context, liveContent, this)
                        } else {
                            ReminderNotificationManager.addNotificationDialog(context, liveContent, this)
                        }
                    } else {
                        Toast.makeText(context, getString(R.string.live_details_cannot_create_reminder), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(context, R.string.all_notification_reminder_not_logged, Toast.LENGTH_LONG).show()
                }

            }
        }
    }

    /**
     * Needs the view to exist, since view is force-unwrapped. The delayed transition on the
     * button's parent animates the label change.
     */
    override fun onReminderAdded() {
        val parent = this.view!!.findViewById(R.id.fragmentLiveDetailsRememberButton) as AppCompatTextView

        val viewGroup = parent.parent as ViewGroup
        TransitionManager.beginDelayedTransition(viewGroup)

        val rememberButton: AppCompatTextView = view!!.findViewById(R.id.fragmentLiveDetailsRememberButton) as AppCompatTextView

        rememberButton.text = resources.getString(R.string.live_details_cancel_reminder_button_text)

        // Marking the item scheduled makes the next click remove the reminder rather than add one.
        liveContent.setScheduled(true)

        activityListener.onReminderAdded()
    }

    /**
     * Mirrors onReminderAdded. It restores the add label and clears the scheduled flag, so the
     * next click offers to add a reminder again.
     */
    override fun onReminderRemoved() {
        val parent = this.view!!.findViewById(R.id.fragmentLiveDetailsRememberButton) as AppCompatTextView

        val viewGroup = parent.parent as ViewGroup
        TransitionManager.beginDelayedTransition(viewGroup)

        val rememberButton: AppCompatTextView = view!!.findViewById(R.id.fragmentLiveDetailsRememberButton) as AppCompatTextView

        rememberButton.text = resources.getString(R.string.live_details_reminder_button_text)

        liveContent.setScheduled(false)

        activityListener.onReminderRemoved()
    }

    /**
     * The item given by the reminder is passed on to the activity as it is, not replaced with this
     * fragment's own.
     */
    override fun onReminderPlay(liveContent: LiveContent) {
        activityListener.onReminderPlay(liveContent)
    }

    companion object {
        /**
         * The same key is used for the creation arguments and for saved instance state, so
         * onCreate can read either one.
         */
        private val CONTENT: String = "content"

        /**
         * Puts the content into the arguments that onCreate reads when there is no saved state.
         */
        @JvmStatic
        fun newInstance(content: Content): LiveDetailsFragment {

            // Fragment Args
            val arguments = Bundle()
            arguments.putParcelable(LiveDetailsFragment.CONTENT, content)

            // Fragment
            val fragment = LiveDetailsFragment()

            // Set Fragment Args
            fragment.arguments = arguments

            return fragment
        }
    }
}
