/*
 * Robolectric tests that drive MainActivity through its WebView client and widget views. They
 * cover launch, the reload and home buttons, link handling, the badge script, widget dragging,
 * game detection, auto-click and back. JUnit makes a new test instance per method, so every test
 * gets a freshly set-up activity and a shadow of its WebView. Helpers inject touches, build fake
 * requests, advance the main looper in steps and answer the game-loading JavaScript check by hand.
 */
package com.lorlelin.apklogin.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.lorlelin.apklogin.R
import com.lorlelin.apklogin.utils.loadDataStringFromSharedPreferences
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

private const val MAIN = "https://portal.example/fwwu"

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val web = shadowOf(activity.webView)
    /**
     * Read on every use, so the tests always call the client the activity currently has set.
     */
    private val client get() = web.webViewClient

    /** Lets time pass in steps, so that tasks posted by tasks run on time too. */
    private fun idle(ms: Long) = repeat((ms / 100).toInt()) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }

    /**
     * Sends one event with downTime and eventTime 0 straight to the view, so the view's own touch
     * handling runs.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    private fun tapWidget() {
        touch(activity.btnWidget, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(activity.btnWidget, MotionEvent.ACTION_UP, 20f, 20f)
    }

    /**
     * Every proxied method returns the parsed Uri, so only getUrl gives a usable answer; a method
     * with another return type would throw a ClassCastException.
     */
    private fun request(url: String) = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(WebResourceRequest::class.java)
    ) { _, _, _ -> Uri.parse(url) } as WebResourceRequest

    /** Finishes a game page and answers the loading check with [answers]. */
    private fun openGame(url: String, vararg answers: String) {
        activity.webView.loadUrl(url)
        // Calling onPageFinished by hand is what starts the activity's loading check for this URL.
        client.onPageFinished(activity.webView, url)
        for (answer in answers) {
            // An empty script sets the shadow's last callback to null, so the assertNotNull below
            // proves the check asked again during the wait.
            activity.webView.evaluateJavascript("", null)
            // One second matches the check's repost delay, so each answer meets a fresh poll.
            idle(1000)
            assertNotNull("loading check asked", web.lastEvaluatedJavascriptCallback)
            web.lastEvaluatedJavascriptCallback.onReceiveValue(answer)
        }
    }

    @Test
    fun launchShowsSplashLoadsMainPageAndCountsSeed() {
        assertEquals(MAIN, web.lastLoadedUrl)
        assertEquals(View.VISIBLE, activity.startingLayout.visibility)
        assertNotNull(activity.brandLogo.drawable)
        assertTrue(activity.webView.settings.javaScriptEnabled && activity.webView.settings.domStorageEnabled)
        // A second activity built over the same application reads and bumps the same stored seed,
        // from 12346 to 12347.
        assertEquals("12346", activity.loadDataStringFromSharedPreferences("recommendationSeed"))
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals("12347", activity.loadDataStringFromSharedPreferences("recommendationSeed"))
    }

    @Test
    fun reloadBarShowsOnCacheMissAndReloadsOrGoesHome() {
        // With no page finished yet, Reload loads MAIN with a slash appended; with a query, the
        // slash goes before the query.
        activity.btnReload.performClick()
        assertEquals("$MAIN/", web.lastLoadedUrl)
        client.onPageFinished(activity.webView, "https://portal.example/games?id=7")
        activity.btnReload.performClick()
        assertEquals("https://portal.example/games/?id=7", web.lastLoadedUrl)
        client.onPageFinished(activity.webView, "https://portal.example/games")
        // An error on the main URL whose description is net::ERR_CACHE_MISS is what shows the
        // reload bar.
        client.onReceivedError(activity.webView, request(MAIN), object : WebResourceError() {
            override fun getErrorCode() = -1
            override fun getDescription() = "net::ERR_CACHE_MISS"
        })
        assertEquals(View.VISIBLE, activity.reloadLayout.visibility)
        activity.btnReload.performClick()
        assertEquals("https://portal.example/games/", web.lastLoadedUrl)
        activity.btnHome.performClick()
        assertEquals(MAIN, web.lastLoadedUrl)
        // A new page start hides the bar again.
        client.onPageStarted(activity.webView, MAIN, null)
        assertEquals(View.GONE, activity.reloadLayout.visibility)
    }

    @Test
    fun httpLinksStayInWebViewOtherSchemesOpenOutside() {
        var loads = 0
        // Runs the client's load callbacks once before the title-counting chrome client is
        // installed.
        web.performSuccessfulPageLoadClientCallbacks()
        activity.webView.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) { loads++ }
        }
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://portal.example/promo")))
        assertEquals("https://portal.example/promo", web.lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)
        // A non-http scheme goes to an ACTION_VIEW intent rather than the WebView.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:123")))
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        idle(100)
        assertEquals(1, loads)
        // With checkActivities on, an intent nothing can resolve fails to start, and the client
        // then returns false and leaves the link to the WebView.
        shadowOf(activity.application).checkActivities(true)
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("tel:123")))
    }

    @Test
    fun everyPageCallbackReplacesProfileBadge() {
        client.onPageStarted(activity.webView, MAIN, null)
        // The badge script runs at page start, commit and finish; the empty scripts in between
        // prove that each callback ran it afresh.
        assertTrue(web.lastEvaluatedJavascript.contains("Akun Pro Scatter"))
        activity.webView.evaluateJavascript("", null)
        client.onPageCommitVisible(activity.webView, MAIN)
        assertTrue(web.lastEvaluatedJavascript.contains("Akun Pro Scatter"))
        // Commit also hides the splash.
        assertEquals(View.GONE, activity.startingLayout.visibility)
        activity.webView.evaluateJavascript("", null)
        client.onPageFinished(activity.webView, MAIN)
        assertTrue(web.lastEvaluatedJavascript.contains("Akun Pro Scatter"))
    }

    @Test
    fun widgetTapTogglesWaitingPanelAndDragMovesBoth() {
        // A second of idling lets layout finish, after which the panel sits directly under the
        // button.
        idle(1000)
        assertEquals(activity.btnWidget.y + activity.btnWidget.height, activity.widgetContent.y, 0f)
        tapWidget()
        assertEquals(View.VISIBLE, activity.contentWidgetWaiting.visibility)
        tapWidget()
        assertEquals(View.GONE, activity.contentWidgetWaiting.visibility)
        touch(activity.btnWidget, MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(activity.btnWidget, MotionEvent.ACTION_MOVE, 150f, 180f)
        touch(activity.btnWidget, MotionEvent.ACTION_UP, 150f, 180f)
        assertEquals(60f, activity.btnWidget.x, 0f)
        // After the drag the panel stays a tenth of the button's width to its right, and the drag
        // is not taken as a tap.
        assertEquals(activity.btnWidget.x + activity.btnWidget.width * 0.1f, activity.widgetContent.x, 0f)
        assertEquals(View.GONE, activity.contentWidgetWaiting.visibility)
    }

    @Test
    fun gamePagesEnterInGameModeOnceLoaded() {
        // The first answer is false, so the check must poll again before true puts the activity
        // into game mode.
        openGame("https://slots.example/gs2c/html5Game.do?symbol=vs20", "false", "true")
        assertTrue(activity.inGamePage)
        assertEquals(MainActivity.ProviderGame.PRAGMATIC, activity.currentProviderGame)
        assertEquals(View.VISIBLE, activity.contentWidgetContent.visibility)
        // In game mode the button shrinks to min_widget.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.min_widget), activity.btnWidget.layoutParams.height)

        // A PG Soft game answering true at once switches the provider.
        openGame("https://slots.example/126/index.html?ot=abc", "true")
        assertEquals(MainActivity.ProviderGame.PG_SOFT, activity.currentProviderGame)

        // Finishing a non-game page resets the mode and provider and shows the waiting panel.
        client.onPageFinished(activity.webView, MAIN)
        assertFalse(activity.inGamePage)
        assertEquals(MainActivity.ProviderGame.NONE, activity.currentProviderGame)
        assertEquals(View.VISIBLE, activity.contentWidgetWaiting.visibility)
    }

    @Test
    fun leavingGameBeforeLoadStopsTheCheck() {
        // With no answers given, the check is still pending when the WebView moves to MAIN.
        openGame("https://slots.example/126/index.html?ot=abc")
        activity.webView.loadUrl(MAIN)
        activity.webView.evaluateJavascript("", null)
        idle(3000)
        // Three seconds bring no new evaluation, because run returns once the URL no longer holds
        // the game.
        assertNull(web.lastEvaluatedJavascriptCallback)
        assertFalse(activity.inGamePage)
    }

    @Test
    fun autoClickTapsSpinButtonUntilPausedOrStopped() {
        // A PG Soft game, so the spin button is tapped at 0.82 of the height.
        openGame("https://slots.example/126/index.html?ot=abc", "true")
        val taps = mutableListOf<MotionEvent>()
        // Copies each event, since the system may recycle the original after dispatch.
        activity.findViewById<View>(android.R.id.content).setOnTouchListener { _, e -> taps.add(MotionEvent.obtain(e)) }
        // Each toggle waits 1.5 s to settle, then checks the label and a reset progress bar.
        fun toggle(text: String) {
            activity.toggleWidgetBtnView.performClick()
            idle(1500)
            assertEquals(text, activity.toggleWidgetTextView.text.toString())
            assertEquals(0, activity.toggleWidgetCircleBar.progress)
        }
        toggle("Aktif")
        idle(1500)
        // Two taps, each a down and an up event, arrive across these waits.
        assertEquals(listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP), taps.map { it.action })
        assertEquals(activity.webView.measuredWidth * 0.5f, taps[0].rawX, 0f)
        assertEquals(activity.webView.measuredHeight * 0.82f, taps[0].rawY, 0f)
        // Tapping the widget pauses clicking, so no taps arrive over the next three seconds.
        tapWidget()
        idle(3000)
        assertEquals(4, taps.size)
        toggle("Non-Aktif")
        // Turning clicking off and on again restarts it, adding one more tap pair.
        toggle("Aktif")
        idle(500)
        assertEquals(6, taps.size)
        toggle("Non-Aktif")
        val tapsWhenOff = taps.size
        // Once off, no taps arrive at all over three seconds.
        idle(3000)
        assertEquals(tapsWhenOff, taps.size)
    }

    @Test
    fun backGoesBackInHistoryElseLeavesAndStopsAutoClick() {
        activity.isAutoClicking = true
        activity.handleWidgetSize(false)
        web.setCanGoBack(true)
        // With history, back goes back once, keeps the activity open, stops auto-click and
        // restores the button to max_widget.
        activity.onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(activity.isFinishing)
        assertFalse(activity.isAutoClicking)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.max_widget), activity.btnWidget.layoutParams.height)
        web.setCanGoBack(false)
        // Without history, back finishes the activity.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
