/*
 * A nested-scrolling WebView whose long press opens a dialog of link actions instead of the
 * default handling. Each of the three constructors installs the same long-click listener. That
 * listener reads the hit test result and takes a link URL either from the result's extra or from
 * the focused node's href, then hands it to showLinkContextMenu. showLinkContextMenu builds a
 * three-item list when there is a link and wires it to ContextMenuClickListener, whose positions
 * must match the order the items are added.
 */
package com.tordevio.larkloader.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import com.tobiasrohloff.view.NestedScrollWebView
import com.wandoujia.rpc.R
import android.support.v7.app.AlertDialog

class DownloaderWebView : NestedScrollWebView {
    constructor(context: Context): super(context) {
        setOnLongClickListener(object:View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                // Evaluate the hit result and show the custom menu
                hitTestResult?.let {
                    var linkUrl: String? = null
                    var imageUrl: String? = null
                    // For plain anchors the extra is the link; for image anchors the extra is the
                    // image source, so the link comes from the focused node; other types leave
                    // both null.
                    when (it.type) {
                        HitTestResult.UNKNOWN_TYPE -> {
                            linkUrl = focusNodeUrl
                        }
                        HitTestResult.IMAGE_TYPE -> {
                            imageUrl = it.extra
                        }
                        HitTestResult.SRC_ANCHOR_TYPE -> {
                            linkUrl = it.extra
                        }
                        HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                            // Image of the link
                            imageUrl = it.extra
                            linkUrl = focusNodeUrl
                        }
                        else -> {
                        }
                    }


                    // imageUrl does not change the menu; only linkUrl decides whether one is
                    // shown.
                    return showLinkContextMenu(linkUrl, imageUrl)
                }
                return false
            }
        })
    }
    constructor(context: Context, attrs: AttributeSet): super(context, attrs) {
        // Same listener as the one-argument constructor, so a change there must be copied here and
        // in the next constructor.
        setOnLongClickListener(object:View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                hitTestResult?.let {
                    var linkUrl: String? = null
                    var imageUrl: String? = null
                    when (it.type) {
                        HitTestResult.UNKNOWN_TYPE -> {
                            linkUrl = focusNodeUrl

                        }
                        HitTestResult.IMAGE_TYPE -> {
                            imageUrl = it.extra
                        }
                        HitTestResult.SRC_ANCHOR_TYPE -> {
                            linkUrl = it.extra
                        }
                        HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                            // Image of the link
                            imageUrl = it.extra
                            linkUrl = focusNodeUrl
                        }
                        else -> {
                        }
                    }

                    return showLinkContextMenu(linkUrl, imageUrl)
                }
                return false
            }

        })
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        // Third copy of the same long-click listener.
        setOnLongClickListener(object:View.OnLongClickListener{
            override fun onLongClick(v: View?): Boolean {
                hitTestResult?.let {
                    var linkUrl: String? = null
                    var imageUrl: String? = null
                    when (it.type) {
                        HitTestResult.UNKNOWN_TYPE -> {
                            linkUrl = focusNodeUrl

                        }
                        HitTestResult.IMAGE_TYPE -> {
                            imageUrl = it.extra
                        }
                        HitTestResult.SRC_ANCHOR_TYPE -> {
                            linkUrl = it.extra
                        }
                        HitTestResult.SRC_IMAGE_ANCHOR_TYPE -> {
                            // Image of the link
                            imageUrl = it.extra
                            linkUrl = focusNodeUrl
                        }
                        else -> {
                        }
                    }

                    return showLinkContextMenu(linkUrl, imageUrl)
                }
                return false
            }

        })
    }

    private val focusNodeUrl: String? get() {
        // The Handler binds to the calling thread's looper; the href is read from the url key of
        // the message data right after the request, giving null when the key is absent.
        val msg = Handler().obtainMessage()
        requestFocusNodeHref(msg)
        return msg.data?.getString("url")
    }

    // Shows the link menu; returns false when there is no link to act on
    private fun showLinkContextMenu(linkUrl: String?, imageUrl: String?): Boolean {
        val contextActions = mutableListOf<String>()
        if (linkUrl != null) {
            contextActions.add(context.getString(R.string.open_link_new_tab))
            contextActions.add(context.getString(R.string.open_link_background_tab))
            contextActions.add(context.getString(R.string.copy_link))
        }

        // With no link the list stays empty, and false reports the long press as unhandled.
        if (contextActions.size == 0) {
            return false
        } else {
            val builder = AlertDialog.Builder(context)
            // Item positions 0, 1 and 2 become the index ContextMenuClickListener switches on.
            builder.setItems(contextActions.toTypedArray(), ContextMenuClickListener(linkUrl)).show()
            return true
        }
    }
}
