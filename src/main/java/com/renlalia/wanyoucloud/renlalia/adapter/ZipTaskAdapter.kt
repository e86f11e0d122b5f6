/*
 * Binds archive task entries to rows, showing an icon chosen by type, a progress bar and status
 * text. Status 0 shows idle and 1 shows complete. Statuses 2 and 3 put the progress value into the
 * compress and decompress strings, and -1 shows failed. Any other status sets no text.
 */
package com.renlalia.wanyoucloud.renlalia.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renlalia.wanyoucloud.R
import com.renlalia.wanyoucloud.renlalia.bean.ZipTaskBean
import com.renlalia.wanyoucloud.widgets.controls.Progressload

class ZipTaskAdapter(layoutResId: Int) : BaseQuickAdapter<ZipTaskBean.ListBean, BaseViewHolder>(layoutResId, null) {

    override fun convert(baseViewHolder: BaseViewHolder, bean: ZipTaskBean.ListBean) {
        // A type of 1 shows the folder icon; every other type shows the zip icon.
        baseViewHolder.setImageResource(R.id.iv_icon, if (bean.type ==1) R.drawable.icon_foler02 else R.drawable.ufile_zip_icon)
        val progressload = baseViewHolder.getView<Progressload>(R.id.progress_task)
        // A negative progress is shown as 0, for example -5 becomes 0.
        val value:Int = if (bean.progress > 0) bean.progress else 0
        progressload.progress = value
        baseViewHolder.setText(R.id.tv_file_name, bean.name)
        if (bean.status == 0 ) {
            baseViewHolder.setText(R.id.tv_progress, context.getString(R.string.task_state_idle))
        } else if (bean.status == 1) {
            baseViewHolder.setText(R.id.tv_progress, context.getString(R.string.complete))
        } else if (bean.status == 2) {
            var format = context.getString(R.string.compressed)
            // The string resource gets two arguments: the progress value and a literal "%". With a
            // value of 40 the text therefore holds both 40 and "%".
            val formatString = String.format(format, value, "%")
            baseViewHolder.setText(R.id.tv_progress, formatString)
        } else if (bean.status == 3) {
            var format = context.getString(R.string.decompression)
            val formatString = String.format(format, value, "%")
            baseViewHolder.setText(R.id.tv_progress, formatString)
        } else if (bean.status == -1) {
            baseViewHolder.setText(R.id.tv_progress, context.getString(R.string.failed))
        }
    }
}
