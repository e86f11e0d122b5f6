/*
 * Shows a list of files as recycler rows, each with a thumbnail, a name fitted to one line, a
 * size, a modification time and badges for collected and missing files. Selection state is not
 * kept here. Taps on the small selector switch the shared mode subject to edit mode and toggle the
 * file in the shared selection subject. Every bind reads those subjects back to choose between the
 * small and the big selector. An optional FileCommonClick receives row and selector taps, and the
 * constructor's from value is passed on only for selector taps.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

import java.io.File;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.MyTVHolder> {
	/**
	 * The caller's list is held by reference; a null list gives zero rows.
	 */
	private List<AbsFile> files;
	private final LayoutInflater mLayoutInflater;
	private final Context mContext;
	private FileCommonClick OnItemClickListener_r;

	private int from = 0;
	private String authorization;
	/**
	 * Name width limit in pixels, cached after first use; -1 means it has not been computed yet.
	 */
	private int fileNameMaxWidth = -1;

	public SearchResultAdapter(Context context, List<AbsFile> files, int from, String authorization) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		this.files = files;
		this.from = from;
		this.authorization = authorization;
	}

	/**
	 * Item 被创建
	 * @param parent   parent
	 * @param viewType viewType
	 * @return viewHolder
	 */
	@Override
	public MyTVHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new MyTVHolder(mLayoutInflater.inflate(R.layout.item_collection_lenovo, parent, false));
	}

	/**
	 * Item的数据进行绑定
	 * @param holder holder
	 * @param pos    pos
	 */
	@Override
	public void onBindViewHolder(@NonNull final MyTVHolder holder, @SuppressLint("RecyclerView") final int pos) {
		final AbsFile absFile = files.get(pos);
		//是否是收藏
		if (absFile.isCollect()) {
			holder.iv_collect.setVisibility(View.VISIBLE);
		} else {
			holder.iv_collect.setVisibility(View.GONE);
		}
		//是否是存在
		if (TextUtils.isEmpty(absFile.getNodePath())) {//不存在
			holder.iv_nonexist.setVisibility(View.VISIBLE);
		} else {
			holder.iv_nonexist.setVisibility(View.GONE);
		}


		// A recycled holder may still have a Glide request from the file it showed before;
		// clearing it first keeps that older load from landing on this row.
		GlideApp.with(BaseApplication.getThis()).clear(holder.iv_thumbnail);
		holder.iv_thumbnail.setTag(null);
		if (absFile.isDirectory()) { //文件夹
			holder.mTvSize.setVisibility(View.GONE);
			holder.iv_thumbnail.setAlpha(1.0f);
			holder.iv_thumbnail.setImageResource(R.drawable.nas_style_icon_document_lenovo);
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		else { //文件
			int resId = FileUtil_lenovo.getFileExtension(absFile);
			// Only the extension codes listed here get a loaded thumbnail; any other code shows
			// the fixed icon from getResIdForExtension.
			if(resId==11||resId==59||resId==58||resId==60||resId==61||resId==61||resId==13||resId==65||resId==66||resId==67||resId==68) {
				if(absFile.isLocalFile()){
					GlideApp.with(BaseApplication.getThis()).load(absFile.getNodePath())
							.override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
							.into(holder.iv_thumbnail);
				}else {
					String url = absFile.getThumbnail();
					int resdId = FileUtil_lenovo.getResIdForExtension(absFile);

					if(!TextUtils.isEmpty(url)){
						// The thumbnail path is appended to the server's WebDAV base URL, and the
						// authorization value is sent as a request header.
						GlideUrl glideUrl = new GlideUrl(CommonData.getServerUrlWebdavPort() + url,
								new LazyHeaders.Builder()
										.addHeader("Authorization", authorization)
										.build());
						GlideApp.with(BaseApplication.getThis())
								.load(glideUrl)
								.placeholder(resdId)
								.override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
								.into(holder.iv_thumbnail);
					}else { //没有缩略图时显示本地图标
						// Without a thumbnail path, the type icon itself is loaded through Glide,
						// so it also serves as the placeholder and the error image.
						GlideApp.with(BaseApplication.getThis())
								.load(resdId)
								.placeholder(resdId)
								.error(resdId)
								.override(ScreenUtil.dp2px(mContext,45),ScreenUtil.dp2px(mContext,45))
								.into(holder.iv_thumbnail);
					}
				}
			}else {
				holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));
			}



			holder.mTvSize.setVisibility(View.VISIBLE);
			holder.mTvSize.setText(FileUtil_lenovo.getSizeFormat(absFile.getFileSize()));
			holder.tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}

		//文件名称
		String fileName = absFile.getFileName();
		// A null name is shown as the literal text "null", which keeps the string calls below from
		// throwing.
		if (fileName == null) fileName = "null";
		String showName = fileName;
		// A trailing separator is dropped, so "docs/" is shown as "docs".
		if (fileName.endsWith(File.separator)){
			showName = fileName.substring(0, fileName.length() - 1);
		}
		adjustText(holder.tv_name, showName);
		//文件时间
		long time = absFile.getFileTime();
		// Zero means no known time and leaves the field empty; other values are multiplied by 1000
		// before formatting.
		if (time == 0) {
			holder.tv_time.setText("");
		} else {
			holder.tv_time.setText(TimeUtil.getModifyTimeFormat(absFile.getFileTime() * 1000));
		}


		// pos and absFile are captured at bind time, so the listener acts on whatever this row
		// showed when it was last bound.
		holder.rl_select_small.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OnItemClickListener_r != null) {
					//点击事件
					OnItemClickListener_r.onSelectClick(holder.itemView, pos, absFile,from);
				}
				//开始编辑
				MySubjects.getInstance().getModeSubject().setMode(1);
				// Mode 1 is set before the toggle; after the toggle, the all-selected flag is true
				// only when the selected count equals the list size, for example 3 of 3.
				MySubjects.getInstance().getModeSubject().Notify();
				//设置选择
				MySubjects.getInstance().getSelectFileSubject().toggle(absFile);
				//判断全选
				MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == files.size());
				//刷新视图
				MySubjects.getInstance().getSelectFileSubject().Notify();
			}
		});

		// Row taps pass 0 as the last argument, not the from value.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (OnItemClickListener_r != null) {
					//点击事件
					OnItemClickListener_r.onItemClick(v, pos, absFile, 0);
				}
			}
		});




		//检查状态 判断视图显示
		if (MySubjects.getInstance().getModeSubject().getMode() != 0) {
			//是否选中
			if(MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().contains(files.get(pos))) {
				// In edit mode, a selected file swaps the small selector for the big one;
				// membership is tested with contains, so it depends on AbsFile equality.
				holder.rl_select_big.setVisibility(View.VISIBLE);
				holder.rl_select_small.setVisibility(View.GONE);
			}
			else {
				holder.rl_select_big.setVisibility(View.GONE);
				holder.rl_select_small.setVisibility(View.VISIBLE);
			}
		}else {
			// Outside edit mode, every row shows only the small selector.
			holder.rl_select_big.setVisibility(View.GONE);
			holder.rl_select_small.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * 返回条数
	 * @return 条数
	 */
	@Override
	public int getItemCount() {
		return files==null?0:files.size();
	}


	public void setOnItemClickListener(FileCommonClick listener) {
		this.OnItemClickListener_r = listener;
	}



	/**
	 * 调整文件名的显示文字
	 */
	private void adjustText(TextView tv, String fullTxt) {
		// Half the screen width, computed once; a 1080 px screen gives 540 px, and the name is
		// then cut to fit one line at that width using the view's own paint.
		if (fileNameMaxWidth < 0) {
			int screenWidth = ScreenUtil.getScreenWidth(mContext);
			fileNameMaxWidth = screenWidth / 2;
		}
		String txt = TextUtil.getAdjustedMultiLineText(tv.getPaint(), fullTxt, fileNameMaxWidth, 1);
		tv.setText(txt);
	}


	/**
	 * Looks up the row's child views once per inflation so that binds do not search the layout
	 * again.
	 */
	class MyTVHolder extends RecyclerView.ViewHolder {
		ImageView iv_thumbnail;
		TextView tv_name;
		TextView tv_time;
		RelativeLayout rl_select_small;
		RelativeLayout rl_select_big;
		ImageView iv_collect;
		TextView mTvSize;
		ImageView iv_nonexist; //不存在

		public MyTVHolder(View itemView) {
			super(itemView);

			iv_thumbnail =  itemView.findViewById(R.id.iv_thumbnail);
			tv_name =  itemView.findViewById(R.id.tv_file_name);
			tv_time =  itemView.findViewById(R.id.tv_file_time);

			rl_select_small =  itemView.findViewById(R.id.rl_select_small);
			rl_select_big =  itemView.findViewById(R.id.rl_select_big);

			iv_collect = itemView.findViewById(R.id.iv_collect);
			mTvSize = itemView.findViewById(R.id.tv_size);

			iv_nonexist = itemView.findViewById(R.id.iv_nonexist);
		}
	}
}
