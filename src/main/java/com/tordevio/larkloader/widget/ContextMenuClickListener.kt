/*
 * Acts on a choice in the link menu by opening or copying the captured URL, picked by the clicked
 * item's position.
 */
package com.tordevio.larkloader.widget

import android.content.DialogInterface
import app.download.TabManager
import com.wandoujia.base.utils.ClipboardUtil

internal class ContextMenuClickListener(private val linkUrl: String?)
    : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        linkUrl?.let {
            // Null or empty URL, or a position outside 0 to 2, does nothing; positions follow the
            // order showLinkContextMenu adds its items.
            if (!linkUrl.isEmpty()) {
                when (i) {
                // Open link in new tab
                    0 -> {
                        TabManager.openUrlKeepingMode(it)
                    }
                // Open link in background tab
                    1 -> {
                        TabManager.openUrlAndSelect(it)
                    }
                // Copy Link
                    2 -> {
                        ClipboardUtil.copyText(it)
                    }

                }
            }
        }
    }

}
