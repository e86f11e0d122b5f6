/*
 * Feeds an expandable list with upload tasks split into at most two groups: running and finished.
 * getGroupCount rebuilds the inherited mGroupTypes list (1 for running, 2 for finished), and the
 * group and child methods below pick their list from that, so they depend on getGroupCount having
 * run first. Each row keeps its views in a holder stored as the view's tag and reuses it when the
 * recycled view carries the matching holder type. Deleting running tasks is passed to the
 * ChildViewLinster, while clearing finished tasks removes them from the database here and notifies
 * the upload subject; notifyDataSetChanged sorts the tasks before each refresh.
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
 * 
 * 根据任务类型来更新ExpandableListView。
 * 
 */
public class ExpandableAdapterUploadTask extends ExpandableAdapterAbsTask {

    private static final String TAG = "ExpandableAdapterUpload";

    /**
     * Child rows inflate with this field, while group rows use the inherited context.
     */
    private Context mContext;

    /**
     * Pattern filled with the number of running tasks for the running group's title;
     * formatUploaded does the same with the finished count.
     */
    private String formatUploading;

    private String formatUploaded;

    /**
     * Both title patterns are read once here, so each header refresh only has to format a number.
     */
    public ExpandableAdapterUploadTask(Context context) {
        super(context);
        mContext = context;
        formatUploading = mContext.getString(R.string.task_uploading);
        formatUploaded = mContext.getString(R.string.task_uploaded);
    }

