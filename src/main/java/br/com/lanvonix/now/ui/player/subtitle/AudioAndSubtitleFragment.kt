/*
 * Shows two lists, one of audio tracks and one of subtitle tracks, lets the user pick one of each,
 * and reports picks and closing to the host activity, which must implement
 * AudioAndSubtitleConfigListener. newInstance packs the track lists, the content and the selected
 * indexes into arguments. onCreate unpacks them and takes the activity as listener, and
 * onActivityCreated builds one adapter per list with this fragment as their listener. After the
 * first pick, a three-second RxJava timer closes the panel; touches on either list cancel it and
 * lifting the finger restarts it. Tapping the root layout closes the panel at once.
 */
package br.com.lanvonix.now.ui.player.subtitle

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.ui.BaseFragment

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.Pair

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * View of player audio and subtitle configuration.
 */
class AudioAndSubtitleFragment : BaseFragment(), AudioAndSubtitleConfigListener {

    /**
     * Pending auto-close countdown; null until the first startTimer.
     */
    private var timeHideSubtitleSubscription: Subscription? = null

    /**
     * Argument keys, read through the instance in both newInstance and onCreate, so the code that
     * writes them and the code that reads them share the same strings.
     */
    private val CONTENT = "content"
    private val SELECTED_AUDIO = "selectedAudio"
    private val SELECTED_SUBTITLE = "selectedSubtitle"
    private val TRACK_INFO = "trackInfo"

    private var content: Content? = null
    private var selectedAudioItem: Int = 0
    private var selectedSubtitleItem: Int = 0
    /**
     * Stays false until the first item pick, so touches on the lists start no timer before then.
     */
    private var isTimerActivated = false
    private lateinit var audioAdapter: AudioAndSubtitleAdapter
    private lateinit var subtitleAdapater: AudioAndSubtitleAdapter
    private var trackInfoAudioHashMap: ArrayList<Pair<String, String>> = arrayListOf()
    /**
     * Default list with a single entry; onCreate replaces it whenever arguments are present.
     */
    private var trackInfoSubtitleHashMap: ArrayList<Pair<String, String>> = arrayListOf(Pair("-1","Desativado"))
    private lateinit var audioAndSubtitleConfigListener: AudioAndSubtitleConfigListener
    private lateinit var npmTrackInfo: Pair<ArrayList<Pair<String,String>>,ArrayList<Pair<String,String>>>
    /**
     * 3000 ms, the auto-close delay.
     */
    private val MILISECONDS_UNTIL_DISMISS: Long = 3000

