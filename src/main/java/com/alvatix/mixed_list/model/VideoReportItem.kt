/*
 * Immutable value for one report option: its order, a tag and a title, kept under code shrinking
 * by @Keep.
 */
package com.alvatix.mixed_list.model

import android.support.annotation.Keep

/**
 * 举报项类型详细
 */
@Keep
data class VideoReportItem(val order: Int,
                           val tag: String,
                           val title: String) {
    companion object {
        const val DEFAULT_TAG = "other"
    }
}
