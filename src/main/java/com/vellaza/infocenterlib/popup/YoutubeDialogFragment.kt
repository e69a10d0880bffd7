/*
 * Plays one YouTube video, identified by the youtube_id argument, inside a full-screen dialog. The
 * dialog can switch the activity into landscape fullscreen and back. The fragment must be obtained
 * through YoutubeDialogFactory.create, which stores the context that onCreateDialog later needs
 * for the window background. The player view is tied to the activity lifecycle and released in
 * onDestroyView. The isFullscreen flag is shared between the player's fullscreen listener and the
 * back-key handler so that back first leaves fullscreen, and pausing the fragment dismisses the
 * dialog.
 */
package com.vellaza.infocenterlib.popup

import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import com.vellaza.baselib.util.FullscreenHelper
import com.vellaza.infocenterlib.R
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

class YoutubeDialogFragment : DialogFragment() {

    private var youtubeId: String? = null
    private lateinit var youtubeLayout: LinearLayout
    private lateinit var videoCloseButton: ImageView
    /**
     * Set by the fullscreen listener and cleared either by that listener or by the back-key
     * handler; it decides what a back press does.
     */
    private var isFullscreen = false
    private lateinit var youtubePlayerView: YouTubePlayerView
    private var fullscreenHelper: FullscreenHelper? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        fullscreenHelper = FullscreenHelper(activity)
        val view = RelativeLayout(activity)
        view.layoutParams = ViewGroup.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        val dialog = Dialog(activity)
        dialog.window!!.attributes.windowAnimations = R.style.PauseDialogAnimation
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        // Requires appContext from create(); if the fragment was built another way, this
        // dereference throws.
        dialog.window!!.setBackgroundDrawable(appContext!!.resources.getDrawable(R.color.primary_color_two))
        dialog.window!!.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // Only the up of a back press acts, and it is consumed: in fullscreen it returns to
        // portrait; otherwise it dismisses.
        dialog?.setOnKeyListener { _, keyCode, event ->
            var ret = false
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (isFullscreen) {
                    // Returning from fullscreen here mirrors onYouTubePlayerExitFullScreen:
                    // portrait orientation, helper exit and flag reset.
                    youtubePlayerView.exitFullScreen()
                    activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    fullscreenHelper?.exitFullscreen()
                    isFullscreen = false
                } else {
                    dialog?.dismiss()
                }
                ret = true
            }
            ret
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so the id is set before onReady fires; a missing argument leaves it
        // null, and the loadVideo call then throws.
        youtubeId = arguments?.getString("youtube_id")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_dialog_youtube, container, false)
        youtubeLayout = view.findViewById(R.id.llYoutubeMain)
        videoCloseButton = view.findViewById(R.id.imgVideoClose)
        videoCloseButton.setOnClickListener { dialog?.dismiss() }
        youtubePlayerView = view.findViewById(R.id.youtubePlayerView)
        // The activity's lifecycle, not the fragment's, drives the player. The observer is
        // therefore removed in onDestroyView so that a destroyed view is not kept by the activity.
        activity!!.lifecycle.addObserver(youtubePlayerView)
        youtubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                // Playback starts at 0 seconds each time the player becomes ready.
                youTubePlayer.loadVideo(youtubeId!!, 0f)
                youTubePlayer.play()
                // The fullscreen listener is registered only after the player is ready, so
                // fullscreen changes before that point do not update isFullscreen.
                attachFullscreenListener()
            }
        })

        return view
    }

    private fun attachFullscreenListener() {
        youtubePlayerView.addFullScreenListener(object : YouTubePlayerFullScreenListener {
            override fun onYouTubePlayerEnterFullScreen() {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                fullscreenHelper?.enterFullscreen()
                isFullscreen = true
            }

            override fun onYouTubePlayerExitFullScreen() {
                activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                fullscreenHelper?.exitFullscreen()
                isFullscreen = false
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Any pause, such as the app going to the background, closes the dialog instead of
        // resuming it later.
        dialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        activity!!.lifecycle.removeObserver(youtubePlayerView)
        youtubePlayerView.release()
    }

    companion object YoutubeDialogFactory {

        /**
         * Held statically and shared by all instances; each call to create overwrites it with the
         * latest context.
         */
        private var appContext: Context? = null

        fun create(context: Context): YoutubeDialogFragment {
            val fragment = YoutubeDialogFragment()
            appContext = context
            return fragment
        }
    }
}