    @Override
    protected View refreshGroupViewRunning(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroupRunning holder;
        // The tag type is checked because a recycled header may come from the other group and hold
        // a different holder class.
        if (convertView != null && convertView.getTag() instanceof ViewHolderGroupRunning) {
            holder = (ViewHolderGroupRunning) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_uploading, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
            TextView header = (TextView) convertView.findViewById(R.id.tv_resume_all);
            holder = new ViewHolderGroupRunning();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            holder.header = header;
            convertView.setTag(holder);
        }
        // The count is read again on every bind, so the title follows the running list as tasks
        // finish or are removed.
        holder.tv_title.setText(String.format(formatUploading, TaskUtil.getInstance().getRunningTaskList(this.getDirection()).size()));

        // The listener is attached again on every bind. It reads the running list when clicked
        // rather than when bound.
        holder.tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<MyAbsTask> list = TaskUtil.getInstance().getRunningTaskList(getDirection());
                // With nothing running, no prompt is shown.
                if (list.size() == 0) {
                    return;
                }

                // Casting context to Activity requires this adapter to be built with an Activity;
                // any other Context throws ClassCastException here.
                PopWindowConfirmPrompt.Builder builder = new PopWindowConfirmPrompt.Builder(context, ((Activity) context).getWindow().getDecorView());
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setFocusable(true);
                PopWindowConfirmPrompt menuWindow = new PopWindowConfirmPrompt(builder);
                menuWindow.setTitle(R.string.popup_delete_all_running_upload);
                menuWindow.setCallback(new PopWindowConfirmPrompt.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The list is read again at confirm time, because tasks may have changed
                        // while the prompt was open. Without a registered listener the confirm
                        // does nothing.
                        List<MyAbsTask> list = TaskUtil.getInstance().getRunningTaskList(getDirection());
                        if (mChildViewLinster != null) {
                            mChildViewLinster.onDeleteTask(list);
                        }
                    }
                });
                menuWindow.show();
            }
        });

        // The header's pause/resume text follows the paused state that TaskUtil keeps for this
        // direction.
        boolean isTaskPaused = TaskUtil.getInstance().isPaused(this.getDirection());
        refreshHeaderState(holder.header, isTaskPaused);
        holder.header.setOnClickListener(new toggleTaskListener());
        return convertView;
    }

    @Override
    protected View refreshGroupViewCompleted(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroupCompleted holder;
        // Same tag-type check as the running header, so only a finished-group holder is reused.
        if (convertView != null && convertView.getTag() instanceof ViewHolderGroupCompleted) {
            holder = (ViewHolderGroupCompleted) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_uploaded, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
            holder = new ViewHolderGroupCompleted();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            convertView.setTag(holder);
        }
        // The title shows the size of the finished list at bind time.
        holder.tv_title.setText(String.format(formatUploaded, TaskUtil.getInstance().getFinishedTaskList(getDirection()).size()));

        holder.tv_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<MyAbsTask> list = TaskUtil.getInstance().getFinishedTaskList(getDirection());
                // With an empty finished list, the refresh makes getGroupCount drop the finished
                // group, so a header left with no rows disappears instead of prompting.
                if (list.size() == 0) {
                    Log.e(TAG, "tv_clear tv_clear tv_clear");
                    notifyDataSetChanged();
                    return;
                }

                PopWindowCommon.Builder builder = new PopWindowCommon.Builder(context, ((Activity) context).getWindow().getDecorView());
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setFocusable(true);
                PopWindowCommon menuWindow = new PopWindowCommon(builder);
                menuWindow.setTitle(context.getString(R.string.alert_window_tips));
                menuWindow.setMessage(R.string.popup_delete_all_completed_download);
                menuWindow.setCallback(new PopWindowCommon.ConfirmCallback() {

                    @Override
                    public void onConfirm() {
                        List<MyAbsTask> list = TaskUtil.getInstance().getFinishedTaskList(getDirection());
                        // The database rows are deleted first. The list returned by TaskUtil is
                        // then cleared, observers of the upload subject are notified, and this
                        // adapter refreshes, so a re-count finds no finished tasks and drops the
                        // group.
                        TaskDBHelper.getInstance(BaseApplication.getThis()).deleteFinishedTasks(getDirection());
                        list.clear();
                        MySubjects.getInstance().getUploadTaskSubject().Notify();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancle() {
                    }
                });
                menuWindow.show();
            }
        });

        return convertView;
    }

    @Override
    protected View refreshChildViewRunning(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderRunning holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolderRunning) {
            holder = (ViewHolderRunning) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload_running, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            ImageView iv_pause = (ImageView) convertView.findViewById(R.id.iv_pause);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            TextView tv_state = (TextView) convertView.findViewById(R.id.tv_task_state);
            Progressload pb_progress = (Progressload) convertView.findViewById(R.id.progress_task);
            ImageView delete = (ImageView) convertView.findViewById(R.id.iv_delete);

            holder = new ViewHolderRunning();
            holder.iv_thumbnail = iv_thumbnail;
            holder.iv_pause = iv_pause;
            holder.tv_fileName = tv_fileName;
            holder.tv_size = tv_size;
            holder.tv_speed = tv_speed;
            holder.pb_progress = pb_progress;
            holder.delete = delete;
            holder.mTvState = tv_state;
            convertView.setTag(holder);
        }

        // If the running list has shrunk below childPosition since the list asked for counts, the
        // view is returned without new data rather than read past the end.
        if (TaskUtil.getInstance().getRunningTaskList(this.getDirection()).size() <= childPosition)
            return convertView;

        final MyAbsTask task = TaskUtil.getInstance().getRunningTaskList(this.getDirection()).get(childPosition);
        // The holder remembers which task it is bound to.
        holder.task = task;
        int image = FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir());
        holder.iv_thumbnail.setImageResource(image);
        holder.tv_fileName.setText(task.getFileName());
        showTaskSpeed(holder.tv_speed, task);
        showTaskState(holder.mTvState, holder.tv_speed, task);
        showpause(holder.iv_pause, task);
        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));
        // The progress value from the task goes straight to the progress bar with no scaling here.
        int progress = task.getProgress();
        holder.pb_progress.setProgress(progress);
        // A new PauseTaskClickListener is bound to this row's task each time, so a recycled row
        // never acts on its previous task.
        holder.iv_pause.setOnClickListener(new PauseTaskClickListener(task));
        holder.delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The single-task overload is used here; the clear-all prompt in the running
                // header uses the list overload.
                if (mChildViewLinster != null) {
                    mChildViewLinster.onDeleteTask(task);
                }
            }

        });
        return convertView;
    }

    @Override
    protected View refreshChildViewCompleted(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderCompleted holder;
        if (convertView != null && convertView.getTag() instanceof ViewHolderCompleted) {
            holder = (ViewHolderCompleted) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_upload_completed, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            Button delete = (Button) convertView.findViewById(R.id.delete);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            LinearLayout mFrameLayout = (LinearLayout) convertView.findViewById(R.id.fl_parent);
            RelativeLayout mRlUnSelect = (RelativeLayout) convertView.findViewById(R.id.rl_unselect);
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
        }

        // Same bounds guard as the running rows, this time against the finished list.
        if (TaskUtil.getInstance().getFinishedTaskList(this.getDirection()).size() <= childPosition)
            return convertView;

        final MyAbsTask task = TaskUtil.getInstance().getFinishedTaskList(this.getDirection()).get(childPosition);
        int image = FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir());
        holder.iv_thumbnail.setImageResource(image);
        holder.tv_fileName.setText(task.getFileName());
        holder.tv_time.setText(TimeUtil.getModifyTimeFormat(task.getFinishedTime()));
        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));
        // Exactly one of the two overlays is visible: the selected one when the select subject's
        // set contains this task, otherwise the unselected one.
        if (MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().contains(task)) {
            holder.mRlUnSelect.setVisibility(View.GONE);
            holder.mRlSelect.setVisibility(View.VISIBLE);
        } else {
            holder.mRlUnSelect.setVisibility(View.VISIBLE);
            holder.mRlSelect.setVisibility(View.GONE);
        }
        // Both overlays run the same handler. Toggling flips membership in the selected set,
        // Notify tells its observers, and the refresh rebinds so the other overlay shows.
        holder.mRlUnSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });
        holder.mRlSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    /**
     * Receives deletion requests for running uploads; the host decides how to remove them.
     */
    public interface ChildViewLinster {

        /**
         * Called with the whole running list from the running header's clear-all prompt.
         */
        void onDeleteTask(List<MyAbsTask> list);

        /**
         * Called with one task from a running row's delete icon.
         */
        void onDeleteTask(MyAbsTask task);
    }

    /**
     * Stays null until setChildViewListener is called; every use checks for null first, so
     * deletion is silently skipped without a listener.
     */
    public ChildViewLinster mChildViewLinster;

    public void setChildViewListener(ChildViewLinster childViewLinster) {
        this.mChildViewLinster = childViewLinster;
    }

    @Override
    protected void refreshHeaderState(TextView header, boolean isPaused) {
        if (isPaused) {
            header.setText(R.string.task_resume_uploading_all);
        } else {
            header.setText(R.string.task_pause_uploading_all);
        }
    }

    @Override
    protected int getDirection() {
        return 0;
    }

    @Override
    public void openTaskFile(AbsTask task) {

    }

    @Override
    public void openTaskFolder(AbsTask task) {

    }

    /**
     * Sorting happens before the base refresh, so the rows rebind in sorted order. The click
     * handlers above refresh through this method and get the same sorting.
     */
    @Override
    public void notifyDataSetChanged() {
        TaskUtil.getInstance().sortTasks(this.getDirection());
        super.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        mGroupTypes.clear();
        if (TaskUtil.getInstance().getRunningTaskList(0).size() > 0) {
            mGroupTypes.add(1);
        }
        if (TaskUtil.getInstance().getFinishedTaskList(0).size() > 0) {
            mGroupTypes.add(2);
        }
        return mGroupTypes.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // An out-of-range position falls back to group 0. For example, with one group type and
        // position 1, position 0 is used. An empty mGroupTypes would still fail on the get.
        groupPosition = groupPosition < mGroupTypes.size() ? groupPosition : 0;
        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshGroupViewRunning(groupPosition, isExpanded, convertView, parent);
        } else {
            return refreshGroupViewCompleted(groupPosition, isExpanded, convertView, parent);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // No such fallback exists here, so groupPosition must be below the last group count.
        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshChildViewRunning(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return refreshChildViewCompleted(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from whichever list the group's type selects.
        return mGroupTypes.get(groupPosition) == 1 ? TaskUtil.getInstance().getRunningTaskList(this.getDirection()).size() : TaskUtil
                .getInstance().getFinishedTaskList(this.getDirection()).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Picks the task from the same list that the child view and child count use for this
        // group.
        return mGroupTypes.get(groupPosition) == 1 ? TaskUtil.getInstance().getRunningTaskList(this.getDirection()).get(childPosition)
                : TaskUtil.getInstance().getFinishedTaskList(this.getDirection()).get(childPosition);
    }

}
