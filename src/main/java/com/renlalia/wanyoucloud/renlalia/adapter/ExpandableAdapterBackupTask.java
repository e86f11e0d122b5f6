/*
 * Shows backup tasks in an expandable list with up to two groups: running tasks and completed
 * tasks. The groups are read from the running and finished lists that TaskUtil keeps for direction
 * 2. getGroupCount rebuilds mGroupTypes on every call, and the other group and child lookups map
 * positions through it, so it must run before them. Group headers offer confirmed bulk clearing
 * and a pause/resume-all toggle, and running rows offer per-task pause and delete. Completed rows
 * toggle membership in the shared selection subject. Every change ends in notifyDataSetChanged,
 * which re-sorts the task lists before the list rebinds.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.widgets.controls.Progressload;

import java.util.List;

/**
 * Maps group positions to group type 1 (running) or 2 (completed) through the inherited
 * mGroupTypes list, and fetches rows from the TaskUtil singleton on each bind rather than holding
 * its own copy.
 */
public class ExpandableAdapterBackupTask extends ExpandableAdapterAbsTask {
    private static final String TAG = "ExpandableAdapterUpload";

    /**
     * Format strings from resources that take the task count: the running list size for this one
     * and the finished list size for formatUploaded.
     */
    private String formatUploading;
    private String formatUploaded;
    /**
     * Listener stored by setChildViewCompletedListener; the bind code here never reads it.
     */
    public ChildViewCompleted mChildViewCompleted;

    /**
     * Context used to inflate child rows; the group headers use the inherited context field
     * instead.
     */
    private Context mContext;

    public ExpandableAdapterBackupTask(Context context) {
        super(context);
        mContext = context;
        formatUploading = context.getString(R.string.task_uploading);
        formatUploaded = context.getString(R.string.task_uploaded);
    }

    @Override
    public void openTaskFile(AbsTask task) {

    }

    @Override
    public void openTaskFolder(AbsTask task) {

    }

