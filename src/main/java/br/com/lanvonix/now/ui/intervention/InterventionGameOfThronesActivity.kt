/*
 * Full-screen activity that plays a bundled video on a TextureView and reveals its controls once
 * playback passes seven seconds. The surface callbacks drive the player's life. The player is
 * built when a surface appears. When the surface goes away, its position is saved and the player
 * released, so the next surface resumes from there. Each frame update polls the position to swap
 * constraint layouts, and every finish() call is ignored until that swap.
 */
package br.com.lanvonix.now.ui.intervention

import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.ConstraintSet
import android.support.constraint.Group
import android.support.v7.app.ActionBar
import android.transition.TransitionManager
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import br.com.lanvonix.now.NetPreferenceManager
import br.com.lanvonix.now.R
import br.com.lanvonix.now.data.api.model.Content
import br.com.lanvonix.now.ui.ActivityRoutes
import br.com.lanvonix.now.ui.BaseActivity
import br.com.lanvonix.now.ui.category.CategoryObject
import br.com.lanvonix.now.ui.tagManager.GtmUtils
import java.io.IOException
import timber.log.Timber

class InterventionGameOfThronesActivity : BaseActivity(), TextureView.SurfaceTextureListener {
    private lateinit var videoFileName: String

    internal lateinit var actionBar: ActionBar

    /**
     * Playback position in ms kept across surface loss; -1 means start from the beginning.
     */
    private var videoPosition: Int = UNDEFINED_POSITION

    private var mediaPlayer: MediaPlayer? = null

    /**
     * Gate for finish(). It stays false until the video passes the info threshold, so the back key
     * and the subscribe button cannot close the screen earlier.
     */
    private var canFinish = false

    private lateinit var textureView: TextureView

    companion object {
        private const val TABLET_VIDEO_FILE_NAME = "got_intervention_video_tablet.mp4"
        private const val SMART_PHONE_VIDEO_FILE_NAME = "got_intervention_video_smartphone.mp4"
        private const val UNDEFINED_POSITION: Int = -1
        private const val SHOW_INFO_POSITION_MS = 7000
        private const val CHANNEL_TITLE = "HBO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.intervention_game_of_thrones)

        textureView = findViewById<TextureView>(R.id.got_intervention_texture_view)
        textureView.surfaceTextureListener = this
        videoFileName = when {
            resources.getBoolean(R.bool.isTablet) -> TABLET_VIDEO_FILE_NAME
            else -> SMART_PHONE_VIDEO_FILE_NAME
        }

        // Pushes the event and opens the HBO category page; the finish() here only closes this
        // screen if the controls were already revealed.
        findViewById<Button>(R.id.got_intervention_subscribe_button).setOnClickListener {
            finish()
            GtmUtils.pushGotInterventionEvent()
            ActivityRoutes.getInstance()
                    .openCategoryActivity(this, CategoryObject(Content().apply { title = CHANNEL_TITLE }))
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        try {
            hideNavigationBar()
            (assets.openFd(videoFileName)).use {
                val fileDescriptor = it.fileDescriptor
                val startOffset = it.startOffset
                val length = it.length
                mediaPlayer = MediaPlayer()
                mediaPlayer?.apply {
                    setDataSource(fileDescriptor, startOffset, length)
                    isLooping = false
                    setSurface(Surface(surface))
                    // Preparation runs in the background. The listener starts playback and seeks
                    // to any position saved by onSurfaceTextureDestroyed, for example 4200 ms
                    // after the surface was recreated.
                    prepareAsync()
                    setOnPreparedListener { startedMediaPlayer ->
                        startedMediaPlayer.start()
                        when (videoPosition) {
                            UNDEFINED_POSITION -> Unit
                            else -> {
                                startedMediaPlayer.seekTo(videoPosition)
                            }
                        }
                    }
                }
            }

        } catch (e: IllegalArgumentException) {
            // Failures are only logged, and playback does not start.
            Timber.e(e, "onSurfaceTextureAvailable: %s", e.message)
        } catch (e: SecurityException) {
            Timber.e(e, "onSurfaceTextureAvailable: %s", e.message)
        } catch (e: IllegalStateException) {
            Timber.e(e, "onSurfaceTextureAvailable: %s", e.message)
        } catch (e: IOException) {
            Timber.e(e, "onSurfaceTextureAvailable: %s", e.message)
        }

    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        // Keeps where playback stood for the next surface, then restores the initial constraints.
        // Returning true lets the TextureView release the SurfaceTexture.
        videoPosition = mediaPlayer?.currentPosition ?: UNDEFINED_POSITION
        mediaPlayer?.release()
        mediaPlayer = null
        updateLayoutConstraint(R.layout.intervention_game_of_thrones)
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        // Runs on each new video frame, and a null player counts as position 0. For example,
        // nothing happens at 7000 ms and the reveal runs at 7001 ms.
        when (mediaPlayer?.currentPosition ?: 0) {
            in (SHOW_INFO_POSITION_MS + 1)..Int.MAX_VALUE -> {
                val group = findViewById<Group>(R.id.got_intervention_main_group)

                // The reveal applies the after-animation constraints, wires the close button,
                // unlocks finish() and stores false as the visibility rule, all only while the
                // main group is not visible.
                if (group.visibility != View.VISIBLE) {
                    updateLayoutConstraint(R.layout.intervention_game_of_thrones_after_animation)

                    findViewById<ImageView>(R.id.got_intervention_close_button).setOnClickListener {
                        finish()
                    }
                    canFinish = true
                    NetPreferenceManager.getInstance().setGotInterventionVisibilityRule(false)
                }
            }
            else -> {
                // Do nothing
            }
        }
    }

    /**
     * Sticky immersive mode hides the navigation bar, and a swipe shows it only briefly.
     */
    private fun hideNavigationBar() {
        window.decorView.apply {
            systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * Ignores every close request, including the default back-key path, until canFinish is set.
     */
    override fun finish() {
        when (canFinish) {
            true -> super.finish()
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Clones the constraints of the given layout resource and animates the existing root view into
     * them; no views are inflated.
     */
    private fun updateLayoutConstraint(constraintLayoutId: Int) {
        ConstraintSet().run {
            clone(this@InterventionGameOfThronesActivity, constraintLayoutId)
            TransitionManager.beginDelayedTransition(findViewById<ConstraintLayout>(R.id.got_intervention_root))
            applyTo(findViewById<ConstraintLayout>(R.id.got_intervention_root))
        }
    }
}
