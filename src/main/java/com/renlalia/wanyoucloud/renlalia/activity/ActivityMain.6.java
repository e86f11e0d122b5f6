package com.renlalia.wanyoucloud.renlalia.activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSettings;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import java.util.List;

/**
 * activity作为主界面的主要容器和功能
 *   1：负责控制fragment的切换
 *   2：控制底部选项卡，以及底部按钮的功能
 */

public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener{
    MainFileFragment mainFileFragment;
    FragmentRecycle fragmentRecycle;
    FragmentSearch fragmentSearch;
    FragmentSettings fragmentSetting;
    FragmentCollect mFragmentCollect;
    FragmentRecently mFragmentRecently;
    FragmentShareItem mFragmentShareFile;
    FragmentCommonList mFragmentCommon;
    FragmentLocal mFragmentLocal;
    FragmentColelctSearch mFragmentColelctSearch;
    FragmentCategory mFragmentCategory;

    private RelativeLayout actionBar;
    private MyRadioGroup rpTab;
    private RadioButton rb_file;
    private ImageView add_main;
    private View layout_bottom;
    private LinearLayout recycle_operate;
    private LinearLayout private_operation;
    private LinearLayout share_operation;

    private TextView tv_collect;
    private TextView tv_delete;
    private TextView tv_delete_history;
    private TextView tv_detail;
    private TextView tv_download;
    private TextView tv_dynamic;
    private TextView tv_more;
    private TextView tv_move;
    private TextView tv_open_folder;
    private TextView tv_permissions;
    private TextView tv_rename;
    private TextView tv_share;

    /**
     * 当前显示的界面，默认为个人界面
     */
    private int currentFragment = 1;
    /**
     * Within this class, this flag is reset only when switching to page 1.
     */
    public boolean isfromtaskpage = false;
    /**
     * 当前分类
     */
    private int nodeType;


    /**
     * Page codes: 1 personal, 2 collect, 3 recently, 4 settings, 5 search, 7 recycle, 8 common, 10
     * share, 11 mFragmentColelctSearch, 13 local, 14 category. Only 1 to 4 keep the bottom tab
     * bar. Any other code leaves fragments and currentFragment unchanged but still clears the
     * selection and refreshes the action bar. Every fragment field must be assigned before this
     * runs.
     */
    public void switchFragment(int num) {
        // Any selection from the previous page is cleared before the switch, including for codes
        // that change no page.
        clearSelectFiles();//进入底部菜单选择时，清除所有选中的文件
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (num) {
            case 1://个人
                nodeType = 0;
                isfromtaskpage = false;
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentRecently);
                transaction.show(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);

                // The current remote server is pushed on every return to page 1, so a server
                // change made elsewhere takes effect here.
                mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                currentFragment = 1;
                showbuttombar();
                showaddmian();
                break;
            case 2://收藏
                actionBar.setVisibility(View.VISIBLE);
                transaction.show(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 2;

                showbuttombar();
                showaddmian();
                break;
            case 3://最近
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.show(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 3;
                showbuttombar();
                showaddmian();
                break;
            case 4://设置
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.hide(mFragmentShareFile);
                transaction.show(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                transaction.hide(mFragmentLocal);
                currentFragment = 4;
                // Space usage is requested every time the settings page is shown.
                fragmentSetting.getSpaceTotalUsed();
                showbuttombar();
                showaddmian();
                break;

            case 5://搜索
                fragmentSearch.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                // Space, path and node type are copied only when the search starts from page 1.
                // This check must run before currentFragment is set to 5 below; from any other
                // page the search keeps the values it already had.
                if (currentFragment == 1) {
                    fragmentSearch.setNodeType(nodeType);
                    fragmentSearch.setSpace(mainFileFragment.getSpace());
                    fragmentSearch.setRealPath(mainFileFragment.getRealPath());
                }
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.show(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(mFragmentLocal);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 5;
                hidebuttombar();
                break;
            case 7: //回收站
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.show(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                // The recycle page is pointed at CommonData.recycleId each time it is opened.
                fragmentRecycle.setSpace(CommonData.recycleId);
                currentFragment = 7;
                hidebuttombar();
                break;
            case 8://常用
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(mFragmentShareFile);
                transaction.hide(fragmentSearch);
                transaction.show(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                mFragmentCommon.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                // The common page takes its space from the recently page, not from the personal
                // page.
                mFragmentCommon.setSpace(mFragmentRecently.getSpace());
                mFragmentCommon.setNodeType(0);
                // The list is refreshed after server, space and node type are set, so it loads
                // with the new values.
                mFragmentCommon.refreshFileList();
                currentFragment = 8;
                hidebuttombar();
                break;
            case 10://分享文件
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(mFragmentCollect);
                transaction.show(mFragmentShareFile);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.hide(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 10;
                hidebuttombar();
                if(mFragmentShareFile!= null ){
                    mFragmentShareFile.refreshNewData();
                }
                break;
            case 11:
                mFragmentColelctSearch.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentLocal);
                transaction.show(mFragmentColelctSearch);
                transaction.hide(mFragmentCategory);
                currentFragment = 11;
                hidebuttombar();
                break;
            case 13: //本地文件
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.show(mFragmentLocal);
                transaction.hide(mFragmentCategory);
                currentFragment = 13;
                hidebuttombar();
                break;
            case 14: //分类

                mFragmentCategory.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());

                // Same rule as search: the space and path come from mainFileFragment only when
                // leaving page 1, and the check must run before currentFragment becomes 14.
                if (currentFragment == 1) {
                    mFragmentCategory.setSpace(mainFileFragment.getSpace());
                    mFragmentCategory.setRealPath(mainFileFragment.getRealPath());
                }
                actionBar.setVisibility(View.VISIBLE);
                transaction.hide(fragmentSetting);
                transaction.hide(mFragmentRecently);
                transaction.hide(mFragmentCollect);
                transaction.hide(mainFileFragment);
                transaction.hide(fragmentSearch);
                transaction.hide(mFragmentShareFile);
                transaction.hide(mFragmentCommon);
                transaction.hide(mFragmentLocal);
                transaction.hide(fragmentRecycle);
                transaction.hide(mFragmentColelctSearch);
                transaction.show(mFragmentCategory);
                currentFragment = 14;
                hidebuttombar();
                // Here nodeType is whatever was last stored. In this class that value is only ever
                // set to 0, by page 1.
                mFragmentCategory.setNodeType(nodeType);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved. In that
        // case this hide/show can be lost on restore, and the page may not match currentFragment.
        transaction.commitAllowingStateLoss();
        // This runs after currentFragment is updated, so the action bar is switched for the new
        // page.
        switchActionBar();
    }

    /**
     * 切换到常用界面
     *
     * @param space 空间
     * @param path  标题
     * @param from  来源
     */
    public void switchCommonFragment(int space, String path,int from) {
        // This ends on page 8 like switchFragment(8), but space, title and source come from the
        // caller instead of the recently page.
        clearSelectFiles();//进入底部菜单选择时，清除所有选中的文件
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        actionBar.setVisibility(View.VISIBLE);
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.hide(mFragmentCollect);
        transaction.hide(mainFileFragment);
        transaction.hide(mFragmentShareFile);
        transaction.hide(fragmentSearch);
        transaction.show(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentCategory);

        mFragmentCommon.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
        mFragmentCommon.setSpace(space);
        mFragmentCommon.setFrom(from);
        mFragmentCommon.setTitle(path);
        mFragmentCommon.setNodeType(0);
        // The refresh must stay after setSpace, setFrom, setTitle and setNodeType, or it would
        // load with the previous values.
        mFragmentCommon.refreshFileList();
        currentFragment = 8;
        hidebuttombar();

        transaction.commitAllowingStateLoss();
        switchActionBar();
    }


    /**
     * 打开文件所在的父目录
     *
     * @param file 文件
     */
    public void openCurrentFatherFolder(AbsFile file) {
        // The file tab is checked first so the tab bar matches page 1 once switchFragment(1) has
        // run.
        rpTab.check(rb_file.getId());
        switchFragment(1);
        String location = file.getLocation();
        int from = 0;
        if (!TextUtils.isEmpty(location)) {
            // Depth is the segment count minus 2. The leading "/" yields an empty first element
            // and split drops trailing empties. For example, "/a/b/c" gives ["", "a", "b", "c"],
            // so from = 2. Two segments or fewer leave from at 0.
            String[] paths = location.trim().split("/");
            if (paths != null) {
                if (paths.length > 2) {
                    from = paths.length - 2;
                }
            }
            // lastIndexOf keeps everything before the final occurrence of the name, including the
            // separator: "/a/b/c.txt" becomes "/a/b/". If the name is not found, location is
            // passed on whole.
            int end = location.lastIndexOf(file.getFileName());
            if (end >= 0) {
                location = location.substring(0, end);
            }
        }
        String nodePath = file.getNodePath();
        // The cut point drops the separator before the name, so "/x/y/f" with name "f" gives
        // "/x/y". The name must not start the path: at index 0 the end becomes -1 and substring
        // throws. Unlike location, nodePath is used without a null or empty check.
        int endPath = nodePath.lastIndexOf(file.getFileName());
        if (endPath >= 0) {
            nodePath = nodePath.substring(0, endPath - 1);
        }
        String realPath = file.getRealPath();
        int endRealPath = realPath.lastIndexOf(file.getFileName());
        // Same rule as nodePath: "/r/s/f" becomes "/r/s", and a name at index 0 makes substring
        // throw. The result has no trailing separator, while location keeps its separator.
        if (endRealPath >= 0) {
            realPath = realPath.substring(0, endRealPath - 1);
        }
        // The page is already switched to personal here; the fragment opens the parent with the
        // trimmed paths and depth.
        mainFileFragment.openFatherFolder(file.getSpaceId(), nodePath, realPath, from, location);
    }

    /**
     * 打开该文件夹
     *
     * @param file 文件夹
     */
    public void openCurrentFolder(AbsFile file) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        actionBar.setVisibility(View.VISIBLE);
        rpTab.check(rb_file.getId());
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.show(mainFileFragment);
        transaction.hide(fragmentSearch);
        transaction.hide(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentCollect);
        transaction.hide(mFragmentShareFile);
        transaction.hide(mFragmentCategory);

        mainFileFragment.setServer(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer());
        currentFragment = 1;
        showbuttombar();
        showaddmian();
        // The commit happens before openCurrentFolder, so the file page is queued to show before
        // the folder loads into it.
        transaction.commitAllowingStateLoss();
        switchActionBar();

        String location = file.getLocation();
        int from = 0;
        String[] paths;
        if (!TextUtils.isEmpty(location)) {
            // Unlike the parent-folder case, depth here is the segment count minus 1, because the
            // folder itself is opened. For example, "/a/b" gives ["", "a", "b"], so from = 2. An
            // empty location leaves from at 0 and passes location through as is.
            paths = location.trim().split("/");
            if (paths != null && paths.length > 1) {
                from = paths.length - 1;
            }
        }
        mainFileFragment.openCurrentFolder(file.getSpaceId(), file.getNodePath(), file.getRealPath(), from, location);
    }


    /**
     * 切换底部工具栏得显示与隐藏
     */
    public void switchBottomBar() {
        int i = MySubjects.getInstance().getModeSubject().getMode();
        switch (i) {
            case 0://正常模式
            case 2:
                // This page set must match the pages for which switchFragment calls hidebuttombar.
                // Otherwise leaving selection mode would bring the tab bar back on those pages.
                if ((currentFragment == 13) || (currentFragment == 11) || (currentFragment == 7) || (currentFragment == 5) || (currentFragment == 8) || (currentFragment == 10) || (currentFragment == 14)) {
                    hidebuttombar();
                    break;
                }
                showaddmian();
                rpTab.setVisibility(View.VISIBLE);
                break;
            case 1://选择模式
                // INVISIBLE rather than GONE keeps the add button's space in the layout.
                add_main.setVisibility(View.INVISIBLE);
                // Pages 1, 14, 5, 8 and 11 use the private operation bar. switchBottomMenu has no
                // case for 8, so on page 8 the menu items keep the visibility they last had.
                if ((currentFragment == 1) || (currentFragment == 14) || (currentFragment == 5) || (currentFragment == 8) || (currentFragment == 11)) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    recycle_operate.setVisibility(View.GONE);
                    share_operation.setVisibility(View.GONE);
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 3) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);//回收站
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 2) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);//回收站
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                } else if (currentFragment == 7) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    private_operation.setVisibility(View.GONE);
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.VISIBLE);
                } else if (currentFragment == 10) {
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    private_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);
                    share_operation.setVisibility(View.VISIBLE);
                } else if (currentFragment == 13) {//本地文件
                    if (layout_bottom.getVisibility() != View.VISIBLE) {
                        layout_bottom.setVisibility(View.VISIBLE);
                    }
                    share_operation.setVisibility(View.GONE);
                    recycle_operate.setVisibility(View.GONE);
                    private_operation.setVisibility(View.VISIBLE);
                    switchBottomMenu();
                }
                // The visibility is checked first so an already hidden tab bar is not set again.
                if (rpTab.getVisibility() != View.GONE) {
                    rpTab.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * 切换底部工具栏得显示与隐藏,对底部按钮的操作
     */
    public void switchBottomMenu() {
        List<AbsFile> listFile = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        // With no selection the menu items keep their previous visibility.
        if (listFile == null || listFile.size() == 0) {
            return;
        }
        // Pages without a case (4, 7, 8, 10) leave every item as it was.
        switch (currentFragment) {
            case 1:
            case 14:
            case 5:
                //按第一个选中文件所在的空间切换菜单
                AbsFile file = listFile.get(0);
                // The menu follows only the first selected file's space, so a mixed selection gets
                // the menu of whichever file was selected first. Space id 3 swaps the share, move,
                // download and collect group for the delete, permissions, rename and dynamic
                // group.
                if (file.getSpaceId() == 3) {
                    tv_share.setVisibility(View.GONE);
                    tv_move.setVisibility(View.GONE);
                    tv_download.setVisibility(View.GONE);
                    tv_collect.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.VISIBLE);
                    tv_permissions.setVisibility(View.VISIBLE);
                    tv_rename.setVisibility(View.VISIBLE);
                    tv_open_folder.setVisibility(View.GONE);
                    tv_delete_history.setVisibility(View.GONE);
                    tv_dynamic.setVisibility(View.VISIBLE);
                } else {
                    tv_share.setVisibility(View.VISIBLE);
                    tv_move.setVisibility(View.VISIBLE);
                    tv_download.setVisibility(View.VISIBLE);
                    tv_collect.setVisibility(View.VISIBLE);
                    tv_delete.setVisibility(View.GONE);
                    tv_permissions.setVisibility(View.GONE);
                    tv_rename.setVisibility(View.GONE);
                    tv_open_folder.setVisibility(View.GONE);
                    tv_delete_history.setVisibility(View.GONE);
                    tv_dynamic.setVisibility(View.GONE);
                }
                tv_more.setVisibility(View.VISIBLE);
                tv_detail.setVisibility(View.GONE);
                break;
            case 2:
            case 11:
                tv_detail.setVisibility(View.GONE);
                tv_share.setVisibility(View.VISIBLE);
                tv_move.setVisibility(View.VISIBLE);
                tv_download.setVisibility(View.VISIBLE);
                tv_collect.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_rename.setVisibility(View.GONE);
                tv_open_folder.setVisibility(View.GONE);
                tv_dynamic.setVisibility(View.GONE);
                tv_delete_history.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);

                break;
            case 3:
                tv_detail.setVisibility(View.GONE);
                tv_share.setVisibility(View.GONE);
                tv_move.setVisibility(View.GONE);
                tv_download.setVisibility(View.VISIBLE);
                tv_collect.setVisibility(View.VISIBLE);
                tv_delete.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_rename.setVisibility(View.GONE);
                tv_open_folder.setVisibility(View.VISIBLE);
                tv_delete_history.setVisibility(View.VISIBLE);
                tv_dynamic.setVisibility(View.GONE);
                tv_more.setVisibility(View.VISIBLE);
                break;
            // The local page is the only one that hides "more" and shows "detail".
            case 13://本地文件
                tv_more.setVisibility(View.GONE);
                tv_detail.setVisibility(View.VISIBLE);
                tv_share.setVisibility(View.VISIBLE);
                tv_move.setVisibility(View.GONE);
                tv_download.setVisibility(View.GONE);
                tv_collect.setVisibility(View.GONE);
                tv_permissions.setVisibility(View.GONE);
                tv_delete.setVisibility(View.VISIBLE);
                tv_rename.setVisibility(View.VISIBLE);
                tv_open_folder.setVisibility(View.GONE);
                tv_dynamic.setVisibility(View.GONE);
                tv_delete_history.setVisibility(View.GONE);
                break;
        }
    }
}
