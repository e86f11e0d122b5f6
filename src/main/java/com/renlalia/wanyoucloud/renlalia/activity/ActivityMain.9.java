package com.renlalia.wanyoucloud.renlalia.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.TaskUtil;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

/**
 * Reacts to numbered notifications from MySubjects. currentFragment selects which page handles a
 * refresh or file operation.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {
    private int task_running, task_with_out_running;

    private TextView tv_rename, tv_open_folder, tv_share, tv_detail, tv_move, tv_download;
    private TextView tv_more, tv_permissions, tv_dynamic, tv_collect, tv_delete, tv_selectAll;
    private TextView tv_delete_recycle, tv_recover_recycle;

    private View actionBar_operate;

    // 设备传输Page
    private TextView mTvShareCopy, mTvShareDetail;

    private String s_Format;
    // 需要显示不同的Fragment
    MainFileFragment mainFileFragment;
    FragmentSearch fragmentSearch; // 搜索Fragment
    FragmentRecycle fragmentRecycle;
    // 本地页面
    FragmentLocal mFragmentLocal;
    FragmentCategory mFragmentCategory; // 分类
    FragmentRecently mFragmentRecently; // 最近
    FragmentCollect mFragmentCollect; // 收藏
    FragmentColelctSearch mFragmentColelctSearch; // 搜索收藏内容
    FragmentCommonList mFragmentCommon; // 共享文件
    FragmentShareItem mFragmentShareFile; // 设备传输页面


    /**
     * Starts at 1, the code Update treats as the main file page.
     */
    private int currentFragment = 1;

    /**
     * Method codes: 0 mode change and refresh, 4 selection change, 10 and 12 task counts, 1 server
     * change, 5 delete, 6 rename, 7 move, 15 unzip, 8 copy. Any other code is ignored.
     */
    @Override
    public void Update(int method) {
        switch (method) {
            case 0:
                switchActionBar();
                switchBottomBar();
                // Each branch calls its fragment without a null check, so the fragment matching
                // currentFragment must already exist. Codes with no branch (4, 6, 9, 12) only
                // switch the bars.
                if (currentFragment == 1) {
                    mainFileFragment.refreshData();
                } else if (currentFragment == 14) {
                    mFragmentCategory.refreshData();
                } else if (currentFragment == 5) {
                    fragmentSearch.refreshData();
                } else if (currentFragment == 11) {
                    mFragmentColelctSearch.refreshData();
                } else if (currentFragment == 8) {
                    mFragmentCommon.refreshData();
                } else if (currentFragment == 3) {
                    mFragmentRecently.refreshData();
                } else if (currentFragment == 7) {
                    fragmentRecycle.refreshData();
                } else if (currentFragment == 2) {
                    mFragmentCollect.refreshData();
                } else if (currentFragment == 10) {
                    mFragmentShareFile.refreshData();
                } else if (currentFragment == 13) {
                    mFragmentLocal.refreshData();
                }

                // The selection is cleared only after the current fragment has refreshed. Mode 1
                // keeps the selection; modes 0 and 2 drop it.
                if (MySubjects.getInstance().getModeSubject().getMode() == 0 ||
                        MySubjects.getInstance().getModeSubject().getMode() == 2) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                }
                break;
            case 4:
                switchBottomMenu();
                Drawable collect = getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_lenovo);
                Drawable collected = getResources().getDrawable(R.drawable.nas_filectrl_icon_collected_lenovo);

                // The count is read once here. When it is 0 and mode is 1, the clear below does
                // not change it, and neither size branch further down runs, so the operation
                // buttons keep their previous state.
                int fileSize = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size();
                if (fileSize == 0) {
                    if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getModeSubject().setMode(2);
                        // 选择文件为零， 同时点击的是编辑按钮， 所以要主动发布选择文件改变的消息
                        MySubjects.getInstance().getModeSubject().Notify();
                    }
                    ((TextView) (actionBar_operate.getTag(R.id.tv_title))).setText(R.string.select_files);
                } else {
                    String files_choosed = getResources().getString(R.string.select_files_choosed);
                    // With three selected files, the format string receives "(3)" as its argument.
                    s_Format = String.format(files_choosed,
                            "(" + MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() + ")");
                    ((TextView) (actionBar_operate.getTag(R.id.tv_title))).setText(s_Format);
                }

                if (fileSize == 1) {

                    AbsFile afile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
                    // 判断是否是收藏
                    if (afile.isCollect()) {
                        tv_collect.setText(R.string.uncollection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collected, null, null);
                    } else {
                        tv_collect.setText(R.string.collection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect, null, null);
                    }
                    tv_open_folder.setClickable(true);
                    tv_open_folder.setAlpha(1.0f);
                    tv_share.setClickable(true);
                    tv_share.setAlpha(1.0f);
                    tv_rename.setClickable(true);
                    tv_rename.setAlpha(1.0f);
                    tv_detail.setClickable(true);
                    tv_detail.setAlpha(1.0f);
                    tv_permissions.setClickable(true);
                    tv_permissions.setAlpha(1.0f);
                    tv_dynamic.setClickable(true);
                    tv_dynamic.setAlpha(1.0f);

                    //在空间根目录中不能打开，重命名，移动，删除 分类是根
                    if (currentFragment == 1 || currentFragment == 14) {
                        boolean is = mainFileFragment.isInTop();
                        if (mainFileFragment.getSpace() != 1 && is) {
                            tv_rename.setClickable(false);
                            tv_rename.setAlpha(0.5f);
                            tv_delete.setClickable(false);
                            tv_delete.setAlpha(0.5f);
                            tv_detail.setClickable(false);
                            tv_detail.setAlpha(0.5f);
                            tv_move.setClickable(false);
                            tv_move.setAlpha(0.5f);
                        } else {
                            tv_rename.setClickable(true);
                            tv_rename.setAlpha(1.0f);
                            tv_detail.setClickable(true);
                            tv_detail.setAlpha(1.0f);
                            tv_delete.setClickable(true);
                            tv_delete.setAlpha(1.0f);
                            tv_move.setClickable(true);
                            tv_move.setAlpha(1.0f);
                        }
                    }

                    // 选中文件的资源是否可用
                    if (!TextUtils.isEmpty(afile.getNodePath())) {

                        int space = afile.getSpaceId();
                        String pLocation = afile.getLocation();
                        if (!TextUtils.isEmpty(pLocation)) {
                            // Splitting a location with a leading slash yields an empty first
                            // element: "/a/b" gives ["", "a", "b"] (length 3, movable), while "/a"
                            // gives ["", "a"] (length 2, not movable outside space 1). An empty
                            // location skips this check, so tv_move keeps the state set earlier.
                            String[] parts = pLocation.split("/");
                            // 但如果是公共空间，文件是顶级文件或子一级文件此功能不可用
                            if (space != 1) {
                                if (parts != null && parts.length > 2) { // 二级以后目录可移动
                                    tv_move.setClickable(true);
                                    tv_move.setAlpha(1.0f);
                                } else {
                                    tv_move.setClickable(false);
                                    tv_move.setAlpha(0.5f);
                                }
                            } else {
                                tv_move.setClickable(true);
                                tv_move.setAlpha(1.0f);
                            }
                        }

                        if (afile.getSpaceId() == 3) {
                            tv_share.setClickable(false);
                            tv_share.setAlpha(0.5f);
                        } else {
                            tv_share.setClickable(true);
                            tv_share.setAlpha(1.0f);
                        }
                        tv_download.setClickable(true);
                        tv_download.setAlpha(1.0f);
                        tv_more.setClickable(true);
                        tv_more.setAlpha(1.0f);
                    } else {
                        tv_share.setClickable(false);
                        tv_share.setAlpha(0.5f);
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);

                        tv_download.setClickable(false);
                        tv_download.setAlpha(0.5f);
                        //最近部分置灰，其他（如本地）展示更多里面的功能
                        tv_more.setClickable(true);
                        tv_more.setAlpha(0.5f);

                    }
                } else if (fileSize > 1) {
                    // 选择的文件中是否包含disk和nas 的根目录
                    boolean isNasRoot = false;
                    for (AbsFile file : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
                        if(TextUtils.isEmpty(file.getLocation())){
                            continue;
                        }
                        // Same rule as the single-file case: outside space 1, a location of
                        // exactly two parts, such as "/a", counts as a root entry. Files with an
                        // empty location were skipped above and never set the flag.
                        String[] parts = file.getLocation().split("/");
                        if (file.getSpaceId() != 1) {
                            if (parts.length == 2) {
                                isNasRoot = true;
                                break;
                            }
                        }
                    }
                    boolean isAllHaveNodePath = true;
                    boolean isAllCollect = true;
                    // One pass fills both flags with no early exit, because either can turn false
                    // on any file.
                    for (AbsFile absFile : MySubjects.getInstance().getSelectFileSubject().getSelectedFiles()) {
                        if (TextUtils.isEmpty(absFile.getNodePath())) {
                            // 资源不可用
                            isAllHaveNodePath = false;
                        }
                        if (!absFile.isCollect()) {
                            isAllCollect = false;
                        }
                    }
                    if (!isAllHaveNodePath) {
                        tv_collect.setClickable(false);
                        Drawable collect_none = getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_none_lenovo);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_969696));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect_none, null, null);
                    }
                    // This block always runs and makes the button clickable with the normal colour
                    // and icon. The greyed look set just above therefore never stays visible.
                    if (isAllCollect) { // 不可用时候，只能显示 收藏
                        tv_collect.setText(R.string.uncollection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collected, null, null);
                    } else {
                        tv_collect.setText(R.string.collection);
                        tv_collect.setClickable(true);
                        tv_collect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        tv_collect.setCompoundDrawablesWithIntrinsicBounds(null, collect, null, null);
                    }

                    if (!isAllHaveNodePath) { // 资源不可用
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);
                        tv_download.setClickable(false);
                        tv_download.setAlpha(0.5f);
                        tv_more.setClickable(false);
                        tv_more.setAlpha(0.5f);

                    } else {
                        tv_move.setClickable(true);
                        tv_move.setAlpha(1.0f);
                        tv_download.setClickable(true);
                        tv_download.setAlpha(1.0f);
                        tv_more.setClickable(true);
                        tv_more.setAlpha(1.0f);
                    }
                    tv_share.setClickable(false);
                    tv_share.setAlpha(0.5f);
                    tv_open_folder.setClickable(false);
                    tv_open_folder.setAlpha(0.5f);
                    tv_rename.setClickable(false);
                    tv_rename.setAlpha(0.5f);
                    tv_detail.setClickable(false);
                    tv_detail.setAlpha(0.5f);
                    tv_permissions.setClickable(false);
                    tv_permissions.setAlpha(0.5f);
                    tv_dynamic.setClickable(false);
                    tv_dynamic.setAlpha(0.5f);

                    // This check runs last, so its tv_move setting overrides the node-path
                    // decision above. Only the root-entry test decides the final move state for
                    // multi-selection.
                    if (isNasRoot) {
                        tv_delete.setClickable(false);
                        tv_delete.setAlpha(0.5f);
                        tv_move.setClickable(false);
                        tv_move.setAlpha(0.5f);
                    } else {
                        tv_delete.setClickable(true);
                        tv_delete.setAlpha(1.0f);
                        tv_move.setClickable(true);
                        tv_move.setAlpha(1.0f);
                    }
                }
                // 根目录回收站的操作按钮置灰
                if (currentFragment == 7) {
                    // Unlike case 0, this null check lets a selection update arrive before the
                    // recycle page exists. Only alpha changes here; clickability is left as it
                    // was.
                    if (fragmentRecycle != null) {
                        if (fragmentRecycle.isRoot()) {
                            tv_delete_recycle.setAlpha(0.5f);
                            tv_recover_recycle.setAlpha(0.5f);
                        } else {
                            tv_delete_recycle.setAlpha(1.0f);
                            tv_recover_recycle.setAlpha(1.0f);
                        }
                    }
                }
                //当在传输页面时不允许多选分享
                if (currentFragment == 10) {
                    // On the transfer page, more than one selection disables both share detail and
                    // copy; zero or one enables them.
                    if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() > 1) {
                        mTvShareDetail.setTextColor(getResources().getColor(R.color.text_color_969696));
                        Drawable unsharedetails = getResources().getDrawable(R.drawable.icon_unsharedetails);
                        mTvShareDetail.setCompoundDrawablesWithIntrinsicBounds(null, unsharedetails, null, null);
                        mTvShareDetail.setClickable(false);

                        mTvShareCopy.setTextColor(getResources().getColor(R.color.text_color_969696));
                        Drawable copy_none = getResources().getDrawable(R.drawable.nas_filectrl_icon_copy_none_lenovo);
                        mTvShareCopy.setCompoundDrawablesWithIntrinsicBounds(null, copy_none, null, null);
                        mTvShareCopy.setClickable(false);
                    } else {
                        mTvShareDetail.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable sharedetails = getResources().getDrawable(R.drawable.icon_sharedetails);
                        mTvShareDetail.setCompoundDrawablesWithIntrinsicBounds(null, sharedetails, null, null);
                        mTvShareDetail.setClickable(true);

                        mTvShareCopy.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable copy = getResources().getDrawable(R.drawable.nas_filectrl_icon_copy_lenovo);
                        mTvShareCopy.setCompoundDrawablesWithIntrinsicBounds(null, copy, null, null);
                        mTvShareCopy.setClickable(true);
                    }
                }

                if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                    ((TextView) (actionBar_operate.getTag(R.id.tv_select_all))).setText(R.string.select_files_deselect_all);
                } else {
                    ((TextView) (actionBar_operate.getTag(R.id.tv_select_all))).setText(R.string.select_files_select_all);
                }
                tv_selectAll.setTextColor(getResources().getColor(R.color.text_color_333333));

                break;
            case 10:
                // Only the size is kept; list 0 and list 3 feed separate counters.
                task_running = TaskUtil.getInstance().getRunningTaskList(0).size();
                break;
            case 12:
                task_with_out_running = TaskUtil.getInstance().getRunningTaskList(3).size();
                break;
            case 1:
                changeServer();
                break;
            case 5:

                // setCId is called before every operation branch except copy on the local page,
                // which goes straight to mFragmentLocal.
                setCId();
                if (currentFragment == 7) {
                    if (fragmentRecycle != null) {
                        fragmentRecycle.doDelete();
                    }
                } else if (currentFragment == 13) {
                    mFragmentLocal.deleteFiles();
                } else {
                    // Every page other than the recycle page (7) and the local page (13) uses the
                    // activity's own delete.
                    deleteFiles();
                }
                break;
            case 6:
                setCId();
                String newName = MySubjects.getInstance().getRenameSubject().getNewName();
                if (currentFragment == 13) {
                    mFragmentLocal.renameFile(newName);
                } else {
                    renameFile(newName);
                }
                break;
            case 7: // 移动
                setCId();
                moveFiles(
                        MySubjects.getInstance().getMoveToSubject().getPath(),
                        MySubjects.getInstance().getMoveToSubject().getSpace(),
                        MySubjects.getInstance().getMoveToSubject().getDestLocation(),
                        MySubjects.getInstance().getMoveToSubject().getIsCover());
                break;
            case 15: // 解压
                // The target is read from the subject before setCId runs, whereas move calls
                // setCId first and reads the subject afterwards.
                SmartPath zipPath = MySubjects.getInstance().getZipToSubject().getPath();
                int zipSpace = MySubjects.getInstance().getZipToSubject().getSpace();
                String zipDest = MySubjects.getInstance().getZipToSubject().getDestLocation();
                setCId();
                unZipFiles(zipPath, zipSpace, zipDest);
                break;
            case 8: // 拷贝
                int copyCover = MySubjects.getInstance().getCopyToSubject().getIsCover();
                SmartPath copyPath = MySubjects.getInstance().getCopyToSubject().getPath();
                int copySpace = MySubjects.getInstance().getCopyToSubject().getSpace();
                String copyDest = MySubjects.getInstance().getCopyToSubject().getDestLocation();
                // The local page copies using only the path; cover mode, space and destination are
                // ignored there.
                if (currentFragment == 13) {
                    mFragmentLocal.copyFile(copyPath);
                } else {
                    setCId();
                   copyFiles(copyPath, copySpace, copyDest, copyCover);
                }
                break;
            default:
                break;
        }
    }

}
