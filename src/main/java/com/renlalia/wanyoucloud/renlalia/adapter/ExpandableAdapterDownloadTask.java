/*
 * An expandable list adapter for download transfers that shows up to two groups, running tasks and
 * finished tasks, both read from TaskUtil's shared lists for the direction returned by
 * getDirection. getGroupCount rebuilds mGroupTypes from the current list sizes, and getGroupView,
 * getChildView, getChildrenCount and getChild all index into mGroupTypes, so getGroupCount must
 * run after any list change before those are called. Each header and row reuses a view holder
 * stored in the view's tag. Their click listeners pause, remove or delete tasks in the in-memory
 * lists and the task database, then call notifyDataSetChanged so the groups are rebuilt. Finished
 * rows also show and toggle the selection held in the shared select-task subject.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;
import com.renlalia.wanyoucloud.widgets.controls.Progressload;

import java.io.File;
import java.util.List;

/**
 * Fills in the download-specific views and actions, while shared helpers such as showTaskSpeed,
 * PauseTaskClickListener and toggleTaskListener come from ExpandableAdapterAbsTask.
 */
public class ExpandableAdapterDownloadTask extends ExpandableAdapterAbsTask {
    private static final String TAG = "ExpandableAdapterDown";
    /**
     * Child rows are inflated with mContext, while group headers and popups use the inherited
     * context field.
     */
    private Context mContext;
    /**
     * Header title templates read once from resources; each is formatted with the size of its task
     * list as its only argument.
     */
    private String formatDownloading;
    private String formatDownloaded;


    public ExpandableAdapterDownloadTask(Context context) {
        super(context);
        mContext = context;

        formatDownloading = context.getString(R.string.task_downloading);
        formatDownloaded = context.getString(R.string.task_downloaded);
    }

