/*
 * Fills the format-choice view for one video. bind writes the title, details, network tips and
 * optional alert into text views. It then hands the video to the format adapter, loads local
 * albums into that adapter and fetches any missing format sizes in the background. Each size
 * result is written into the matching Format, after which the adapter is refreshed. pendingLoad
 * holds one size request at a time: a new bind cancels the previous one, and onStop cancels it on
 * the ON_STOP lifecycle event.
 */
package com.alvatix.premium.dialog.choose_format

import android.annotation.SuppressLint
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.OnLifecycleEvent
import android.content.Context
import android.support.v4.util.Pair
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.mobiu.downloader.R
import com.alvatix.extractor.pluginlib.models.Format
import com.alvatix.extractor.pluginlib.models.VideoInfo
import com.alvatix.premium.app.PhoenixApplication
import com.alvatix.premium.model.LocalVideoAlbumInfo
import com.wandoujia.base.utils.NetworkUtil
import com.wandoujia.base.utils.TextUtil
import com.wandoujia.base.utils.UrlUtil

import app.download.DensityUtil
import app.download.BackgroundTask
import app.download.FormatAdapter
import app.download.FormatSizeLoader
import app.download.FormatStrategy
import app.download.LocalVideoAlbumManager

class ChooseFormatListViewHolder(private val contentView: View, private val formatListener: FormatAdapter.Listener, private val abTestHelper: ChooseFormatABTestHelper) : LifecycleObserver {
  val recyclerView: RecyclerView
  val headerView: View
  val formatAdapter: FormatAdapter
  private var pendingLoad: FormatSizeLoader.Request? = null

  init {
    // The !! makes construction fail at once if the layout lacks either view.
    recyclerView = contentView.findViewById<RecyclerView>(R.id.format_recylerview)!!
    headerView = contentView.findViewById<View>(R.id.choose_format_header)!!
    formatAdapter = FormatStrategy.initFormatAdapter(recyclerView, formatListener)
  }

  fun updateVisibility(videoInfo: VideoInfo?) {
    val visib = if (videoInfo != null) View.VISIBLE else View.GONE
    // Example: a null video hides both views; a non-null video shows the list, and shows the
    // header only when isHeaderHidden() returns false.
    headerView.visibility = if (!abTestHelper.isHeaderHidden()) visib else View.GONE
    recyclerView.visibility = visib
  }

  @SuppressLint("StringFormatInvalid")
  fun bind(context: Context, videoInfo: VideoInfo) {
    bindInfo(context, videoInfo, contentView.findViewById<View>(R.id.video_title) as TextView, contentView.findViewById<View>(R.id.video_detail) as TextView, contentView.findViewById<View>(R.id.video_indicator) as TextView, contentView.findViewById<View>(R.id.info) as TextView, contentView.findViewById<View>(R.id.video_alert) as TextView)
    formatAdapter.setVideoInfo(videoInfo)
    // The adapter gets album data only when the manager calls onLoaded, paired with the same
    // videoInfo; the list passed in may be null.
    LocalVideoAlbumManager.getInstance().loadAlbums(object : LocalVideoAlbumManager.LoadCallback<List<LocalVideoAlbumInfo>>() {
      override fun onLoaded(albumInfoList: List<LocalVideoAlbumInfo>?) {
        formatAdapter.setData(videoInfo, albumInfoList)
      }
    })
    loadFormatSizes(videoInfo)
  }

  // Requests the sizes of all formats whose size is not known yet.
  private fun loadFormatSizes(videoInfo: VideoInfo) {
    // Cancelling first keeps size results for a previously bound video from being applied after a
    // rebind.
    if (pendingLoad != null) {
      pendingLoad!!.cancel()
    }

    val urls = ArrayList<String>()
    for (format in videoInfo.getFormats()) {
      // A size of zero or less counts as unknown; formats sized 0, -1 and 5000 yield two URLs.
      if (format.getSize() <= 0L) {
        urls.add(format.getDownloadUrl())
      }
    }
    if (urls.size <= 0) {
      return
    }
    // Each result is a URL and size pair; the !! calls fail if either part is null.
    pendingLoad = FormatSizeLoader.Request(urls, object : BackgroundTask.Callback<Pair<String, Long>> {
      override fun onResult(pair: Pair<String, Long>) {
        updateFormatSize(videoInfo, pair.first!!, pair.second!!)
      }
    })
    val app: PhoenixApplication = PhoenixApplication.getInstance()
    app.getTaskScheduler().execute(pendingLoad)
  }

  private fun updateFormatSize(videoInfo: VideoInfo, url: String, size: Long) {
    var target: Format? = null
    // Only the first format with a matching URL is checked, and its size is set only while still
    // unknown. A repeated result for that URL therefore keeps the first size and skips the
    // refresh.
    for (format in videoInfo.getFormats()) {
      if (TextUtils.equals(format.getDownloadUrl(), url)) {
        if (format.getSize() <= 0L) {
          format.setSize(size)
          target = format
        }
        break
      }
    }
    if (target == null) {
      return
    }

    // The whole adapter is refreshed, not just the changed row.
    formatAdapter.refresh()

  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  fun onStop() {
    if (pendingLoad != null) {
      pendingLoad!!.cancel()
    }
  }

  companion object {
    /**
     * These pixel sizes are computed once from the application context, when the companion is
     * first used.
     */
    private val THUMB_SIZE_LARGE = DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 100f)
    private val THUMB_SIZE_SMALL = DensityUtil.dpToPx(PhoenixApplication.getAppContext(), 64f)

    fun bindInfo(context: Context, videoInfo: VideoInfo, videoTitle: TextView, videoDetail: TextView, videoIndicator: TextView, videoDetailInfo: TextView, alertView: TextView) {
      val info: String
      if (videoInfo.getDuration() > 0L) {
        // The duration is multiplied by 1000 before being formatted as milliseconds, so 90 becomes
        // 90000 ms, followed by " | " and the source taken from the URL.
        info = TextUtil.formatTimeMillis(videoInfo.getDuration() * 1000) + " | " + UrlUtil.getSourceFromUrl(videoInfo.getUrl())
      } else {
        info = UrlUtil.getSourceFromUrl(videoInfo.getUrl())
      }

      val networkType = NetworkUtil.getNetworkCategoryName(context)
      // The string resource is filled in with the network category name through String.format.
      val networkTypeTips = java.lang.String.format(context.getString(R.string.network_type), networkType)
      videoTitle.text = videoInfo.getTitle()
      videoDetail.text = info
      videoIndicator.text = context.getString(R.string.download_as)
      videoDetailInfo.text = networkTypeTips
      // The alert view is shown with the message; with no message it is cleared and hidden.
      if (!TextUtils.isEmpty(videoInfo.getAlertMessage())) {
        alertView.text = videoInfo.getAlertMessage()
        alertView.visibility = View.VISIBLE
      } else {
        alertView.text = null
        alertView.visibility = View.GONE
      }

    }
  }
}
