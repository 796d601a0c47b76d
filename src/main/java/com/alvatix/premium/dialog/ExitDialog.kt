/*
 * A confirmation dialog with a leave button and a stay button. The leave button reports a click
 * event, closes a SwipeBackActivity host by scrolling it away, sends 1102 on RxBus and dismisses
 * the dialog. The stay button only dismisses. ButterKnife binds the view and click handlers in
 * onCreateView and they are unbound in onDestroyView, so they exist only between those calls. Each
 * resume reports a screen view.
 */
package com.alvatix.premium.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import butterknife.Unbinder

import com.mobiu.downloader.R
import com.alvatix.mixed_list.dialog.BaseDialogFragment
import com.alvatix.premium.log.ReportPropertyBuilder
import com.wandoujia.base.utils.RxBus

import me.imid.swipebacklayout.lib.app.SwipeBackActivity

import app.download.AnalyticsManager
import app.download.ReportProperty

class ExitDialog : BaseDialogFragment() {

  private var unbinder: Unbinder? = null

  override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
    super.onCreateView(inflater, group, bundle)
    val view = inflater.inflate(R.layout.dialog_exit, group, false)
    unbinder = ButterKnife.bind(this, view)
    return view
  }

  @BindView(R.id.us)
  lateinit var mBtnBackToThirdPartApp: TextView

  @OnClick(R.id.us)
  fun onLeaveBtnClick(view: View) {
    val property: ReportProperty = ReportPropertyBuilder()
    property.setEventName("Click").setAction("download_reco_exit_button")
    AnalyticsManager.getInstance().report(property)
    // With a host of any other type nothing is closed and no bus event is sent, but the dialog is
    // still dismissed.
    if (activity is SwipeBackActivity) {
      (activity as SwipeBackActivity).scrollToFinishActivity()
      RxBus.getInstance().send(1102)
    }
    dismiss()
  }

  @OnClick(R.id.ur)
  fun onStayBtnClick(view: View) {
    dismiss()
  }

  override fun onResume() {
    super.onResume()
    AnalyticsManager.getInstance().reportScreen("/download/recommended/exit_dialog", null)
  }

  override fun onDestroyView() {
    // Unbinding before super.onDestroyView releases the bound TextView while the view is being
    // torn down; the null reset keeps a second destroy from unbinding twice.
    unbinder?.unbind()
    unbinder = null
    super.onDestroyView()
  }
}
