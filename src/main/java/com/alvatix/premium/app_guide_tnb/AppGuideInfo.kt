/*
 * Holds the display and install settings for one app guide entry. Every field defaults to an empty
 * string or false, so it can be built with no arguments, and @Keep stops shrinking from removing
 * or renaming it.
 */
package com.alvatix.premium.app_guide_tnb

import android.support.annotation.Keep

@Keep
data class AppGuideInfo(
        var appName: String = "",
        var imgBg: String = "",
        var imgIcon: String = "",
        var imgAppName: String = "",
        var textDescription: String = "",
        var textTitle: String = "",
        var btnInstall: String = "",
        var btnInstallColorStart: String = "",
        var btnInstallColorEnd: String = "",
        var packageName: String = "",
        var enable: Boolean = false,
        var webUrl: String = "",
        var gpReferrer: String = "",
        var regex: String = ""
)
