package com.lorlelin.apklogin.utils

import android.content.Context

private const val PREFERENCES_NAME = "apklogin"

fun Context.loadDataStringFromSharedPreferences(key: String): String? =
    getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, null)

fun Context.saveDataToSharedPreferences(key: String, value: String) {
    getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
}
