/*
 * A callback for the loading check: on a true result it marks MainActivity as in a game of the
 * given provider, then shrinks the widget and shows its content, in that order. The subclasses
 * only fix the provider.
 */
package com.lorlelin.apklogin.activity

/** Puts MainActivity in in-game mode for its provider once the game page reports it has loaded. */
open class OnPageFinishedGame(
    private val activity: MainActivity,
    private val provider: MainActivity.ProviderGame
) : (Boolean) -> Unit {
    override fun invoke(loaded: Boolean) {
        // A false result leaves every activity field as it was.
        if (!loaded) return
        activity.inGamePage = true
        activity.currentProviderGame = provider
        activity.handleWidgetSize(false)
        activity.showWidgetContent()
    }
}

class OnPageFinishedPragmatic(activity: MainActivity) :
    OnPageFinishedGame(activity, MainActivity.ProviderGame.PRAGMATIC)

class OnPageFinishedPgSoft(activity: MainActivity) :
    OnPageFinishedGame(activity, MainActivity.ProviderGame.PG_SOFT)