    companion object{
        /**
         * Creates a new instance of [AudioAndSubtitleFragment]
         * @param content information of actual content to play
         * @param selectedAudioItem select position of the current audio of content
         * @param selectedSubtitleItem select position of current subtitle of content
         * @param nmpTrackInfo pair of the content's audio and subtitle track options
         */
        @JvmStatic
        fun newInstance(content: Content, selectedAudioItem: Int, selectedSubtitleItem: Int,
                        nmpTrackInfo: Pair<ArrayList<Pair<String, String>>,
                                ArrayList<Pair<String, String>>>?): AudioAndSubtitleFragment {

            val fragment = AudioAndSubtitleFragment()
            val args = Bundle()
            // kotlin.Pair and ArrayList are Serializable, so the pair of lists is stored as one
            // value.
            args.putSerializable(fragment.TRACK_INFO, nmpTrackInfo)
            args.putParcelable(fragment.CONTENT, content)
            args.putInt(fragment.SELECTED_AUDIO, selectedAudioItem)
            args.putInt(fragment.SELECTED_SUBTITLE, selectedSubtitleItem)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(arguments != null ) {
            try {
                // A value of another type is rethrown as a ClassCastException with its own
                // message.
                npmTrackInfo = arguments!!.getSerializable(TRACK_INFO)
                        as Pair<ArrayList<Pair<String,String>>,ArrayList<Pair<String,String>>>
                trackInfoAudioHashMap = npmTrackInfo.first
                trackInfoSubtitleHashMap = npmTrackInfo.second

            }catch (e: ClassCastException) {
                throw ClassCastException("NPM as no TrackInfo implemented")
            }
            content = arguments!!.getParcelable(CONTENT)
            selectedAudioItem = arguments!!.getInt(SELECTED_AUDIO)
            selectedSubtitleItem = arguments!!.getInt(SELECTED_SUBTITLE)

        }

        try {
            // The host activity must implement the listener, or onCreate throws; this check runs
            // even when there are no arguments.
            audioAndSubtitleConfigListener = activity as AudioAndSubtitleConfigListener
        }catch (e: ClassCastException) {
           throw ClassCastException("$this must implement AudioAndSubtitleConfigListener")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val viewFragment = inflater.inflate(R.layout.fragment_audio_and_subtitle, container, false)
        return viewFragment
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Without content neither list gets an adapter, but the close click below is still set.
        if (content != null) {
            audioAdapter = AudioAndSubtitleAdapter(view?.context, trackInfoAudioHashMap, this, ConfigType.AUDIO, selectedAudioItem)
            view!!.findViewById<RecyclerView>(R.id.mediaAudioRecyclerView)?.adapter = audioAdapter
            view!!.findViewById<RecyclerView>(R.id.mediaAudioRecyclerView)?.scrollToPosition(selectedAudioItem)
            // Returning false lets the RecyclerView still scroll and deliver clicks; the touch
            // only controls the timer.
            view!!.findViewById<RecyclerView>(R.id.mediaAudioRecyclerView).setOnTouchListener { _, event ->
                managerTimer(event)
                return@setOnTouchListener false
            }

            subtitleAdapater = AudioAndSubtitleAdapter(view?.context, trackInfoSubtitleHashMap, this, ConfigType.SUBTITLE, selectedSubtitleItem)
            view!!.findViewById<RecyclerView>(R.id.mediaSubtitleRecyclerView)?.adapter = subtitleAdapater
            view!!.findViewById<RecyclerView>(R.id.mediaSubtitleRecyclerView)?.scrollToPosition(selectedSubtitleItem)
            view!!.findViewById<RecyclerView>(R.id.mediaSubtitleRecyclerView).setOnTouchListener { _, event ->
                managerTimer(event)
                return@setOnTouchListener false
            }
            }
        view!!.findViewById<FrameLayout>(R.id.fragmentAudioAndSubtitle).setOnClickListener{  onAudioAndSubtitleConfigClose()  }
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Acts only once isTimerActivated is set. ACTION_UP starts a new countdown, and any other
     * action cancels the current one, so the panel stays open while a finger is on a list.
     */
    private fun managerTimer(event: MotionEvent) {
        if (isTimerActivated) {
            when (event.action) {
                MotionEvent.ACTION_UP -> startTimer()
                else -> removeTimer()
            }
        }
    }

    override fun onIdiomOrSubtitleClickItem(itemPosition: Int, trackInfo: Pair<String, String>, configType: ConfigType, selectedItem: String?) {
        isTimerActivated = true
        val audio: String
        val subtitle: Pair<String, String>
        when (configType) {
            // The old index is read before it is overwritten: with audio 0 selected and row 2
            // tapped, audio becomes the identifier at 2, subtitle the pair at 0, and then
            // selectedAudioItem becomes 2.
            ConfigType.AUDIO -> {audio = trackInfoAudioHashMap[itemPosition].first
                     subtitle = trackInfoAudioHashMap[selectedAudioItem]
                selectedAudioItem = itemPosition
            }
            else -> {audio = trackInfoSubtitleHashMap[itemPosition].first
                     subtitle = trackInfoSubtitleHashMap[selectedSubtitleItem]
                 selectedSubtitleItem = itemPosition
                 }
        }
        // Cancelling first leaves only the newest countdown running, so each pick restarts the
        // full three seconds.
        removeTimer()
        startTimer()
        // The activity receives the tapped position, the previously selected pair, the type, and
        // the new item's identifier as the last argument.
        audioAndSubtitleConfigListener.onIdiomOrSubtitleClickItem(itemPosition, subtitle, configType, audio)
    }

    /**
     * Called by the timer and by the root click; it cancels any countdown before the activity
     * closes the panel.
     */
    override fun onAudioAndSubtitleConfigClose() {
        removeTimer()
        audioAndSubtitleConfigListener.onAudioAndSubtitleConfigClose()
    }

    private fun startTimer() {

        // Observable.timer emits once after the delay on a background scheduler, and observeOn
        // moves the close call onto the main thread.
        timeHideSubtitleSubscription = Observable
                .timer(MILISECONDS_UNTIL_DISMISS, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onAudioAndSubtitleConfigClose()
                }, { error ->
                    Timber.e(error, "onAudioAndSubtitleConfigClose error: %s", error.message)
                })
    }

    private fun removeTimer() {
        // Does nothing when no timer was started or when it already finished or was cancelled.
        if (null != timeHideSubtitleSubscription && !timeHideSubtitleSubscription!!.isUnsubscribed) {
            timeHideSubtitleSubscription!!.unsubscribe()
        }
    }

    override fun onDestroy() {
        // Cancelling here keeps the timer from calling back into a destroyed fragment.
        removeTimer()
        super.onDestroy()
    }

}