    /**
     * Reuses convertView only when its tag is a ViewHolderGroupRunning; a recycled completed
     * header carries a different holder type and would fail the cast, so a fresh running header is
     * inflated instead.
     */
    @Override
    protected View refreshGroupViewRunning(final int groupPosition, boolean isExpand, View convertView,
                                           ViewGroup parent) {
        ViewHolderGroupRunning holder;
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderGroupRunning)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_backuping, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
            TextView header = (TextView) convertView.findViewById(R.id.tv_resume_all);
            holder = new ViewHolderGroupRunning();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            holder.header = header;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroupRunning) convertView.getTag();
        }
        // The title shows the live running count, so with 3 running tasks the count fills the
        // format as 3.
        holder.tv_title.setText(String.format(formatUploading, TaskUtil.getInstance()
                .getRunningTaskList(getDirection()).size()));
        holder.tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With nothing running, the click does nothing and no confirmation is shown.
                if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() == 0) return;
                PopWindowConfirmPrompt.Builder mBuilder = new PopWindowConfirmPrompt.Builder(context,
                                                                                             ((Activity)context).getWindow().getDecorView());
                mBuilder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mBuilder.setFocusable(true);
                PopWindowConfirmPrompt mPopupWindow = new PopWindowConfirmPrompt(mBuilder);
                mPopupWindow.setTitle(R.string.popup_delete_all_running_upload);
                mPopupWindow.setCallback(new PopWindowConfirmPrompt.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Each task is paused before its database record is deleted. The list is
                        // cleared only after the loop, because removing from it during the
                        // for-each would throw ConcurrentModificationException.
                        for (MyAbsTask absTaskBackup: TaskUtil.getInstance().getRunningTaskList(getDirection())) {
                            absTaskBackup.pause();
                            TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(absTaskBackup);
                        }
                        TaskUtil.getInstance().getRunningTaskList(getDirection()).clear();
                        notifyDataSetChanged();
                    }
                });
                mPopupWindow.show();
            }
        });

        // The header text follows the paused flag for this direction, and the inherited
        // toggleTaskListener flips that state for all running tasks.
        refreshHeaderState(holder.header, TaskUtil.getInstance().isPaused(getDirection()));
        holder.header.setOnClickListener(new toggleTaskListener());
        return convertView;
    }

    @Override
    protected View refreshGroupViewCompleted(int groupPosition, boolean isExpand, View convertView,
                                             ViewGroup parent) {
        ViewHolderGroupCompleted holder;
        // Same holder-type check as the running header, so views recycled from the other group
        // type are not cast wrongly.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolderGroupCompleted)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_uploaded, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
            holder = new ViewHolderGroupCompleted();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderGroupCompleted) convertView.getTag();
        }
        holder.tv_title.setText(String.format(formatUploaded, TaskUtil.getInstance()
                .getFinishedTaskList(getDirection()).size()));
        holder.tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With an empty finished list there is nothing to confirm, but the adapter still
                // refreshes, so getGroupCount can drop the empty completed group.
                if (TaskUtil.getInstance().getFinishedTaskList(getDirection()).size() == 0) {
                    Log.e(TAG, "tv_clear tv_clear tv_clear");
                    notifyDataSetChanged();
                    return;
                }
                PopWindowCommon.Builder mBuilder = new PopWindowCommon.Builder(context,
                                                                               ((Activity)context).getWindow().getDecorView());
                mBuilder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                mBuilder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                mBuilder.setFocusable(true);
                PopWindowCommon mPopupWindow = new PopWindowCommon(mBuilder);
                mPopupWindow.setTitle(context.getString(R.string.alert_window_tips));
                mPopupWindow.setMessage(R.string.popup_delete_all_completed_download);
                mPopupWindow.setCallback(new PopWindowCommon.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The database rows for this direction are removed before the in-memory
                        // list is cleared. The upload task subject is then notified so its
                        // observers see the empty list, and the adapter refreshes last.
                        List<MyAbsTask> finishedTasks = TaskUtil.getInstance()
                                .getFinishedTaskList(getDirection());
                        TaskDBHelper.getInstance(BaseApplication.getThis())
                                .deleteFinishedTasks(getDirection());
                        finishedTasks.clear();
                        MySubjects.getInstance().getUploadTaskSubject().Notify();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancle() {
                    }

                });
                mPopupWindow.show();

            }
        });
        return convertView;
    }

    @Override
    protected View refreshChildViewRunning(int groupPosition, int childPosition, boolean isLast,
                                           View convertView, ViewGroup parent) {
        ViewHolderRunning holder;
        if (convertView == null
                || !(convertView.getTag() instanceof ViewHolderRunning)) {
            // Inflating against parent with attachToRoot false keeps the row's layout parameters
            // without adding it to the list view twice.
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_task_upload_running, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            ImageView iv_pause = (ImageView) convertView.findViewById(R.id.iv_pause);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            TextView mTvState = (TextView) convertView.findViewById(R.id.tv_task_state);
            Progressload pb_progress = (Progressload) convertView.findViewById(R.id.progress_task);
            ImageView iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            holder = new ViewHolderRunning();
            holder.iv_thumbnail = iv_thumbnail;
            holder.iv_pause = iv_pause;
            holder.tv_fileName = tv_fileName;
            holder.tv_size = tv_size;
            holder.tv_speed = tv_speed;
            holder.pb_progress = pb_progress;
            holder.delete = iv_delete;
            holder.mTvState = mTvState;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderRunning) convertView.getTag();
        }
        // Guards against a position beyond the current running list, for example after a task was
        // removed between the count and this bind. The row then keeps whatever content it last
        // showed.
        if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() <= childPosition) {
            return convertView;
        }

        final MyAbsTask task = TaskUtil.getInstance().getRunningTaskList(getDirection()).get(childPosition);
        // Records on the holder which task the row currently shows, since recycled rows switch
        // tasks between binds.
        holder.task = task;
        holder.iv_thumbnail
                .setImageResource(FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir()));
        holder.tv_fileName.setText(task.getFileName());
        // Speed, state text and pause icon come from inherited helpers. The state helper also gets
        // the speed view, so it can change that view for the task's state.
        showTaskSpeed(holder.tv_speed, task);
        showTaskState(holder.mTvState, holder.tv_speed, task);
        showpause(holder.iv_pause, task);
        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));
        int progress = task.getProgress();

        holder.pb_progress.setProgress(progress);

        // A new listener is bound to each task on every bind, so a recycled row never pauses the
        // task it showed earlier.
        holder.iv_pause.setOnClickListener(new PauseTaskClickListener(task));
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pausing first stops the transfer before the task leaves the running list and its
                // database record is deleted. The refresh then re-sorts and may remove the running
                // group if it became empty.
                task.pause();
                TaskUtil.getInstance().getRunningTaskList(getDirection()).remove(task);
                TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(task);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    protected View refreshChildViewCompleted(int groupPosition, int childPosition, boolean isLast,
                                             View convertView, ViewGroup parent) {
        ViewHolderCompleted holder;
        if (convertView == null
                || !(convertView.getTag() instanceof ViewHolderCompleted)) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_task_upload_completed, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            Button delete = (Button) convertView.findViewById(R.id.delete);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);

            final LinearLayout mFrameLayout = (LinearLayout) convertView.findViewById(R.id.fl_parent);
            RelativeLayout mRlUnSelect = (RelativeLayout) convertView
                    .findViewById(R.id.rl_unselect);
            RelativeLayout mRlSelect = (RelativeLayout) convertView.findViewById(R.id.rl_select);

            holder = new ViewHolderCompleted();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_fileName = tv_fileName;
            holder.delete = delete;
            holder.tv_time = tv_time;
            holder.tv_size = tv_size;
            holder.mFrameLayout = mFrameLayout;
            holder.mRlUnSelect = mRlUnSelect;
            holder.mRlSelect = mRlSelect;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderCompleted) convertView.getTag();
        }
        // Same bounds guard as for running rows, here against the finished list.
        if (TaskUtil.getInstance().getFinishedTaskList(getDirection()).size() <= childPosition) {
            return convertView;
        }
        final MyAbsTask task = TaskUtil.getInstance().getFinishedTaskList(getDirection()).get(childPosition);
        holder.iv_thumbnail
                .setImageResource(FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir()));
        holder.tv_fileName.setText(task.getFileName());
        holder.tv_time.setText(TimeUtil.getModifyTimeFormat(task.getFinishedTime()));
        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));

        // The row shows its selected or unselected layout according to whether the shared
        // selection subject holds this task. It is rebound from scratch each time, so recycled
        // rows never keep another task's selection state.
        if (MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks()
                   .contains(task)) {
            holder.mRlUnSelect.setVisibility(View.GONE);
            holder.mRlSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mRlUnSelect.setVisibility(View.VISIBLE);
            holder.mRlSelect.setVisibility(View.GONE);
        }
        // Both layouts call toggle on the same task, so a click always flips membership. Notify
        // informs the selection observers, and notifyDataSetChanged swaps which layout is visible.
        holder.mRlUnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 处理向选择队列添加任务对象的逻辑
                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });
        holder.mRlSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //处理从选择队列移除任务对象的逻辑
                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    public void setChildViewCompletedListener(ExpandableAdapterBackupTask.ChildViewCompleted
                                                      mChildViewCompleted) {
        // Replaces any earlier listener; only one is held at a time.
        this.mChildViewCompleted = mChildViewCompleted;
    }

    public interface ChildViewCompleted {
        void onChildViewClick(AbsTask task);
    }

    /**
     * The header offers resume-all while tasks are paused and pause-all otherwise.
     */
    @Override
    protected void refreshHeaderState(TextView header, boolean isPaused) {
        if (isPaused) {
            header.setText(R.string.task_resume_uploading_all);
        } else {
            header.setText(R.string.task_pause_uploading_all);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting comes before the base refresh, so the positions used by getChild and the bind
        // methods match the order the list view shows.
        TaskUtil.getInstance().sortTasks(getDirection());
        super.notifyDataSetChanged();
    }


    @Override
    public int getGroupCount() {
        // Rebuilt from scratch on each call, and a group is added only if its list is non-empty,
        // running (1) first. For example, with no running tasks and 4 finished ones, mGroupTypes
        // becomes [2] and the count is 1, so group 0 is the completed group.
        mGroupTypes.clear();
        if (TaskUtil.getInstance().getRunningTaskList(2).size() > 0)
            mGroupTypes.add(1);
        if (TaskUtil.getInstance().getFinishedTaskList(2).size() > 0)
            mGroupTypes.add(2);
        return mGroupTypes.size();
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpand, View convertView, ViewGroup parent) {
        // Dispatches on the type stored by the last getGroupCount, not on groupPosition itself,
        // because position 0 may be either group.
        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshGroupViewRunning(groupPosition, isExpand, convertView, parent);
        } else {
            return refreshGroupViewCompleted(groupPosition, isExpand, convertView, parent);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLast, View convertView,
                             ViewGroup parent) {

        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshChildViewRunning(groupPosition, childPosition, isLast, convertView, parent);
        } else {
            return refreshChildViewCompleted(groupPosition, childPosition, isLast, convertView, parent);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the list that matches the group type; index 2 is the same direction that
        // getDirection returns.
        return mGroupTypes.get(groupPosition) == 1 ?
                TaskUtil.getInstance().getRunningTaskList(2).size() :
                TaskUtil.getInstance().getFinishedTaskList(2).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the task at childPosition in the running or finished list, chosen by the group's
        // type.
        return mGroupTypes.get(groupPosition) == 1 ?
                TaskUtil.getInstance().getRunningTaskList(2).get(childPosition) :
                TaskUtil.getInstance().getFinishedTaskList(2).get(childPosition);
    }

    /**
     * Direction 2 selects the backup task lists in TaskUtil and the matching records in
     * TaskDBHelper.
     */
    @Override
    protected int getDirection() {
        return 2;
    }
}
