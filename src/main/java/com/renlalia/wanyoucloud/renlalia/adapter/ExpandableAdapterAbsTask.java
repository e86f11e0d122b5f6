/*
 * Feeds an ExpandableListView with transfer tasks from the shared TaskUtil singleton, choosing the
 * lists by the direction that a subclass returns from getDirection(). Group 0 shows the running
 * list and any other group shows the finished list. Subclasses build every group and child view,
 * while this class supplies helpers that paint task state, icons, size and speed. User actions
 * pass through reTransfer, which checks the network and the Wi-Fi policy before chooseOperation
 * asks TaskUtil to resume, retry or re-insert a task. Every refresh through notifyDataSetChanged
 * re-sorts the direction's tasks first.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.transmit.AbsTask;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogAlert;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.BackupModel;
import com.renlalia.wanyoucloud.renlalia.model.transmitting.MyAbsTask;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowConfirmPrompt;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.NetworkUtil;
import com.renlalia.wanyoucloud.renlalia.util.TaskDBHelper;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.widgets.controls.Progressload;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务适配器基类
 */
public abstract class ExpandableAdapterAbsTask extends BaseExpandableListAdapter {
    public static final String TAG = "AdapterAbsTask";

    /**
     * Operation codes passed to reTransfer and chooseOperation; RELOAD also skips the mobile-data
     * prompt in reTransfer.
     */
    public static final int RESUME = 1;
    public static final int RETRY = 2;
    public static final int RELOAD = 3;
    /**
     * Rebuilt by every getGroupCount call: 1 is added when the running list is non-empty and 2
     * when the finished list is.
     */
    List<Integer> mGroupTypes = new ArrayList<Integer>();
    protected Context context;
    /**
     * Index of the expanded row, or -1 for none; toggleExpandedIndex flips it and a RELOAD resets
     * it.
     */
    protected int expandedIndex = -1;

