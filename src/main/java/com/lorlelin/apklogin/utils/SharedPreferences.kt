/*
 * Context extensions that save and read string values in one private preferences file named
 * apklogin.
 */
package com.lorlelin.apklogin.utils

import android.content.Context

private val Context.preferences get() = getSharedPreferences("apklogin", Context.MODE_PRIVATE)

/**
 * Returns null for a key that was never saved.
 */
fun Context.loadDataStringFromSharedPreferences(key: String): String? = preferences.getString(key, null)

fun Context.saveDataToSharedPreferences(key: String, value: String) {
    // apply updates the in-memory value at once and writes to disk in the background, so a failed
    // write is not reported.
    preferences.edit().putString(key, value).apply()
}
