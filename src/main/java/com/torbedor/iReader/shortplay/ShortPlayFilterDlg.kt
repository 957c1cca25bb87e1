/*
 * Shows a bottom-sheet dialog for picking one short-play label from a three-column grid and
 * reports the choice to the caller. A local selectPos, seeded from initSelectPos, is shared by the
 * listeners: item taps update it, reset sets it to -1, and only confirm hands it to
 * onConfirmClick. Close, an outside tap or the back key dismiss without calling back, so
 * unconfirmed changes are dropped. Label actions and each appearance of the dialog are sent to
 * AdStatistics as analytics events.
 */
package com.torbedor.iReader.shortplay

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dj.model.DjLocalChannelItem
import com.dj.sevenRead.R
import com.torbedor.iReader.adThird.AdStatistics
import com.torbedor.iReader.shortplay.adapter.FilteDlgListAdapter
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialogBuilder
import org.json.JSONObject

object ShortPlayFilterDlg {

    // 未选中时重置按钮半透明
    private fun TextView.applyResetAlpha(selectPos: Int) {
        // -1 means no label is selected and dims the button. Any other value shows it fully
        // opaque.
        alpha = if (selectPos != -1) 1.0f else 0.35f
    }

    /**
     * A null item sends an empty label name and id. content carries the text of the button that
     * was clicked.
     */
    private fun trackLabelClick(item: DjLocalChannelItem?, content: String) {
        val json = JSONObject()
        json.put("window_name", "短剧标签筛选弹窗")
        json.put("content", content)
        json.put("label_name", item?.name ?: "")
        json.put("bar_tab", "书城")
        json.put("label_id", item?.id ?: "")
        AdStatistics.track("click_window", json)
    }

    private fun trackPopWindow() {
        val json = JSONObject()
        json.put("window_name", "短剧标签筛选弹窗")
        json.put("bar_tab", "书城")
        AdStatistics.track("pop_window", json)
    }

    fun showFilterDialog(
        activity: Activity?,
        list: MutableList<DjLocalChannelItem>?,
        onConfirmClick: ((Int) -> Unit)?,
        initSelectPos: Int
    ) {
        // A null activity shows nothing and tracks no event.
        activity?.let { activity ->

            var selectPos = initSelectPos

            // 初始化对话框
            val builder: ZYDialogBuilder = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true)
                .setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT) // 设置宽高
                .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)

            // 获取布局 View
            val view =
                activity.layoutInflater.inflate(R.layout.layout_dlg_short_play_filter, null)
            builder.setContent(view) // 设置对话框内容 View
            val dialog = builder.create()
            dialog.setCanceledOnTouchOutside(true) // 外部点击是否取消
            dialog.setCancelable(true) // 返回键是否取消

            // RecyclerView
            val recyclerView = view.findViewById<RecyclerView>(R.id.filter_list)
            recyclerView.layoutManager = GridLayoutManager(activity, 3)
            val adapter = FilteDlgListAdapter().apply {
                setData(list)
                setSelectPos(selectPos)
            }
            recyclerView.adapter = adapter

            // 按钮
            val confirm = view.findViewById<View>(R.id.confirm)
            val close = view.findViewById<View>(R.id.close)
            val reset = view.findViewById<TextView>(R.id.reset)
            reset.applyResetAlpha(selectPos)  // 用提取的函数设置透明度


            // The position reported by the adapter only becomes the pending choice; nothing
            // reaches the caller until confirm.
            adapter.setOnItemSelectListener { pos ->
                selectPos = pos
                reset.applyResetAlpha(selectPos)  // 用提取的函数设置透明度
            }
            confirm.setOnClickListener {

                // With no selection (-1) the event carries an empty label, and the callback
                // receives -1.
                trackLabelClick(if (selectPos >= 0) list?.get(selectPos) else null,"确定")

                onConfirmClick?.invoke(selectPos)

                reset.applyResetAlpha(selectPos)  // 用提取的函数设置透明度

                dialog.dismiss()
            }

            close.setOnClickListener {
                dialog.dismiss()
            }

            reset.setOnClickListener {
                // Tracks the label as it was before the reset clears it.
                trackLabelClick(if (selectPos >= 0) list?.get(selectPos) else null, "重置")
                selectPos = -1
                adapter.setSelectPos(-1)
                reset.applyResetAlpha(selectPos)  // 用提取的函数设置透明度
                // Rebinds every cell so the grid stops showing the old selection.
                adapter.notifyDataSetChanged()
            }

            dialog.show()
            // Sent after show(), once for each opening.
            trackPopWindow()
        }
    }

}
