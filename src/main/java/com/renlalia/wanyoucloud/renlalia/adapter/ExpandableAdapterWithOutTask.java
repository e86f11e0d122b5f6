/*
 * Shows move/copy tasks of direction 3 as an expandable list with up to two groups: running tasks
 * first, then finished ones. getGroupCount rebuilds mGroupTypes from the current sizes of
 * TaskUtil's running and finished lists, and the group, child and count methods all index into it.
 * Click handlers change those shared lists and TaskDBHelper records, then call
 * notifyDataSetChanged. That call re-sorts the tasks before redrawing, so child positions match
 * the sorted lists.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowConfirmPrompt;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.widgets.controls.Progressload;

import java.util.List;

/**
 * Two marker values in mGroupTypes select the running or completed view builders. Each builder
 * reuses a recycled row only when its tag holds the matching holder type.
 */
public class ExpandableAdapterWithOutTask extends ExpandableAdapterAbsTask {
	private static final String TAG = "ExpandableAdapterUpload";
	private String formatUploading;
	private String formatUploaded;
	private Context mContext;
	/**
	 * Starts at -1 so adjustText computes half the screen width once, on first use.
	 */
	private int fileNameMaxWidth = -1;

	/**
	 * Both strings are format patterns that String.format fills with a task count in the group
	 * headers.
	 */
	public ExpandableAdapterWithOutTask(Context context) {
		super(context);
		mContext = context;
		formatUploading = context.getString(R.string.task_without_loading);
		formatUploaded = context.getString(R.string.task_without_end);
	}