    /**
     * context supplies resources, toasts and dialogs, and deletetask also casts it to Activity.
     */
    public ExpandableAdapterAbsTask(Context context) {
        this.context = context;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 maps to the running list and every other position to the finished list, both
        // taken for this adapter's direction.
        if (groupPosition == 0) {
            return TaskUtil.getInstance().getRunningTaskList(getDirection()).size();
        } else {
            return TaskUtil.getInstance().getFinishedTaskList(getDirection()).size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition must lie within the chosen list's size, since List.get throws otherwise.
        if (groupPosition == 0) {
            return TaskUtil.getInstance().getRunningTaskList(getDirection()).get(childPosition);
        } else {
            return TaskUtil.getInstance().getFinishedTaskList(getDirection()).get(childPosition);
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups and shift as tasks move, which matches hasStableIds
        // returning false.
        return childPosition;
    }

    @Override
    public int getGroupCount() {
        // Counts only non-empty lists: for example, 3 running and 0 finished gives 1 group, while
        // 3 running and 5 finished gives 2.
        mGroupTypes.clear();
        if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() > 0)
            mGroupTypes.add(1);
        if (TaskUtil.getInstance().getFinishedTaskList(getDirection()).size() > 0)
            mGroupTypes.add(2);
        return mGroupTypes.size();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Dispatches on position alone; subclasses always receive true as isExpanded, not the
        // value passed in.
        if (groupPosition == 0)
            return refreshGroupViewRunning(groupPosition, true, convertView, parent);
        else
            return refreshGroupViewCompleted(groupPosition, true, convertView, parent);
    }

    /**
     * Subclasses build the headers: group 0 is drawn as the running header and every other
     * position as the completed header.
     */
    protected abstract View refreshGroupViewCompleted(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    protected abstract View refreshGroupViewRunning(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Uses the same split as getGroupView: group 0 rows are drawn as running tasks and the
        // rest as completed ones.
        if (groupPosition == 0)
            return refreshChildViewRunning(groupPosition, childPosition, isLastChild, convertView, parent);
        else return refreshChildViewCompleted(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    protected abstract View refreshChildViewCompleted(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    protected abstract View refreshChildViewRunning(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected String getTaskSizeFormat(AbsTask task) {
        // Compares the bytes transferred so far against the task's file size.
        return getTaskSizeFormat(task.getTotalTransmittedSize(), task.getFileSize());
    }

    protected String getTaskSizeFormat(long downloadSize, long totalSize) {
        // Joins two getSizeFormat results with a slash; for downloadSize 512 and totalSize 2048 it
        // yields getSizeFormat(512) + "/" + getSizeFormat(2048).
        StringBuffer sb = new StringBuffer();

        sb.append(FileUtil_lenovo.getSizeFormat(downloadSize));
        sb.append("/");
        sb.append(FileUtil_lenovo.getSizeFormat(totalSize));
        return sb.toString();
    }

    public void toggleExpandedIndex(int index) {
        // Tapping the expanded row again collapses it: with expandedIndex 2, toggle(2) gives -1
        // and toggle(5) gives 5.
        if (index == expandedIndex)
            expandedIndex = -1;
        else
            expandedIndex = index;
    }

    /**
     * Cached views of a running-task row, plus fields for the row's AbsTask or BackupModel.
     */
    public class ViewHolderRunning {
        ImageView delete;
        ImageView iv_thumbnail;
        ImageView iv_pause;
        TextView tv_fileName;
        TextView tv_size;
        TextView tv_speed;
        TextView mTvState;
        TextView mTvProgress;
        Progressload pb_progress;
        BackupModel task_b;
        AbsTask task;
    }

    /**
     * Cached views of a finished-task row.
     */
    public class ViewHolderCompleted {

        TextView mTvDowloadPath;
        TextView tv_time;
        TextView tv_fileName;
        TextView tv_size;
        Button delete;
        LinearLayout mFrameLayout;
        ImageView iv_thumbnail;
        RelativeLayout mRlSelect;
        RelativeLayout mRlUnSelect;
        TextView mTvBackNum;

    }

    /**
     * Cached views of a group header row; the running variant adds a header TextView.
     */
    public class ViewHolderGroupCompleted {
        TextView tv_title;
        TextView tv_clear;
    }

    public class ViewHolderGroupRunning {
        TextView tv_title;
        TextView tv_clear;
        TextView header;
    }

    /**
     * Selects which TaskUtil lists this adapter reads; showTaskState gives directions 0, 1 and 2
     * their own running labels.
     */
    protected abstract int getDirection();

    //暂停时显示开始图标，否则显示暂停图标
    protected void showpause(ImageView view, BackupModel bambuTask) {
        if (bambuTask.getPoused())
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_start));
        else
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_suspend));
    }

    protected void showpause(ImageView view, AbsTask task) {
        // The checks run in order, so a task reporting both paused and failed shows the start
        // icon. Status 3 or 8 shows the suspend icon and anything else the history icon.
        if (task.isPaused())
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_start));
        else if (task.isFailed())
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_retry));
        else if (task.getStatus() == 3 || task.getStatus() == 8)
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_suspend));

        else
            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_historicalrecords));

    }

    protected void showTaskState(TextView mTvState, TextView mTvProgress, AbsTask task) {
        // The failure codes (100 to 113 and 199) draw red text made of the failed label, a colon
        // and a reason, while the other listed codes use main_bottom_txt. Only status 3 makes the
        // progress view visible.
        switch (task.getStatus()) {
            case 0:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.task_state_idle);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 2:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.calculating_size);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 3:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                // The size text is set first and then overwritten for directions 0, 1 and 2, so it
                // stays visible only for other directions; direction 1, for example, ends with the
                // downloading label.
                mTvState.setText(getTaskSizeFormat(task));
                mTvProgress.setVisibility(View.VISIBLE);
                if (getDirection() == 0)
                    mTvState.setText(context.getResources().getString(R.string.task_upload_running));
                else if (getDirection() == 1)
                    mTvState.setText(context.getResources().getString(R.string.task_downloading_1));
                else if (getDirection() == 2)
                    mTvState.setText(context.getResources().getString(R.string.backup_notification_current_backup_1));
                break;
            case 6:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.task_state_pausing);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 7:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.task_pause);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.task_state_prepared);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 103:
                StringBuilder sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_network_error)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 100:
                // sb was declared in case 103 but is in scope for the whole switch block, so each
                // later case assigns a new builder before using it.
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_src_not_found)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 101:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_des_not_found)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 102:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_des_file_error)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 104:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_create_folder)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 106:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_transmitting_error)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 105:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_server_not_found)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 8:
                mTvState.setTextColor(context.getResources().getColor(R.color.main_bottom_txt));
                mTvState.setText(R.string.task_state_finished);
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 108:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_rename_error)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 109:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.permission_denied)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 112:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.not_enough_storage_space)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 113:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.invalid_character_in_name)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            case 199:
                sb = new StringBuilder(context.getString(R.string.task_state_failed)).append(":");
                mTvState.setTextColor(context.getResources().getColor(R.color.red));
                mTvState.setText(sb.append(context.getString(R.string.task_error_unknown_reason)));
                mTvProgress.setVisibility(View.INVISIBLE);
                break;
            // Unlisted codes change nothing, so a recycled row keeps the text, colour and progress
            // visibility left by its previous task.
            default:
                break;
        }
    }

    protected void showTaskSpeed(TextView tv_speed, AbsTask task) {
        // Only pausing hides the speed; a task that is not paused shows getInstantaneousSpeed
        // formatted, even when it has failed or finished.
        if (task.isPaused()) {
            tv_speed.setVisibility(View.GONE);
        } else {
            tv_speed.setVisibility(View.VISIBLE);
            tv_speed.setText(FileUtil_lenovo.getSpeedFormat(task.getInstantaneousSpeed()));
        }
    }

    protected void reTransfer(MyAbsTask task, int operation) {
        // With no network the method stops here with a toast; the Wi-Fi check comes after this,
        // and RELOAD bypasses only that second check.
        if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        } else if (!NetworkUtil.shouldAllowTransmit() && operation != RELOAD) {
            // The operation runs only from the dialog's confirm callback, and no cancel callback
            // is set here.
            new DialogAlert.Builder(context, R.style.customizedEditTextDialog)
                    .setTitle(R.string.network_wifi_unavailable)
                    .showSubTitle(R.string.network_allow_none_wifi)
                    .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                        @Override
                        public void confirm() {
                            // On confirm, the mobile-data setting is written with true before the
                            // operation runs.
                            Configurations.setMobileDataAllowed(true, context);
                            chooseOperation(task, operation);
                        }
                    }).show();
        } else {
            chooseOperation(task, operation);
        }
    }

    protected void deletetask(MyAbsTask task) {
        // context must be an Activity, because its window's decor view anchors the popup.
        String text = String.format(context.getString(R.string.confirm_to_cancel_task), task.getFileName());
        PopWindowConfirmPrompt.Builder builder = new PopWindowConfirmPrompt.Builder(context,
                ((Activity) context).getWindow().getDecorView());
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setFocusable(true);
        PopWindowConfirmPrompt popupwindow = new PopWindowConfirmPrompt(builder);
        popupwindow.setTitle(text);
        popupwindow.setCallback(new PopWindowConfirmPrompt.ConfirmCallback() {
            @Override
            public void onConfirm() {
                // The task is paused before it is dropped from the running list. Speed limits are
                // then recomputed for the remaining tasks, the stored record is deleted, and the
                // overriding notifyDataSetChanged re-sorts before redrawing. Only the running list
                // is touched.
                task.pause();
                TaskUtil.getInstance().getRunningTaskList(getDirection()).remove(task);
                TaskUtil.getInstance().setTasksSpeedLimited(getDirection(), context);
                TaskDBHelper.getInstance(null).deleteTask(task);
                notifyDataSetChanged();
            }
        });
        popupwindow.show();
    }

    protected void chooseOperation(MyAbsTask task, int operation) {
        // Operation values other than the three constants do nothing, and only RELOAD also
        // collapses the expanded row.
        switch (operation) {
            case RESUME:
                TaskUtil.getInstance().resumeTask(task);
                notifyDataSetChanged();
                break;
            case RETRY:
                TaskUtil.getInstance().retryTask(task);
                notifyDataSetChanged();
                break;
            case RELOAD:
                TaskUtil.getInstance().reInsertTask(task);
                expandedIndex = -1;
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Row button handler. Failure is checked before pause, so a failed task is retried rather than
     * resumed, and a running task is paused directly without a network check.
     */
    class PauseTaskClickListener implements View.OnClickListener {
        MyAbsTask task;

        public PauseTaskClickListener(MyAbsTask task) {
            this.task = task;

        }

        @Override
        public void onClick(View v) {
            if (task.isFailed()) {
                Log.e("TAG","isFailed");
                reTransfer(task, RETRY);
            } else if (task.isPaused()) {
                Log.e("TAG","isPaused");
                reTransfer(task, RESUME);
            } else {
                Log.e("TAG","pause");
                task.pause();
            }
        }
    }

    public abstract void openTaskFile(AbsTask task);

    public abstract void openTaskFolder(AbsTask task);

    public void updateView(ExpandableListView expandableListView) {
        // Refreshes only when the running group is expanded and has tasks. It sorts here and calls
        // super, because this class's override would sort a second time.
        if (!expandableListView.isGroupExpanded(0)) return;
        if (TaskUtil.getInstance().getRunningTaskList(getDirection()).size() == 0) return;
        TaskUtil.getInstance().sortTasks(getDirection());
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Because sorting comes before every refresh, each notifyDataSetChanged call in this
        // class, including those in chooseOperation and deletetask, shows tasks in TaskUtil's
        // order.
        TaskUtil.getInstance().sortTasks(getDirection());
        super.notifyDataSetChanged();
    }

    class toggleTaskListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // Toggles the whole direction. When paused, it resumes after the same network and
            // Wi-Fi checks as reTransfer; otherwise it pauses all tasks. The clicked view must be
            // a TextView.
            if (TaskUtil.getInstance().isPaused(getDirection())) {
                if (!NetworkUtil.networkAvailable2(BaseApplication.getThis())) {
                    Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtil.shouldAllowTransmit()) {
                    new DialogAlert.Builder(context, R.style.customizedEditTextDialog)
                            .setTitle(R.string.network_wifi_unavailable)
                            .showSubTitle(R.string.network_allow_none_wifi)
                            .setConfirmCallback(new DialogAlert.ConfirmCallback() {
                                @Override
                                public void confirm() {
                                    // This confirm path refreshes the header but, unlike the
                                    // direct resume below, does not call notifyDataSetChanged.
                                    Configurations.setMobileDataAllowed(true, context);
                                    TaskUtil.getInstance().resume(getDirection());
                                    refreshHeaderState((TextView) v, false);
                                }
                            }).show();
                } else {
                    TaskUtil.getInstance().resume(getDirection());
                    notifyDataSetChanged();
                    refreshHeaderState((TextView) v, false);
                }
            } else {
                TaskUtil.getInstance().pause(getDirection());
                refreshHeaderState((TextView) v, true);
            }
        }
    }

    /**
     * 刷新任务运行按钮
     */
    protected abstract void refreshHeaderState(TextView v, boolean pause);
}
