/*
 * Mutable holder of two download settings, with defaults, kept by @Keep.
 */
package com.tordevio.larkloader.helper

import android.support.annotation.Keep

@Keep
data class DownloadStrategyConfig(
    var openAllWhenStExisted: Boolean = true,
    var supportedHostSuffix: List<String>? = null
)
