/*
 * A runnable that taps the middle of the WebView near its bottom, reposting itself every
 * delayClicker ms for as long as isAutoClicking holds.
 */
package com.lorlelin.apklogin.activity

import kotlinx.android.synthetic.main.activity_main.*

/** Taps the game's spin (space) button every delayClicker ms while auto-click is on. */
class SimulateSpaceButtonKeyDownRunnable(
    private val active: Boolean,
    private val activity: MainActivity
) : Runnable {
    init {
        // Creating an active runnable clears the pause flag; an inactive one leaves the flag
        // alone.
        if (active) activity.isAutoClickingPause = false
    }

    override fun run() {
        // Clearing isAutoClicking ends the loop at the next run, since this return skips the
        // repost.
        if (!active || !activity.isAutoClicking) return
        // The spin button sits centred across the game; its height is a fraction of the area the game fills
        val y = if (activity.currentProviderGame == MainActivity.ProviderGame.PG_SOFT) 0.82f else 0.9f
        // For a 1080 by 1920 WebView in a PG Soft game this taps at (540, 1574.4).
        activity.simulateClickAfterDelay(activity.webView.measuredWidth * 0.5f, activity.webView.measuredHeight * y)
        activity.handlerLooper.postDelayed(this, activity.delayClicker)
    }
}
