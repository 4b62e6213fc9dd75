/*
 * Polls the loaded page until a game is ready. Each run first checks that the WebView still shows
 * the game URL. It then asks the page through JavaScript whether it is complete and holds a
 * canvas. On a yes it hands true to the callback; otherwise it reposts itself on the handler one
 * second later. The subclasses only pick the URL and handler from MainActivity.
 */
package com.lorlelin.apklogin.activity

import android.os.Handler

import kotlinx.android.synthetic.main.activity_main.*

/** Asks the game page every second whether it has loaded, while the WebView still shows that game. */
open class LoopCheckLoadingRunnable(
    private val activity: MainActivity,
    private val gameUrl: String,
    private val handler: Handler,
    private val callback: (Boolean) -> Unit
) : Runnable {
    override fun run() {
        // Once the WebView has moved away or has no URL, run returns without reposting, so polling
        // ends and the callback is never called.
        if (activity.webView.url?.contains(gameUrl) != true) return
        activity.webView.evaluateJavascript(
            "document.readyState === 'complete' && document.querySelector('canvas') !== null"
        ) {
            // evaluateJavascript returns its result as JSON text, so only the literal string true
            // counts; false, null or an error reposts this same runnable.
            if (it == "true") callback(true)
            else handler.postDelayed(this, 1000)
        }
    }
}

class LoopCheckPragmaticLoadingRunnable(activity: MainActivity, callback: (Boolean) -> Unit) :
    LoopCheckLoadingRunnable(activity, activity.pragmaticPlayUrl, activity.handlerPragmaticLoadingLooper, callback)

class LoopCheckPgSoftLoadingRunnable(activity: MainActivity, callback: (Boolean) -> Unit) :
    LoopCheckLoadingRunnable(activity, activity.pgSoftUrl, activity.handlerPgSoftLoadingLooper, callback)
