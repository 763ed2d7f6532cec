/*
 * Places and removes reward overlays on an activity's or a fragment's view tree and runs their
 * animations, timers and lifecycle reactions. There are three kinds: a red-box video button, two
 * floating countdown bubbles and a bottom progress packet. One lazily created instance holds the
 * bubble float animators, the bubble countdown timers and the YoYo pulse and slide handles, so
 * every screen that uses it shares these fields, and a later show call replaces what an earlier
 * one left there. Each show method looks up its container by id and reuses it when found;
 * otherwise it inflates a layout and attaches it, and the paired remove method detaches it the
 * same way. Activity overlays hang off the first child of the content frame, fragment overlays off
 * the fragment's root view, and lifecycle observers pause or release the shared animations and
 * timers.
 */
package com.seltalia.gnews.manager

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.msdk.adapter.util.UIUtils
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.seltalia.gnews.R
import com.seltalia.gnews.ui.widgets.CountDownVideoView
import com.seltalia.gnews.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.gnews.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.gnews.utils.SpanUtils
import com.seltalia.gnews.utils.TimeUtils
import kotlin.random.Random

class RedPacketManager {
    companion object {
        /**
         * Created on first access under a lock, so concurrent first reads get one instance. The
         * constructor stays public, and any extra instance would keep its own separate animator
         * and timer fields.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            RedPacketManager()
        }
    }

    /**
     * Float animator of the first bubble. It is set by startBubbleAnimators and cancelled by
     * releaseFirstBubble or by a tap on that bubble.
     */
    private var firstFloatAnimator: ObjectAnimator? = null

    private var secondFloatAnimator: ObjectAnimator? = null

    /**
     * Countdown of the first bubble. It is replaced on each showBubbles call and cleared by the
     * pause observer through releaseFirstBubble.
     */
    private var firstTimer: CountDownTimerSupport? = null

    private var secondTimer: CountDownTimerSupport? = null

    /**
     * Handle of the latest slide-out. Each playSlideOutUp run overwrites it, and
     * releaseYoYoAnimations stops whichever handle it holds at that moment.
     */
    private var slideOutAnimation: YoYo.YoYoString? = null

    /**
     * Handle of the latest pulse. The red-box observers of both the activity and the fragment stop
     * it through the same shared field.
     */
    private var pulseAnimation: YoYo.YoYoString? = null

    /**
     * Cancels the float and stops the timer, then detaches the listener before dropping the timer,
     * so the timer no longer holds the callback that writes the bubble text. It does nothing when
     * both fields are already null, so it can be called repeatedly.
     */
    private fun releaseFirstBubble() {
        firstFloatAnimator?.cancel()
        firstFloatAnimator = null
        firstTimer?.stop()
        firstTimer?.setOnCountDownTimerListener(null)
        firstTimer = null
    }

    private fun releaseSecondBubble() {
        secondFloatAnimator?.cancel()
        secondFloatAnimator = null
        secondTimer?.stop()
        secondTimer?.setOnCountDownTimerListener(null)
        secondTimer = null
    }

    /**
     * Both handles are nulled after stopping, so a second call finds nothing to stop.
     */
    private fun releaseYoYoAnimations() {
        pulseAnimation?.stop()
        pulseAnimation = null
        slideOutAnimation?.stop()
        slideOutAnimation = null
    }

    /**
     * Each bubble runs one up-down-up cycle per duration: bubble 1 swings 18.7 each way over 2400
     * ms, bubble 2 swings 17.0 over 2200 ms, so the two drift out of step.
     */
    private fun startBubbleAnimators(bubble1: View, bubble2: View) {
        firstFloatAnimator = startFloatAnimator(bubble1, 18.7f, 2400)
        secondFloatAnimator = startFloatAnimator(bubble2, 17.0f, 2200)
    }

    /**
     * Deferred 200 ms through the view's own queue. The handle is assigned only when the runnable
     * runs, so a release within those 200 ms finds no handle and the slide still starts
     * afterwards.
     */
    private fun playSlideOutUp(target: View) {
        target.postDelayed(object : Runnable {
            override fun run() {
                slideOutAnimation = YoYo.with(Techniques.SlideOutUp)
                    .duration(1500)
                    .playOn(target)
            }
        }, 200)
    }

    /**
     * Uses the same 200 ms deferral as playSlideOutUp and repeats with no end, at 1000 ms per
     * beat, until releaseYoYoAnimations stops it.
     */
    private fun playPulse(target: View) {
        target.postDelayed(object : Runnable {
            override fun run() {
                pulseAnimation = YoYo.with(Techniques.Pulse)
                    .duration(1000)
                    .repeat(YoYo.INFINITE)
                    .playOn(target)
            }
        }, 200)
    }

    // Endlessly bobs the view up and down around its current position
    private fun startFloatAnimator(
        target: View,
        offset: Float,
        duration: Int
    ): ObjectAnimator {
        // y already includes any current translation. Example: y 300 and offset 18.7 give
        // translationY keyframes 281.3, 318.7 and 281.3.
        val start = target.y
        val up = start - offset
        val down = start + offset

        // Three keyframes make one run go up, down and back up. Because the sequence is symmetric,
        // REVERSE repeats look the same as forward ones.
        val animator = ObjectAnimator.ofFloat(target, "translationY", up, down, up)
        animator.duration = duration.toLong()
        animator.interpolator = LinearInterpolator()
        animator.repeatMode = ValueAnimator.REVERSE
        // With INFINITE repeats the animator ends only on cancel, which is why callers keep the
        // returned object.
        animator.repeatCount = ValueAnimator.INFINITE
        animator.start()
        return animator
    }

    private fun startFirstCountDown(
        target: View,
        textView: TextView,
        second: Long
    ) {
        // Disabled until onFinish re-enables it, so the bubble image cannot be tapped while it is
        // counting.
        target.isClickable = false
        // second * 1000 converts seconds to milliseconds: 30 becomes 30000, and 1000 is passed as
        // the second argument.
        firstTimer = CountDownTimerSupport(second * 1000, 1000)
        firstTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                // millisUntilFinished is narrowed to Int before formatting. Values up to about
                // 24.8 days, which is Int.MAX_VALUE in ms, fit.
                textView.text = TimeUtils.formatTime(millisUntilFinished.toInt())
            }

            // Writes the same label that showBubbles sets for a zero limit, so both paths end in
            // one claimable state.
            override fun onFinish() {
                target.isClickable = true
                textView.text = "立即领取"
            }
        })
        firstTimer?.start()
    }

    /**
     * Mirrors startFirstCountDown but is bound to secondTimer. The two timers are kept apart so
     * each bubble's countdown can be released on its own.
     */
    private fun startSecondCountDown(
        target: View,
        textView: TextView,
        second: Long
    ) {
        target.isClickable = false
        secondTimer = CountDownTimerSupport(second * 1000, 1000)
        secondTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                textView.text = TimeUtils.formatTime(millisUntilFinished.toInt())
            }

            override fun onFinish() {
                target.isClickable = true
                textView.text = "立即领取"
            }
        })
        secondTimer?.start()
    }

    // 红包
    fun showActivityRedBox(
        activity: FragmentActivity,
        time: Int,
        isScan: Boolean,
        isReachStandard: Boolean,
        coin: Int,
        click: (() -> Unit)?,
        videoFinish: (() -> Unit)?
    ) {
        // Captured by the video listener, the lifecycle observer and the no-scan branch. Once it
        // is true, each resume restores the pulse and the red box.
        var isAwardRule = false
        // Reusing the container keeps one box per activity; a second call reconfigures the
        // existing view instead of adding another.
        val isExist = activity.findViewById<View>(R.id.red_box_container) != null
        val redBoxView = if (!isExist) {
            // Inflated without a parent, so its layout params come only from the assignment below.
            activity.layoutInflater.inflate(R.layout.layout_red_box, null) as ViewGroup
        } else {
            activity.findViewById<ViewGroup>(R.id.red_box_container)!!
        }
        val bv = redBoxView.findViewById<View>(R.id.bv)
        val videoView = redBoxView.findViewById<CountDownVideoView>(R.id.cdvvYilanTime)
        val tvBubble = redBoxView.findViewById<TextView>(R.id.tv_bubble)
        val tvCoin = redBoxView.findViewById<TextView>(R.id.tv_packet_coin)
        val tvRewardNum = redBoxView.findViewById<TextView>(R.id.tv_reward_num)
        // Texts and bv visibility are reset on every call, so a reused box starts again from the
        // unawarded state.
        tvCoin.text = "+${coin}金币"
        tvRewardNum.text = "0/1"
        bv.visibility = View.GONE
        // FrameLayout params place the box at the bottom right, 220 dp above the bottom and 10 dp
        // from the right edge. They are applied to reused boxes too.
        val rlButton = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        rlButton.bottomMargin = UIUtils.dp2px(activity, 220f)
        rlButton.rightMargin = UIUtils.dp2px(activity, 10f)
        rlButton.gravity = Gravity.END + Gravity.BOTTOM

        redBoxView.layoutParams = rlButton
        if (!isExist) {
            // The first child of the content frame is cast to ViewGroup, and the cast throws if it
            // is not one. removeActivityRedBox looks up the same parent.
            val parent =
                activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            parent.addView(redBoxView)
        }
        videoView?.setTime(time)
        videoView.setCountDownVideoListener(object : CountDownVideoView.CountDownVideoListener {
            // When the video countdown ends, the award is marked reached, the counter shows 1/1,
            // the pulse and coin slide start, and videoFinish is called last.
            override fun finish() {
                isAwardRule = true
                tvRewardNum.text = "1/1"
                tvBubble.text = "点击领取金币"
                bv.visibility = View.VISIBLE
                tvCoin.visibility = View.VISIBLE
                NewsTimeManager.getInstanceLazy().stop()
                videoView.stop()
                videoView.showRedbox()
                playPulse(bv)
                playSlideOutUp(tvCoin)
                videoFinish?.invoke()
            }
        })
        // Pause hides the coin text and stops animations. Resume restarts the video and restores
        // the pulse and box only after the award is reached. The observer of an earlier call on
        // this box is removed first, so one observer serves the box.
        (redBoxView.tag as? LifecycleEventObserver)?.let { activity.lifecycle.removeObserver(it) }
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    videoView.resume()
                    // Before the award is reached, a resume only restarts the video.
                    if (!isAwardRule) return
                    playPulse(bv)
                    videoView.showRedbox()
                } else if (event == Lifecycle.Event.ON_PAUSE) {
                    videoView.pause()
                    // tvCoin is hidden on pause and is not shown again on resume; only the finish
                    // listener makes it visible.
                    tvCoin.visibility = View.GONE
                    releaseYoYoAnimations()
                    videoView.stopRedbox()
                }
            }
        }
        // Storing the observer in the tag lets the next call on this box find it and remove it.
        redBoxView.tag = observer
        activity.lifecycle.addObserver(observer)
        videoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps are ignored while the video plays, so click fires only before the video
                // starts or after it has stopped.
                if (videoView.isPlaying) return
                click?.invoke()
            }
        })
        // With isScan the countdown video runs. Otherwise the counter shows 1/1 at once and the
        // video is never started.
        if (isScan) {
            videoView.start()
        } else {
            tvRewardNum.text = "1/1"
            if (isReachStandard) {
                // Reached at once, so resume restores the pulse and red box as after the video.
                isAwardRule = true
                tvBubble.text = "点击领取金币"
                // Posted on the main looper rather than the view's queue, so it runs 200 ms later
                // even if the box was removed in between.
                Handler(Looper.getMainLooper()).postDelayed(object : Runnable {
                    override fun run() {
                        videoView.showRedbox()
                    }
                }, 200)
            }else{
                // Not reached: isAwardRule stays false, so a resume neither pulses nor shows the
                // red box. The pulse started below still runs until a pause.
                tvBubble.text = "请更换一篇"
            }
            bv.visibility = View.VISIBLE
            playPulse(bv)
        }
    }

    fun removeActivityRedBox(activity: AppCompatActivity) {
        // Does nothing when no box is present, and removes the box from the same parent it was
        // added to.
        if (activity.findViewById<View>(R.id.red_box_container) != null) {
            val childView = activity.findViewById<ViewGroup>(R.id.red_box_container)!!
            val parent = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            parent.removeView(childView)
        }
    }

    fun showFragmentRedBox(
        fragment: Fragment,
        isReachStandard: Boolean,
        click: (() -> Unit)?,
    ) {
        // Texts are refreshed on every call, but layout, click listener and observer are set only
        // on first inflation. A click passed on a later call is therefore not used.
        val isExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_container) != null
        val redBoxView = if (!isExist) {
            fragment.layoutInflater.inflate(R.layout.layout_red_box, null) as ViewGroup
        } else {
            fragment.view!!.findViewById<ViewGroup>(R.id.red_box_container)!!
        }
        val tvBubble = redBoxView.findViewById<TextView>(R.id.tv_bubble)
        val tvRewardNum = redBoxView.findViewById<TextView>(R.id.tv_reward_num)
        if (isReachStandard) {
            tvRewardNum.text = "1/1"
            tvBubble.text = "请领取奖励"
        } else {
            tvRewardNum.text = "0/1"
            tvBubble.text = "阅读一条资讯"
        }
        if (isExist) return
        val bv = redBoxView.findViewById<View>(R.id.bv)
        val videoView = redBoxView.findViewById<CountDownVideoView>(R.id.cdvvYilanTime)
        // Shrinks the video view to 50 by 50 dp.
        val rlButton = LinearLayout.LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        videoView.layoutParams = rlButton

        val rlButton2 = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Places the box 150 dp above the bottom, flush with the right edge.
        rlButton2.bottomMargin = UIUtils.dp2px(fragment.requireContext(), 150f)
        rlButton2.rightMargin = UIUtils.dp2px(fragment.requireContext(), 0f)
        rlButton2.gravity = Gravity.END + Gravity.BOTTOM
        redBoxView.layoutParams = rlButton2
        bv.visibility = View.VISIBLE
        // If the fragment has no view yet, the box is not attached, but the observer below is
        // still registered.
        fragment.view?.let {
            (it as ViewGroup).addView(redBoxView)
        }
        videoView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.invoke()
            }
        })
        // The pulse follows start and stop rather than resume and pause. Since it stops the shared
        // handles, a stop also ends a pulse started by showActivityRedBox.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_START) {
                    playPulse(bv)
                } else if (event == Lifecycle.Event.ON_STOP) {
                    releaseYoYoAnimations()
                }
            }
        })
    }

    fun removeFragmentRedBox(fragment: Fragment) {
        // The root view is cast to ViewGroup, the same cast used when the box was added.
        if (fragment.view?.findViewById<ViewGroup>(R.id.red_box_container) != null) {
            val childView = fragment.view!!.findViewById<ViewGroup>(R.id.red_box_container)!!
            val parent = fragment.view as ViewGroup
            parent.removeView(childView)
        }
    }

    // 激励
    fun showBubbles(
        fragment: Fragment,
        isFirst: Boolean,
        isSecond: Boolean,
        firstLimitTime: Int,
        secondLimitTime: Int,
        click: ((Int) -> Unit)?
    ) {
        // When neither bubble should show, nothing is built or released, and any existing bubble
        // view and timers stay as they are.
        if (!isFirst && !isSecond) return
        // A fresh view is inflated on every call; an older view with id bubble_view is swapped out
        // at the end.
        val bubbleView =
            fragment.layoutInflater.inflate(R.layout.view_bubble, null) as FrameLayout
        val bubble1 = bubbleView.findViewById<FrameLayout>(R.id.fl_bubble1)
        val bubble2 = bubbleView.findViewById<FrameLayout>(R.id.fl_bubble2)

        val target1 = bubbleView.findViewById<View>(R.id.iv_bubble1)
        val target2 = bubbleView.findViewById<View>(R.id.iv_bubble2)
        val textView1 = bubbleView.findViewById<TextView>(R.id.tv_bubble1)
        val textView2 = bubbleView.findViewById<TextView>(R.id.tv_bubble2)

        if (isFirst) {
            bubble1.visibility = View.VISIBLE
        } else {
            bubble1.visibility = View.GONE
        }
        if (isSecond) {
            bubble2.visibility = View.VISIBLE
        } else {
            bubble2.visibility = View.GONE
        }

        // The previous bubble's countdown and float are released first. A positive limit restarts
        // that bubble's countdown. Zero or negative makes it claimable at once.
        if (firstLimitTime > 0) {
            releaseFirstBubble()
            startFirstCountDown(target1, textView1, firstLimitTime.toLong())
        } else {
            releaseFirstBubble()
            // Enabled directly here, since no countdown will run to enable it.
            target1.isClickable = true
            textView1.text = "立即领取"
        }
        if (secondLimitTime > 0) {
            releaseSecondBubble()
            startSecondCountDown(target2, textView2, secondLimitTime.toLong())
        } else {
            releaseSecondBubble()
            target2.isClickable = true
            textView2.text = "立即领取"
        }
        // Both floats start whatever the bubble visibility, and before bubbleView is attached, so
        // y is read from the not yet placed view.
        startBubbleAnimators(bubble1, bubble2)

        val rlButton = LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        val rlButton2 = LayoutParams(
            UIUtils.dp2px(fragment.requireContext(), 50f),
            UIUtils.dp2px(fragment.requireContext(), 50f)
        )
        // Random.nextInt(50) yields 0 to 49, so the first bubble sits 20 to 69 dp from the top and
        // 30 to 49 dp from the left.
        rlButton.topMargin = UIUtils.dp2px(fragment.requireContext(), 20f + Random.nextInt(50))
        rlButton.leftMargin = UIUtils.dp2px(fragment.requireContext(), 30f + Random.nextInt(20))
        rlButton2.gravity = Gravity.END + Gravity.BOTTOM
        // The second bubble sits 30 to 49 dp from the right and 10 dp from the bottom.
        rlButton2.rightMargin = UIUtils.dp2px(fragment.requireContext(), 30f + Random.nextInt(20))
        rlButton2.bottomMargin = UIUtils.dp2px(fragment.requireContext(), 10f)
        bubble1.layoutParams = rlButton
        bubble2.layoutParams = rlButton2
        val rlButton3 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The whole bubble strip starts 100 to 119 dp from the top.
        rlButton3.topMargin = UIUtils.dp2px(fragment.requireContext(), Random.nextInt(20) + 100f)
        bubbleView.layoutParams = rlButton3
        target1.setOnClickListener(object : View.OnClickListener {
            // A tap stops the float, hides the bubble and reports 1. The countdown is not stopped
            // here; it ends on pause or on the next showBubbles call.
            override fun onClick(v: View?) {
                firstFloatAnimator?.cancel()
                bubble1.visibility = View.GONE
                click?.invoke(1)
            }
        })
        target2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                secondFloatAnimator?.cancel()
                bubble2.visibility = View.GONE
                click?.invoke(2)
            }
        })
        // setOnClickListener above turns clickable back on, so a counting bubble is disabled again
        // here; the countdown's onFinish re-enables it.
        if (firstLimitTime > 0) {
            target1.isClickable = false
        }
        if (secondLimitTime > 0) {
            target2.isClickable = false
        }
        // A new observer is added on every call. Each one releases both bubbles' floats and timers
        // on pause, after which the bubbles stay still and stop counting.
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    releaseFirstBubble()
                    releaseSecondBubble()
                }
            }
        })
        // Any existing bubble view is removed before the new one is added, so only one stays in
        // the root. When the fragment has no view, nothing is added.
        if (fragment.view?.findViewById<FrameLayout>(R.id.bubble_view) != null) {
            val childView = fragment.view!!.findViewById<ViewGroup>(R.id.bubble_view)!!
            val parent = fragment.view as ViewGroup
            parent.removeView(childView)
            fragment.view?.let {
                (it as ViewGroup).addView(bubbleView)
            }
        } else {
            fragment.view?.let {
                (it as ViewGroup).addView(bubbleView)
            }
        }
    }

    fun removeBubbles(fragment: Fragment) {
        // Does nothing when no bubble view is attached.
        if (fragment.view?.findViewById<ViewGroup>(R.id.bubble_view) != null) {
            val childView = fragment.view!!.findViewById<ViewGroup>(R.id.bubble_view)!!
            val parent = fragment.view as ViewGroup
            parent.removeView(childView)
        }
    }

    // 底部宝箱
    fun showFragmentBottomPacket(
        fragment: Fragment,
        packetName: String,
        coin: String,
        coupon: String,
        complete: String,
        total: String,
        isReachStandard: Boolean,
        click: (() -> Unit)?,
    ) {
        // Texts and the button label are refreshed on every call; the listener and layout are set
        // only on first inflation.
        val isExist = fragment.view?.findViewById<ViewGroup>(R.id.red_box_bottom_container) != null
        val redBoxView = if (!isExist) {
            fragment.layoutInflater.inflate(R.layout.layout_red_box_bottom, null) as ViewGroup
        } else {
            fragment.view!!.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
        }
        val tv2 = redBoxView.findViewById<TextView>(R.id.tv2)
        val tv3 = redBoxView.findViewById<TextView>(R.id.tv3)
        val tv4 = redBoxView.findViewById<TextView>(R.id.tv4)
        tv2.text = packetName
        // The text is built as a label, the coin icon with its amount, then the coupon icon with
        // its amount. The red colour is set right after each amount, not after the leading label.
        val span = SpanUtils()
        span.append("额外奖励: ")
        span.appendImage(R.mipmap.ic_task_coin_small)
        span.append(" $coin  ")
        span.setForegroundColor(Color.parseColor("#FF3E43"))
        span.appendImage(R.mipmap.ic_task_item_coupon_small)
        span.append(" $coupon")
        span.setForegroundColor(Color.parseColor("#FF3E43"))
        tv3.text = span.create()
        // complete and total are joined as given; for example, "3" and "5" end in 3/5.
        tv4.text = "进度:" + complete + "/" + total
        val btn = redBoxView.findViewById<TextView>(R.id.btn_go)
        // Only the label depends on isReachStandard. The listener calls click in both states, so
        // the caller decides what a press means.
        if (isReachStandard) {
            btn.text = "领奖励"
        } else {
            btn.text = "未达标"
        }

        if (isExist) return
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.invoke()
            }
        })
        val rlButton2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Leaves 20 dp on each side and 10 dp at the bottom; MATCH_PARENT spans the root's width.
        rlButton2.setMargins(UIUtils.dp2px(fragment.requireContext(), 20f), 0, UIUtils.dp2px(fragment.requireContext(), 20f), UIUtils.dp2px(fragment.requireContext(), 10f))
        rlButton2.gravity = Gravity.END + Gravity.BOTTOM
        redBoxView.layoutParams = rlButton2
        fragment.view?.let {
            (it as ViewGroup).addView(redBoxView)
        }
    }

    fun removeFragmentBottomPacket(fragment: Fragment) {
        if (fragment.view?.findViewById<ViewGroup>(R.id.red_box_bottom_container) != null) {
            val childView = fragment.view!!.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
            val parent = fragment.view as ViewGroup
            parent.removeView(childView)
        }
    }

    /**
     * Works like showFragmentBottomPacket but attaches to the first child of the activity's
     * content frame, using the same reuse and first-inflation rules.
     */
    fun showActivityBottomPacket(
        activity: AppCompatActivity,
        packetName: String,
        coin: String,
        coupon: String,
        complete: String,
        total: String,
        isReachStandard: Boolean,
        click: (() -> Unit)?
    ) {
        val isExist = activity.findViewById<View>(R.id.red_box_bottom_container) != null
        val redBoxView = if (!isExist) {
            activity.layoutInflater.inflate(R.layout.layout_red_box_bottom, null) as ViewGroup
        } else {
            activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)!!
        }

        val tv2 = redBoxView.findViewById<TextView>(R.id.tv2)
        val tv3 = redBoxView.findViewById<TextView>(R.id.tv3)
        val tv4 = redBoxView.findViewById<TextView>(R.id.tv4)
        tv2.text = packetName
        val span = SpanUtils()
        span.append("额外奖励: ")
        span.appendImage(R.mipmap.ic_task_coin_small)
        span.append(" $coin  ")
        span.setForegroundColor(Color.parseColor("#FF3E43"))
        span.appendImage(R.mipmap.ic_task_item_coupon_small)
        span.append(" $coupon")
        span.setForegroundColor(Color.parseColor("#FF3E43"))
        tv3.text = span.create()
        tv4.text = "进度:" + complete + "/" + total
        val btn = redBoxView.findViewById<TextView>(R.id.btn_go)
        if (isReachStandard) {
            btn.text = "领奖励"
        } else {
            btn.text = "未达标"
        }
        if (isExist) return
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                click?.invoke()
            }
        })
        val rlButton2 = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        rlButton2.setMargins(UIUtils.dp2px(activity, 20f), 0, UIUtils.dp2px(activity, 20f), UIUtils.dp2px(activity, 10f))
        rlButton2.gravity = Gravity.END + Gravity.BOTTOM
        redBoxView.layoutParams = rlButton2
        val parent =
            activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        parent.addView(redBoxView)
    }

    fun removeActivityBottomPacket(activity: AppCompatActivity) {
        // Uses the same parent lookup as showActivityBottomPacket, so the packet is removed from
        // where it was added; it does nothing when none is present.
        if (activity.findViewById<View>(R.id.red_box_bottom_container) != null) {
            val childView = activity.findViewById<ViewGroup>(R.id.red_box_bottom_container)
            val parent =
                activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
            parent.removeView(childView)
        }
    }
}