    @Override
    protected View refreshGroupViewRunning(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroupRunning holder = null;
        // A recycled view is reused only when its tag is this holder type, because running and
        // finished headers share recycling; a view from the other group type is replaced by a
        // fresh inflation.
        if (convertView != null && convertView.getTag() instanceof ViewHolderGroupRunning) {
            holder = (ViewHolderGroupRunning) convertView.getTag();
        } else {
            // Inflated with a null root, so the layout's own root layout parameters are not
            // applied, unlike the child rows which pass parent with attach false.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_downloading, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);
            TextView header = (TextView) convertView.findViewById(R.id.tv_resume_all);
            holder = new ViewHolderGroupRunning();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            holder.header = header;
            convertView.setTag(holder);
        }

        // The title count is the running list size at bind time, for example three running
        // downloads fill the template with 3.
        List<MyAbsTask> taskList = TaskUtil.getInstance().getRunningTaskList(getDirection());
        holder.tv_title.setText(String.format(formatDownloading,taskList.size()));

        holder.tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation popup is anchored to the activity's decor view, so context must
                // be an Activity or this cast throws ClassCastException.
                PopWindowCommon.Builder builder = new PopWindowCommon.Builder(context, ((Activity)context).getWindow().getDecorView());
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setFocusable(true);

                PopWindowCommon popWindow = new PopWindowCommon(builder);
                popWindow.setTitle(context.getString(R.string.alert_window_tips));
                popWindow.setMessage(R.string.popup_delete_all_running_transmit);
                popWindow.setCallback(new PopWindowCommon.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // The list is read again when the user confirms, not at bind time, so
                        // tasks that started running after the header was drawn are removed as
                        // well.
                        List<MyAbsTask> taskList = TaskUtil.getInstance().getRunningTaskList(getDirection());
                        for (MyAbsTask task : taskList) {
                            // Each task is paused before its database row is deleted. The list is
                            // cleared only after the loop, because removing items while iterating
                            // it would throw ConcurrentModificationException.
                            task.pause();
                            TaskDBHelper.getInstance(BaseApplication.getThis()).deleteTask(task);
                        }
                        TaskUtil.getInstance().getRunningTaskList(getDirection()).clear();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                popWindow.show();
            }
        });
        // The header pauses or resumes all tasks through the parent's listener; its label is set
        // by refreshHeaderState.
        holder.header.setOnClickListener(new toggleTaskListener());
        return convertView;
    }

    @Override
    protected View refreshGroupViewCompleted(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolderGroupCompleted holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolderGroupCompleted) {
            holder = (ViewHolderGroupCompleted) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_downloaded, null);
            TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            TextView tv_clear = (TextView) convertView.findViewById(R.id.tv_clear);

            holder = new ViewHolderGroupCompleted();
            holder.tv_title = tv_title;
            holder.tv_clear = tv_clear;
            convertView.setTag(holder);
        }

        // Captured at bind time, and the click handler checks this same list, so tapping clear on
        // an empty finished list shows no popup.
        final List finishedTasks = TaskUtil.getInstance().getFinishedTaskList(getDirection());
        holder.tv_title.setText(String.format(formatDownloaded, finishedTasks.size()));

        holder.tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(finishedTasks.size() == 0){
                    return;
                }

                PopWindowCommon.Builder builder = new PopWindowCommon.Builder(context, ((Activity)context).getWindow().getDecorView());
                builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                builder.setFocusable(true);

                PopWindowCommon popWindow = new PopWindowCommon(builder);
                popWindow.setTitle(context.getString(R.string.alert_window_tips));
                popWindow.setMessage(R.string.popup_delete_all_completed_download);
                popWindow.setCallback(new PopWindowCommon.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Confirming clears the in-memory finished list, deletes this direction's
                        // finished rows from the database, notifies the download subject's
                        // observers, then rebuilds this adapter.
                        TaskUtil.getInstance().getFinishedTaskList(getDirection()).clear();
                        TaskDBHelper.getInstance(BaseApplication.getThis()).deleteFinishedTasks(getDirection());
                        MySubjects.getInstance().getDownloadTaskSubject().Notify();
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onCancle() {

                    }
                });
                popWindow.show();
            }
        });
        return convertView;
    }

    @Override
    protected View refreshChildViewRunning(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderRunning holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolderRunning) {
            holder = (ViewHolderRunning) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_download_running, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            ImageView iv_pause = (ImageView) convertView.findViewById(R.id.iv_pause);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            TextView tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
            Progressload pb_progress = (Progressload) convertView.findViewById(R.id.progress_task);
            ImageView delete = (ImageView)convertView.findViewById(R.id.iv_delete);
            TextView mTvState = (TextView) convertView.findViewById(R.id.tv_task_state);
            holder = new ViewHolderRunning();
            holder.iv_thumbnail = iv_thumbnail;
            holder.iv_pause = iv_pause;
            holder.tv_fileName = tv_fileName;
            holder.tv_size = tv_size;
            holder.tv_speed = tv_speed;
            holder.pb_progress = pb_progress;
            holder.delete = delete;
            holder.mTvState = mTvState;
            convertView.setTag(holder);
        }

        final List<MyAbsTask> taskList = TaskUtil.getInstance().getRunningTaskList(getDirection());
        // If the running list shrank after the child count was taken, the view is returned without
        // binding instead of throwing IndexOutOfBoundsException, for example a list of size 2
        // asked for childPosition 2.
        if(taskList.size()<=childPosition){
            return convertView;
        }
        final MyAbsTask task = taskList.get(childPosition);
        // The holder records which task this row is currently showing.
        holder.task = task;

        holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir()));
        holder.tv_fileName.setText(task.getFileName());
        // Speed is shown first, then state, which also receives tv_speed, then the pause icon.
        showTaskSpeed(holder.tv_speed,task);
        showTaskState(holder.mTvState,holder.tv_speed,task);
        showpause(holder.iv_pause,task);

        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));
        // getProgress is passed straight to the progress bar, so it must use that bar's scale.
        int progress = task.getProgress();
        holder.pb_progress.setProgress(progress);

        // A new listener is attached on every bind so that a recycled row acts on the task it now
        // shows and not on its previous one.
        holder.iv_pause.setOnClickListener(new PauseTaskClickListener(task));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting one running task pauses it and takes it out of the running list. It
                // then recomputes the speed limits for the tasks that remain in this direction,
                // drops the task's database row, and rebuilds the list.
                task.pause();
                TaskUtil.getInstance().getRunningTaskList(getDirection()).remove(task);
                TaskUtil.getInstance().setTasksSpeedLimited(getDirection(),context);
                TaskDBHelper.getInstance(null).deleteTask(task);
                notifyDataSetChanged();
            }
        });

        return convertView;
    }
    @Override
    protected View refreshChildViewCompleted(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderCompleted holder = null;
        if (convertView != null && convertView.getTag() instanceof ViewHolderCompleted) {
            holder = (ViewHolderCompleted) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_download_completed, parent, false);
            ImageView iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
            TextView tv_fileName = (TextView) convertView.findViewById(R.id.tv_file_name);
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            Button delete = (Button) convertView.findViewById(R.id.delete);
            LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.framelayout);
            TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            RelativeLayout rl_unselect = (RelativeLayout) convertView.findViewById(R.id.rl_unselect);
            RelativeLayout rl_select = (RelativeLayout) convertView.findViewById(R.id.rl_select);

            holder = new ViewHolderCompleted();
            holder.iv_thumbnail = iv_thumbnail;
            holder.tv_fileName = tv_fileName;
            holder.tv_time = tv_time;
            holder.tv_size = tv_size;
            holder.delete = delete;
            holder.mFrameLayout = layout;
            holder.mRlUnSelect = rl_unselect;
            holder.mRlSelect = rl_select;
            convertView.setTag(holder);
        }
        // The same stale-position guard as for running rows applies to the finished list.
        if(TaskUtil.getInstance().getFinishedTaskList(getDirection()).size()<=childPosition){
            return convertView;
        }
        final MyAbsTask task = TaskUtil.getInstance().getFinishedTaskList(getDirection()).get(childPosition);
        holder.iv_thumbnail.setImageResource(FileUtil_lenovo.getResIdForExtension(task.getFileName(), task.isDir()));
        holder.tv_fileName.setText(task.getFileName());
        holder.tv_size.setText(FileUtil_lenovo.getSizeFormat(task.getFileSize()));

        // The time shown is the task's finish time, formatted by TimeUtil.
        holder.tv_time.setText(TimeUtil.getModifyTimeFormat(task.getFinishedTime()));

        // A task found in the shared selection shows the selected layout and hides the unselected
        // one. Both branches set both views, so a recycled row never keeps the previous task's
        // state.
        if(MySubjects.getInstance().getSelectAbsTaskSubject().getSelectedAbsTasks().contains(task)){
            holder.mRlUnSelect.setVisibility(View.GONE);
            holder.mRlSelect.setVisibility(View.VISIBLE);
        }else {
            holder.mRlUnSelect.setVisibility(View.VISIBLE);
            holder.mRlSelect.setVisibility(View.GONE);
        }
        // Both layouts toggle the same task, notify the selection subject's observers, then
        // rebind, which flips which of the two layouts is visible.
        holder.mRlUnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });

        holder.mRlSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySubjects.getInstance().getSelectAbsTaskSubject().toggle(task);
                MySubjects.getInstance().getSelectAbsTaskSubject().Notify();
                notifyDataSetChanged();
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A finished task is removed from the list and the database without pausing it,
                // without recomputing speed limits and without notifying the download subject,
                // unlike the running delete and clear-all handlers.
                TaskUtil.getInstance().getFinishedTaskList(getDirection()).remove(task);
                TaskDBHelper.getInstance(null).deleteTask(task);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public void openTaskFolder(AbsTask task) {
    }

    @Override
    public void openTaskFile(AbsTask task) {
        // The target file is the task's destination folder joined with its file name. A missing
        // path shows a toast, and a path that exists but is a directory does nothing.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String path = task.getDesFolder().appendPath(task.getFileName());
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uri = FileProvider.getUriForFile(context, "com.renlalia.wanyoucloud.provider", file);
                    intent.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file.getName()));
                } else {
                    uri = Uri.fromFile(file);
                    // setFlags replaces all flags, leaving only FLAG_ACTIVITY_NEW_TASK, which was
                    // already added above.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(uri, FileUtil_lenovo.getMIMEString(file.getName()));
                }
                // NEW_TASK is set on both paths, so this start also works when context is not an
                // Activity.
                context.startActivity(intent);
            }
        } else {
            Toast.makeText(context, R.string.file_not_exists, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void refreshHeaderState(TextView header, boolean isResume) {
        // True selects the resume-all label, and false selects the pause-all label.
        if (isResume) {
            header.setText(R.string.task_resume_downloading_all);
        } else {
            header.setText(R.string.task_pause_downloading_all);
        }
    }

    @Override
    public int getGroupCount() {
        // mGroupTypes is rebuilt on every call, with 1 for running and 2 for finished, running
        // always first and empty lists left out. For example, no running tasks and four finished
        // ones gives [2], so group 0 is the finished group and the count is 1.
        mGroupTypes.clear();
        if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() > 0) {
            mGroupTypes.add(1);
        }
        if (TaskUtil.getInstance().getFinishedTaskList(getDirection()).size() > 0) {
            mGroupTypes.add(2);
        }
        return mGroupTypes.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Any type other than 1 is treated as the finished group, here and in the three methods
        // below.
        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshGroupViewRunning(groupPosition, isExpanded, convertView, parent);
        } else {
            return refreshGroupViewCompleted(groupPosition, isExpanded, convertView, parent);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (mGroupTypes.get(groupPosition) == 1) {
            return refreshChildViewRunning(groupPosition, childPosition, isLastChild, convertView, parent);
        } else {
            return refreshChildViewCompleted(groupPosition, childPosition, isLastChild, convertView, parent);
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is the live list size, which can differ by the time the child is drawn; the
        // guards in the refresh methods cover that gap.
        if (mGroupTypes.get(groupPosition) == 1) {
            return TaskUtil.getInstance().getRunningTaskList(getDirection()).size();
        } else {
            return TaskUtil.getInstance().getFinishedTaskList(getDirection()).size();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (mGroupTypes.get(groupPosition) == 1) {
            // Unlike the refresh methods, this has no size guard, so a stale childPosition throws
            // IndexOutOfBoundsException.
            return TaskUtil.getInstance().getRunningTaskList(getDirection()).get(childPosition);
        } else {
            return TaskUtil.getInstance().getFinishedTaskList(getDirection()).get(childPosition);
        }
    }

    /**
     * Direction 1 is the key for every TaskUtil list lookup in this class and for
     * deleteFinishedTasks.
     */
    @Override
    protected int getDirection() {
        return 1;
    }
}