	/**
	 * Running-group header: the title shows the running-task count, "clear all" asks for
	 * confirmation, and the header button toggles pause for all tasks. The context must be an
	 * Activity, because the popup anchors on its window's decor view.
	 */
	@Override
	protected View refreshGroupViewRunning(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolderGroupRunning holder;
		if (null == convertView || !(convertView.getTag() instanceof ViewHolderGroupRunning)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_task_withouting, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvClear = (TextView) convertView.findViewById(R.id.tv_clear);
			TextView tvToggleAllTasks = (TextView) convertView.findViewById(R.id.tv_resume_all);
			holder = new ViewHolderGroupRunning();
			holder.tv_title = tvTitle;
			holder.tv_clear = tvClear;
			holder.header = tvToggleAllTasks;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroupRunning) convertView.getTag();
		}
		holder.tv_title.setText(String.format(formatUploading, TaskUtil.getInstance().getRunningTaskList(3).size()));
		holder.tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With nothing running, the click does nothing and no popup is shown.
				if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() == 0) return;
				PopWindowConfirmPrompt.Builder builder = new PopWindowConfirmPrompt.Builder(context, ((Activity)context).getWindow().getDecorView());
				builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				builder.setFocusable(true);
				PopWindowConfirmPrompt popWindow_deleteOne = new PopWindowConfirmPrompt(builder);
				popWindow_deleteOne.setTitle(context.getString(R.string.alert_window_tips));
				popWindow_deleteOne.setMessage(R.string.popup_delete_all_running_upload);
				popWindow_deleteOne.setCallback(new PopWindowConfirmPrompt.ConfirmCallback() {
					@Override
					public void onConfirm() {
						// Each task is paused and its database record deleted first. The list
						// itself is cleared after the loop, because removing items inside a
						// for-each would throw ConcurrentModificationException.
						for(MyAbsTask absTask : TaskUtil.getInstance().getRunningTaskList(3)) {
							absTask.pause();
							TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(absTask);
						}
						TaskUtil.getInstance().getRunningTaskList(getDirection()).clear();
						notifyDataSetChanged();
					}
				});
				popWindow_deleteOne.show();
			}
		});
		// The label follows TaskUtil's paused flag for direction 3, and a new toggleTaskListener
		// is attached on every bind.
		refreshHeaderState(holder.header, TaskUtil.getInstance().isPaused(3));
		holder.header.setOnClickListener(new toggleTaskListener());
		return convertView;
	}

	/**
	 * Completed-group header: the title shows the finished count, and "clear" removes every
	 * finished task after confirmation.
	 */
	@Override
	protected View refreshGroupViewCompleted(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ViewHolderGroupCompleted holder;
		if (null == convertView || !(convertView.getTag() instanceof ViewHolderGroupCompleted)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.group_task_uploaded, null);
			TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			TextView tvClear = (TextView) convertView.findViewById(R.id.tv_clear);

			holder = new ViewHolderGroupCompleted();
			holder.tv_title = tvTitle;
			holder.tv_clear = tvClear;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolderGroupCompleted) convertView.getTag();
		}
		holder.tv_title.setText(String.format(formatUploaded, TaskUtil.getInstance().getFinishedTaskList(getDirection()).size()));
		holder.tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If the list is already empty, the adapter still refreshes, so getGroupCount
				// drops the completed group instead of leaving a stale header.
				if (TaskUtil.getInstance().getFinishedTaskList(getDirection()).size() == 0) {
					notifyDataSetChanged();
					return;
				}

				PopWindowCommon.Builder builder = new PopWindowCommon.Builder(context, ((Activity) context).getWindow().getDecorView());
				builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
				builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				builder.setFocusable(true);
				PopWindowCommon popWindow_deleteOne = new PopWindowCommon(builder);
				popWindow_deleteOne.setTitle(context.getString(R.string.alert_window_tips));
				popWindow_deleteOne.setMessage(R.string.popup_delete_all_completed_download);
				popWindow_deleteOne.setCallback(new PopWindowCommon.ConfirmCallback() {
					@Override
					public void onConfirm() {
						// Database records are deleted first, then the shared in-memory list is
						// emptied. The upload task subject is then notified so its observers see
						// the change.
						List<MyAbsTask> list = TaskUtil.getInstance().getFinishedTaskList(getDirection());
						for (MyAbsTask t : list) {
							TaskDBHelper.getInstance(null).deleteTask(t);
						}
						list.clear();
						MySubjects.getInstance().getUploadTaskSubject().Notify();
						notifyDataSetChanged();
					}
					@Override
					public void onCancle() {
					}
				});
				popWindow_deleteOne.show();
			}
		});

		return convertView;
	}

	/**
	 * Binds one running task: its icon, name, speed, state, size, a progress bar and a status line
	 * that is either a failure message or an action label with a percentage.
	 */
	@Override
	protected View refreshChildViewRunning(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ViewHolderRunning holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolderRunning) {
			holder = (ViewHolderRunning) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_without_running, parent, false);

			final ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
			TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
			TextView mTvState = (TextView) convertView.findViewById(R.id.tv_task_state);
			Progressload pb_progress = (Progressload) convertView.findViewById(R.id.progress_task);
			TextView mTvProgress = (TextView) convertView.findViewById(R.id.tv_progress);

			holder = new ViewHolderRunning();
			holder.iv_thumbnail = iv_thumbnail;
			holder.tv_fileName = tv_fileName;
			holder.tv_size = tv_size;
			holder.tv_speed = tv_speed;
			holder.pb_progress = pb_progress;
			holder.mTvState = mTvState;
			holder.mTvProgress = mTvProgress;

			convertView.setTag(holder);
		}
		// The list can be shorter than the row being bound. In that case the recycled view is
		// returned unchanged, rather than calling get out of range.
		if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() <= childPosition) return convertView;
		final MyAbsTask absTask = TaskUtil.getInstance().getRunningTaskList(getDirection()).get(childPosition);
		holder.task = absTask;
		holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absTask.getFileName(), absTask.isDir()));
		holder.tv_fileName.setText(absTask.getFileName());
		showTaskSpeed(holder.tv_speed, absTask);
		// The state view is given the speed view as well, so showTaskState can act on both.
		showTaskState(holder.mTvState, holder.tv_speed, absTask);
		holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(absTask.getFileSize()));
		int progress = absTask.getProgress();
		holder.pb_progress.setProgress(progress);
		// 199: task failed
		if (absTask.getStatus() == 199) {
			holder.mTvProgress.setTextColor(mContext.getResources().getColor(R.color.edit_text_txt_warning));
			holder.mTvProgress.setText("1".equals(absTask.getAction()) ? context.getString(R.string.move_failed) : context.getString(R.string.copy_failed));
		// 109: permission denied
		}else if (absTask.getStatus() == 109) {
			holder.mTvProgress.setTextColor(mContext.getResources().getColor(R.color.edit_text_txt_warning));
			holder.mTvProgress.setText(context.getString(R.string.permission_denied));
		}else {
			holder.mTvProgress.setTextColor(mContext.getResources().getColor(R.color.text_color_333333));
			// Action "1" picks the move label, and any other action picks the copy label. For
			// example, a move at 40 gives the move_to text followed by "40%".
			holder.mTvProgress.setText((("1".equals(absTask.getAction()) ? context.getString(R.string.move_to) : context.getString(R.string.copy)) + progress) + "%");
		}
		holder.pb_progress.setProgress(progress);
		return convertView;
	}

	/**
	 * Binds one finished task: its icon, name, finish time, a shortened destination path and a
	 * selection toggle backed by the shared select subject.
	 */
	@Override
	protected View refreshChildViewCompleted(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		final ViewHolderCompleted holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolderCompleted) {
			holder = (ViewHolderCompleted) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_without_completed, parent, false);

			ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			Button delete = (Button) convertView.findViewById(R.id.delete);
			TextView mTvTime = (TextView) convertView.findViewById(R.id.tv_time);
			TextView mTvDowloadPath = (TextView) convertView.findViewById(R.id.tv_path);
			RelativeLayout rl_unselect = (RelativeLayout) convertView.findViewById(R.id.rl_unselect);
			RelativeLayout rl_select = (RelativeLayout) convertView.findViewById(R.id.rl_select);

			holder = new ViewHolderCompleted();
			holder.iv_thumbnail = iv_thumbnail;
			holder.tv_fileName = tv_fileName;
			holder.delete = delete;
			holder.tv_time = mTvTime;
			holder.mTvDowloadPath = mTvDowloadPath;
			holder.mRlUnSelect = rl_unselect;
			holder.mRlSelect = rl_select;

			convertView.setTag(holder);
		}
		if (TaskUtil.getInstance().getFinishedTaskList(3).size() <= childPosition) return convertView;
		final MyAbsTask absTask = TaskUtil.getInstance().getFinishedTaskList(3).get(childPosition);
		holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(absTask.getFileName(), absTask.isDir()));
		holder.tv_fileName.setText(absTask.getFileName());
		holder.tv_time.setText(TimeUtil.getModifyTimeFormat(absTask.getFinishedTime()));
		String desFolderName = absTask.getDesFolder().nodePath();
		// Paths with more than two segments keep only the first and last. For example, "/a/b"
		// splits into ["", "a", "b"] and becomes "/.../b", while "a/b" stays whole. A move or copy
		// label and a full-width colon go in front.
		String[] split = desFolderName.split("/");
		String nodesName = split.length > 2 ?
				(("1".equals(absTask.getAction()) ? context.getString(R.string.bottom_move) : context.getString(R.string.copy_to_1)) + "：") + split[0]+"/.../"+split[split.length-1]:
				(("1".equals(absTask.getAction()) ? context.getString(R.string.bottom_move) : context.getString(R.string.copy_to_1)) + "：") + desFolderName;
		adjustText(holder.mTvDowloadPath, nodesName);
		// Selection lives in the shared subject, not the holder, so recycled rows show the correct
		// state after any refresh.
		boolean selected = MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().contains(absTask);
		if (selected) {
			holder.mRlUnSelect.setVisibility(View.GONE);
			holder.mRlSelect.setVisibility(View.VISIBLE);
		} else {
			holder.mRlUnSelect.setVisibility(View.VISIBLE);
			holder.mRlSelect.setVisibility(View.GONE);
		}
		// Both the selected and unselected layouts toggle the same task, notify the subject's
		// observers and redraw so the two layouts swap visibility.
		holder.mRlUnSelect.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				MySubjects.getInstance().getSelectAbsTaskSubject().toggle(absTask);
				MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
				notifyDataSetChanged();
			}
		});
		holder.mRlSelect.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				MySubjects.getInstance().getSelectAbsTaskSubject().toggle(absTask);
				MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
				notifyDataSetChanged();
			}
		});
		// Removes only this task, from the finished list and from the database. If it was the last
		// one, the refresh also hides the completed group.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskUtil.getInstance().getFinishedTaskList(getDirection()).remove(absTask);
				TaskDBHelper.getInstance(null).deleteTask(absTask);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/**
	 * Every list lookup in this adapter uses this value. The literal 3 used elsewhere is the same
	 * value.
	 */
	@Override
	protected int getDirection() {
		return 3;
	}

	@Override
	protected void refreshHeaderState(TextView header, boolean paused) {
		if (paused) {
			header.setText(R.string.task_resume_uploading_all);
		} else {
			header.setText(R.string.task_pause_uploading_all);
		}
	}

	/**
	 * Sorting first keeps childPosition lookups aligned with the order the rows are drawn in.
	 */
	@Override
	public void notifyDataSetChanged() {
		TaskUtil.getInstance().sortTasks(getDirection());
		super.notifyDataSetChanged();
	}

	/**
	 * Rebuilds mGroupTypes on each call, and the other group methods read it, so they rely on this
	 * having run first. For example, with no running tasks and two finished ones, this gives [2],
	 * and group 0 is the completed group.
	 */
	@Override
	public int getGroupCount() {
		mGroupTypes.clear();
		// 1: running group, 2: completed group
		if (TaskUtil.getInstance().getRunningTaskList(3).size() > 0) {
			mGroupTypes.add(1);
		}
		if (TaskUtil.getInstance().getFinishedTaskList(3).size() > 0) {
			mGroupTypes.add(2);
		}
		return mGroupTypes.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (mGroupTypes.get(groupPosition) == 1) {
			return refreshGroupViewRunning(groupPosition, isExpanded, convertView, parent);
		} else {
			return refreshGroupViewCompleted(groupPosition, isExpanded, convertView, parent);
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (mGroupTypes.get(groupPosition) == 1) {
			return refreshChildViewRunning(groupPosition, childPosition, isLastChild, convertView, parent);
		} else {
			return refreshChildViewCompleted(groupPosition, childPosition, isLastChild, convertView, parent);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroupTypes.get(groupPosition) == 1 ?
				TaskUtil.getInstance().getRunningTaskList(3).size() : TaskUtil.getInstance().getFinishedTaskList(3).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mGroupTypes.get(groupPosition) == 1 ?
				TaskUtil.getInstance().getRunningTaskList(3).get(childPosition) : TaskUtil.getInstance().getFinishedTaskList(3).get(childPosition);
	}

	/**
	 * Opening a task's file or folder does nothing in this adapter.
	 */
	@Override
	public void openTaskFile(AbsTask absTask) {
	}

	@Override
	public void openTaskFolder(AbsTask absTask) {
	}

	/**
	 * Fits the text into one line no wider than half the screen, using the view's own paint for
	 * measuring.
	 */
	private void adjustText(TextView tv, String s) {
		if (fileNameMaxWidth < 0) fileNameMaxWidth = ScreenUtil.getScreenWidth(mContext) / 2;
		tv.setText(TextUtil.getAdjustedMultiLineText(tv.getPaint(), s, fileNameMaxWidth, 1));
	}
}
