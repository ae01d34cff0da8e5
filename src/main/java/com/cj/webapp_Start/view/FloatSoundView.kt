/*
 * Floating, draggable sound bar over the shared CustomVideoPlayerNativeView.instance player. The
 * play button posts "pause" or "play" through livePostValue and swaps its icon. The close button
 * ends sound playback once and then calls onClickClose. update() syncs the icon and polls until
 * the player reports playing, then loads the background image from WebApplication's sound resource
 * bean. Vertical drags move the bar by changing its FrameLayout topMargin within fixed bounds, a
 * near-motionless release calls onClickDetail, and detaching from the window cancels the poll.
 */
package com.cj.webapp_Start.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.blankj.utilcode.util.ScreenUtils
import com.cj.module_base.util.getDp2px
import com.cj.module_base.util.livePostValue
import com.cj.webapp_Start.base.WebApplication
import com.cj.webapp_Start.utils.DoubleUtils
import com.cj.webapp_Start.video.nativeview.CustomVideoPlayerNativeView
import com.cj.webapp_Start.video.util.DecUtils
import com.gen.mh.webapp_extensions.matisse.internal.entity.SelectionSpec
import com.makeramen.roundedimageview.RoundedImageView

import io.saas.ol11gt.R

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 悬停音乐条
 */
class FloatSoundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Half of margin is the lowest allowed top margin while dragging, and screen height minus
     * margin is the highest.
     */
    val margin = 230f.getDp2px()
    val floatWidth = 70f.getDp2px()
    val floatHeight = 100f.getDp2px()
    val rightMargin = 20f.getDp2px()
    val topMargin = ScreenUtils.getScreenHeight() - margin

    /**
     * Inflating with this as root attaches the layout to this FrameLayout; the first child lookup
     * in init triggers it.
     */
    private val iView: View by lazy {
        LayoutInflater.from(context).inflate(R.layout.view_float_sound, this)
    }

    /**
     * lastRawY is in screen coordinates for drag deltas; downY is view-local and only used to
     * detect a tap on release.
     */
    private var lastRawY = 0f
    private var downY = 0f

    val ivPlay by lazy { iView.findViewById<ImageView>(R.id.ivPlay) }
    private val ivBg by lazy { iView.findViewById<RoundedImageView>(R.id.ivBg) }
    val ivClose by lazy { iView.findViewById<ImageView>(R.id.ivClose) }
    private val vvView by lazy { iView.findViewById<View>(R.id.vvView) }

    init {
        vvView.setOnClickListener {


        }
        // The icon follows the state read before the toggle: if sound was playing, post "pause"
        // and show the play icon.
        ivPlay.setOnClickListener {

            if (CustomVideoPlayerNativeView.instance.soundPlayed) {
                livePostValue("pause")
                ivPlay.setImageResource(R.mipmap.ic_play)
            } else {
                livePostValue("play")
                ivPlay.setImageResource(R.mipmap.ic_pause)
            }
        }

        ivClose.setOnClickListener {
            // Taps that DoubleUtils treats as a fast repeat are ignored, so the teardown below is
            // not run twice by one double tap.
            if (DoubleUtils.isFastDoubleClick(it)) return@setOnClickListener
            // The flag is cleared before soundOutToDestroy; onClickClose is invoked whether or not
            // sound was playing.
            if (CustomVideoPlayerNativeView.instance.isPlaySound) {
                CustomVideoPlayerNativeView.instance.isPlaySound = false
                CustomVideoPlayerNativeView.instance.soundOutToDestroy()
            }

            onClickClose?.invoke()
        }

    }

    var onClickDetail: (() -> Unit)? = null
    var onClickClose: (() -> Unit)? = null

    /** The last update's poll; the next update and the bar's removal cancel it. */
    private var pollScope: CoroutineScope? = null

    fun update() {
        // Set immediately from the player state; the poll below corrects it if playback starts
        // after this call.
        ivPlay.setImageResource(if (CustomVideoPlayerNativeView.instance.player.isPlaying) R.mipmap.ic_pause else R.mipmap.ic_play)

        // Local to this call, so a later update's loop has its own flag.
        var isWait = true
        // A new scope per update call; it is cancelled once the player reports playing or the
        // check throws, and by the next update or the bar's removal.
        pollScope?.cancel()
        val mainScope = MainScope()
        pollScope = mainScope
        // 轮询直到播放器开始播放，再切换为暂停图标
        mainScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher every 100 ms; icon changes switch to Main because views
            // must be touched on the UI thread.
            while (isWait) {
                delay(100)

                try {
                    if (CustomVideoPlayerNativeView.instance.player.isPlaying) {
                        isWait = false
                        withContext(Dispatchers.Main) {
                            ivPlay.setImageResource(R.mipmap.ic_pause)
                        }
                        // Cancelling the scope ends this coroutine at its next suspension point,
                        // even though isWait is already false.
                        mainScope.cancel()
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    isWait = false
                    withContext(Dispatchers.Main) {
                        ivPlay.setImageResource(R.mipmap.ic_pause)
                    }
                    mainScope.cancel()
                }
            }
        }

        val imgSrc = WebApplication.getSoundResoureBean().imgSrc
        // No load is started when imgSrc is null or empty.
        if (!TextUtils.isEmpty(imgSrc)) {
            SelectionSpec.getInstance().imageEngine.load(context, ivBg, imgSrc, DecUtils.isDecript(imgSrc))
        }

    }

    /**
     * Stops the poll so it cannot update ivPlay after the bar leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pollScope?.cancel()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawY = event.rawY
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaY = event.rawY - lastRawY
                // Inside this initializer topMargin still means the property. Example with margin
                // 230 px and a 2000 px screen: the bounds are 115 and 1770, so top 1760 plus delta
                // 20 gives 1780 and is clamped to 1770.
                val topMargin = if (top + deltaY > topMargin) {
                    topMargin
                } else {
                    if (top + deltaY < margin / 2) margin / 2 else abs(top + deltaY)
                }
                (layoutParams as FrameLayout.LayoutParams).let {
                    it.topMargin = topMargin.toInt()
                    // Reassigning layoutParams requests a new layout so the move shows.
                    layoutParams = it
                }

                // Reset on each move so deltaY is the delta since the last event, not since the press.
                lastRawY = event.rawY
            }
            MotionEvent.ACTION_UP -> {
                lastRawY = event.rawY
                // 移动离开距离小于 5 视为点击
                val distance = abs(downY - event.y)

                // Travel under 5 px between press and release, in view-local y, counts as a tap.
                if (distance < 5) {
                    onClickDetail?.invoke()
                }
            }
        }
        // Consuming every event, including DOWN, keeps MOVE and UP coming to this view.
        return true
    }
}
