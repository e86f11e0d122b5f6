/*
 * Binds AbsFile items to rows of a file list: an icon or a Glide-loaded thumbnail, a one-line
 * name, a size and a modification time. Selection state lives in the shared MySubjects singleton.
 * In mode 0 every row shows the small selector. In other modes, rows whose item is in
 * selectedFiles show the big selector instead. Tapping the small selector switches the mode to 1,
 * toggles the item and notifies observers. Row and big-selector taps go to the FileCommonClick
 * listener, together with the from value given at construction.
 */
package com.renlalia.wanyoucloud.renlalia.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.fentelin.unetworking.transport.model.bean.CommonData
import cn.fentelin.unetworking.transport.model.file.AbsFile

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.renlalia.wanyoucloud.R
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo
import com.renlalia.wanyoucloud.renlalia.util.GlideApp
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil
import com.renlalia.wanyoucloud.renlalia.util.TextUtil
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil

import java.io.File

class AdapterFileRecycle : BaseQuickAdapter<AbsFile, BaseViewHolder> {
    /**
     * Receives row and big-selector taps; while null, those taps do nothing.
     */
    private var onItemClickListener: FileCommonClick? = null
    /**
     * Read only inside convert, so rows already bound keep their old look until they are bound
     * again after setIsRoot.
     */
    private var isRoot = false
    /**
     * Pixel width for file names; -1 means not yet measured, and the first adjustText call sets it
     * to half the screen width.
     */
    private var fileNameMaxWidth = -1

    /**
     * Sent as the Authorization header on remote thumbnail requests; stays empty with the
     * one-argument constructor.
     */
    private var authorization: String = ""
    /**
     * Passed unchanged to every click callback.
     */
    private var from:Int = 0

    constructor(layoutResId: Int) : super(layoutResId, null)

    constructor(layoutResId: Int , from: Int, authorization: String) : this(layoutResId) {
        this.from = from
        this.authorization = authorization
    }

