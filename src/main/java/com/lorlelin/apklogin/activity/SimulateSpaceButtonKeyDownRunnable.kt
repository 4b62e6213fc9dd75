package com.lorlelin.apklogin.activity

import kotlinx.android.synthetic.main.activity_main.*

/** Taps the game's spin (space) button every delayClicker ms while auto-click is on. */
class SimulateSpaceButtonKeyDownRunnable(
    private val active: Boolean,
    private val activity: MainActivity
) : Runnable {
    init {
        if (active) activity.isAutoClickingPause = false
    }

    override fun run() {
        if (!active || !activity.isAutoClicking) return
        // The spin button's place, as fractions of the area the game fills
        val (x, y) = when (activity.currentProviderGame) {
            MainActivity.ProviderGame.PG_SOFT -> 0.5f to 0.82f
            else -> 0.5f to 0.9f
        }
        activity.simulateClickAfterDelay(activity.webView.measuredWidth * x, activity.webView.measuredHeight * y)
        activity.handlerLooper.postDelayed(this, activity.delayClicker)
    }
}