    override fun convert(holder: BaseViewHolder, item: AbsFile) {
        //摘要:
        //      Item的点击事件
        holder.itemView.setOnClickListener { v ->
            onItemClickListener?.onItemClick(holder.itemView, holder.layoutPosition, item,from)
        }
        // The collect mark shows only for collected items, and iv_nonexist is hidden whenever
        // nodePath is non-empty.
        holder.setGone(R.id.iv_collect, !item.isCollect)
            .setGone(R.id.iv_nonexist, !TextUtils.isEmpty(item.nodePath))

        // In root mode both selectors are drawn at half opacity and made unclickable; the small
        // selector's listener also returns early as a second guard.
        holder.getView<RelativeLayout>(R.id.rl_select_small).alpha = (if (isRoot) 0.5f else 1f).toFloat()
        holder.getView<RelativeLayout>(R.id.rl_select_big).alpha = (if (isRoot) 0.5f else 1f).toFloat()
        holder.getView<RelativeLayout>(R.id.rl_select_small).isClickable = !isRoot
        holder.getView<RelativeLayout>(R.id.rl_select_big).isClickable = !isRoot
        //request icon
        holder.setGone(R.id.tv_size, item.isDirectory)
        val iv = holder.getView<ImageView>(R.id.iv_thumbnail)
        when {
            item.isDirectory -> {
                // Clearing the view's Glide request first stops a load started for a recycled row
                // from replacing this icon later.
                GlideApp.with(BaseApplication.getThis()).clear(iv)
                iv.setImageResource(if (isRoot) R.drawable.icon_recycle else R.drawable.nas_style_icon_document_lenovo)
            }
            else -> {
                val type = FileUtil_lenovo.getFileExtension(item)
                when (type) {
                    // file types shown with a thumbnail
                    11, 13, 58, 59, 60, 61, 65, 66, 67, 68 -> {
                        // Local files load directly from nodePath and need no header; remote ones
                        // use the server thumbnail path.
                        if (item.isLocalFile) {
                            GlideApp.with(BaseApplication.getThis())
                                .load(item.nodePath)
                                .override(ScreenUtil.dp2px(context, 45f), ScreenUtil.dp2px(context, 45f))
                                .into(iv)
                        } else {
                            val thumbnail = item.thumbnail
                            val resIdForExtension = FileUtil_lenovo.getResIdForExtension(item)
                            if (!TextUtils.isEmpty(thumbnail)) {
                                // The URL is the base from CommonData.getServerUrlWebdavPort()
                                // followed by the thumbnail path. The extension icon serves as
                                // both placeholder and error image.
                                val glideUrl = GlideUrl(CommonData.getServerUrlWebdavPort()
                                        +thumbnail,
                                    LazyHeaders.Builder().addHeader("Authorization", authorization).build())
                                GlideApp.with(BaseApplication.getThis())
                                    .load(glideUrl)
                                    .placeholder(resIdForExtension)
                                    .error(resIdForExtension)
                                    .override(ScreenUtil.dp2px(context, 45f), ScreenUtil.dp2px(context, 45f))
                                    .into(iv)
                            } else {
                                // Even with no thumbnail, the icon goes through Glide so that it
                                // replaces any earlier request on this view.
                                GlideApp.with(BaseApplication.getThis()).load(resIdForExtension)
                                    .placeholder(resIdForExtension)
                                    .error(resIdForExtension).override(ScreenUtil.dp2px(context, 45f), ScreenUtil.dp2px(context, 45f))
                                    .into(iv)
                            }
                        }
                    }
                    else -> {
                        GlideApp.with(BaseApplication.getThis()).clear(iv)
                        iv.setImageResource(FileUtil_lenovo.getResIdForExtension(item))
                    }
                }
                // Only files get a size and a black name colour; for folders tv_size is hidden.
                holder.setText(R.id.tv_size, FileUtil_lenovo.getSizeFormat(item.fileSize))
                holder.setTextColor(R.id.tv_file_name, context.resources.getColor(R.color.black))
            }
        }
        var name = item.fileName
        // Removes one trailing separator, so "photos/" is shown as "photos".
        if (name.endsWith(File.separator))
            name = name.substring(0, name.length - 1)
        adjustText(holder.getView(R.id.tv_file_name), name, context)
        // fileTime is multiplied by 1000 before formatting; a value of 0 or less shows an empty
        // time.
        holder.setText(R.id.tv_file_time, if (item.fileTime > 0) TimeUtil.getModifyTimeFormat(item.fileTime * 1000) else "")
        holder.getView<RelativeLayout>(R.id.rl_select_small).setOnClickListener { v ->
            if (isRoot) {
                return@setOnClickListener
            }
            // Any tap on the small selector enters selection mode 1 and notifies observers before
            // the item is toggled.
            MySubjects.getInstance().modeSubject.mode = 1
            MySubjects.getInstance().modeSubject.Notify()
            MySubjects.getInstance().selectFileSubject.toggle(item)
            // The all-selected flag is true only when the selected count equals the number of
            // items in the adapter, for example 5 of 5.
            MySubjects.getInstance().selectFileSubject.isFileAllSelected = MySubjects.getInstance().selectFileSubject.selectedFiles.size == data.size
            MySubjects.getInstance().selectFileSubject.Notify()
        }
        holder.getView<RelativeLayout>(R.id.rl_select_big).setOnClickListener { v ->
            val position = holder.layoutPosition
            onItemClickListener?.onItemClick(holder.itemView, position, item, from)
        }

        // This visibility is recomputed on every bind, so a change of mode or selection shows up
        // only after the adapter refreshes the rows.
        if (MySubjects.getInstance().modeSubject.mode == 0) {
            holder.setGone(R.id.rl_select_big, true)
                .setVisible(R.id.rl_select_small, true)
        } else {
            if (MySubjects.getInstance().selectFileSubject.selectedFiles.contains(item)) {
                holder.setGone(R.id.rl_select_small, true)
                    .setVisible(R.id.rl_select_big, true)
            } else {
                holder.setGone(R.id.rl_select_big, true)
                    .setVisible(R.id.rl_select_small, true)
            }
        }
    }

    fun setIsRoot(isRoot: Boolean) {
        this.isRoot = isRoot
    }

    fun setOnItemClickListener(mOnItemClickListener: FileCommonClick?) {
        onItemClickListener = mOnItemClickListener
    }

    /**
     * Shortens the name to a single line that fits fileNameMaxWidth, measured with the TextView's
     * own paint.
     */
    private fun adjustText(tv: TextView, name: String, mContext: Context) {
        var fileName = name
        if (fileNameMaxWidth < 0) {
            fileNameMaxWidth = ScreenUtil.getScreenWidth(mContext) / 2
        }
        val paint = tv.paint
        fileName = TextUtil.getAdjustedMultiLineText(paint, fileName, fileNameMaxWidth, 1)
        tv.text = fileName
    }
}
