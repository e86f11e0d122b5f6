package com.renlalia.wanyoucloud.renlalia.activity;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCategory;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentColelctSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCollect;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentCommonList;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentFiles;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentLocal;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecently;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentRecycle;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSearch;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

/**
 * Hosts the file-browsing fragments and switches the top bar between a common bar and a selection
 * bar. currentFragment holds an integer code for the visible screen; the branches below read 1 as
 * mainFileFragment, 2 as mFragmentCollect, 3 as mFragmentRecently, 5 as fragmentSearch, 7 as
 * fragmentRecycle, 8 as mFragmentCommon, 10 as mFragmentShareFile, 11 as mFragmentColelctSearch,
 * 13 as mFragmentLocal and 14 as mFragmentCategory.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {
    private RadioButton rb_file;
    private MyRadioGroup rpTab;

    private View actionBar_Common; // 公共自定义标题
    private View actionBar_operate; // 选择内容后显示的自定义标题

    public static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE };

    MainFileFragment mainFileFragment;
    FragmentRecently mFragmentRecently;
    FragmentLocal mFragmentLocal;
    FragmentCollect mFragmentCollect;
    FragmentCategory mFragmentCategory;
    FragmentSearch fragmentSearch;
    FragmentCommonList mFragmentCommon;
    FragmentRecycle fragmentRecycle;
    FragmentShareItem mFragmentShareFile;
    FragmentColelctSearch mFragmentColelctSearch;

    private int nodeType;

    /**
     * Starts at 1, so before any switch the handlers below act on mainFileFragment.
     */
    private int currentFragment = 1;
    private DrawerLayout mDrawerLayout;
    private TextView tv_selectAll;
    private TextView tv_title_selected;
    private RelativeLayout LT;



    /**
     * Only write access is checked, but all of PERMISSIONS_STORAGE is requested when it is
     * missing. The result comes back to the permission callback with request code 1.
     */
    private void checkPermissions() {
        int permission = ActivityCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //没有写的权限，去申请写的权限，会弹出对话框
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
        }
    }

    private RelativeLayout actionBar;
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Builds both bars and adds them to the same container. Which one is visible is decided
     * elsewhere.
     */
    private void initActionBar() {
        // 初始化公共导航栏
        actionBar = (RelativeLayout) findViewById(R.id.top);
        // A throwaway parent with attachToRoot false lets the inflater resolve the root layout
        // params without attaching the view. The view is added to actionBar at the end of this
        // method.
        LinearLayout linearLayout = new LinearLayout(this);
        actionBar_operate = LayoutInflater.from(this).inflate(R.layout.action_bar_select_files, linearLayout, false);
        tv_title_selected = actionBar_operate.findViewById(R.id.tv_title);
        TextView tv_cancel = actionBar_operate.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling leaves selection mode: clear the shared selection, drop the
                // all-selected flag and set mode 0. Each subject is notified after its state
                // changes, so observers never see a half-reset state.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                MySubjects.getInstance().getModeSubject().setMode(0);
                MySubjects.getInstance().getModeSubject().Notify();
                // The title view is read through the tag set further down. The listener only runs
                // on a click, after initActionBar has stored that tag.
                TextView tv_title = (TextView) actionBar_operate.getTag(R.id.tv_title);
                tv_title.setText(R.string.select_files);
            }
        });
        tv_selectAll = (TextView) actionBar_operate.findViewById(R.id.tv_select_all);
        tv_selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every branch toggles: if all files are already selected it clears the selection,
                // otherwise it replaces it with the visible fragment's current files. Clearing
                // before addAll keeps the list free of duplicates. A code with no branch here,
                // such as 4, does nothing. The matching fragment field must be non-null for its
                // code.
                if (currentFragment == 11) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentColelctSearch.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    // Called after Notify so the list redraws with the selection state it just
                    // received.
                    mFragmentColelctSearch.refreshData();
                }else if (currentFragment == 3){
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentRecently.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentRecently.refreshData();
                } else if (currentFragment == 2) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCollect.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCollect.refreshData();
                }
                else if(currentFragment == 1){
                    FragmentFiles fragment = mainFileFragment;
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragment.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragment.refreshData();
                }
                else if (currentFragment == 14) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCategory.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCategory.refreshData();
                } else if (currentFragment == 8) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentCommon.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentCommon.refreshData();
                }
                else if (currentFragment == 7) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragmentRecycle.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragmentRecycle.refreshData();
                }
                else if (currentFragment == 5) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(fragmentSearch.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    fragmentSearch.refreshData();
                }
                else if (currentFragment == 10){
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentShareFile.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentShareFile.refreshData();
                }
                else if (currentFragment == 13) {
                    if (MySubjects.getInstance().getSelectFileSubject().isFileAllSelected()) {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }else {
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().addAll(mFragmentLocal.getCurrentFiles());
                        MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(true);
                        MySubjects.getInstance().getSelectFileSubject().Notify();
                    }
                    mFragmentLocal.refreshData();
                }
            }
        });
        // Child views are stored as tags keyed by their own ids, so code holding only the bar view
        // can reach them.
        actionBar_operate.setTag(R.id.tv_select_all, tv_selectAll);
        actionBar_operate.setTag(R.id.tv_title, tv_title_selected);
        actionBar_operate.setTag(R.id.tv_cancel, tv_cancel);

        linearLayout = new LinearLayout(this);
        actionBar_Common = LayoutInflater.from(this).inflate(R.layout.action_bar_main_lenovo, linearLayout, false);
        ImageView back = actionBar_Common.findViewById(R.id.iv_back);
        back.setVisibility(View.GONE);
        // The back button starts hidden (GONE) and is shown elsewhere. It always closes the
        // file-type filter view first.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                if (currentFragment == 7) {
                    // When the recycle fragment consumes the back press, for example by leaving a
                    // subfolder, the tab stays where it is. Otherwise it returns to the Files tab.
                    boolean result = fragmentRecycle.onBackKeyPressed();
                    if (result) {
                        return;
                    }
                    rpTab.check(rb_file.getId());
                    switchFragment(1);
                    // Reset after the switch so the current space matches the main file fragment
                    // again.
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 14) {
                    rpTab.check(rb_file.getId());

                    // The search is cancelled before leaving the category screen. Otherwise it
                    // would still be active the next time the screen opens.
                    if (mFragmentCategory != null) {
                        mFragmentCategory.cancleSearch();
                    }
                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 10) {
                    rpTab.check(rb_file.getId());

                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                } else if (currentFragment == 13) {
                    rpTab.check(rb_file.getId());

                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();
                    showbuttombar();
                    showaddmian();
                }
                else if (currentFragment == 11) {
                    // The back press is offered to mFragmentCommon here. Only when it declines
                    // does the screen go back to code 2.
                    if (mFragmentCommon.onBackKeyPressed()) {
                        return;
                    }
                    switchFragment(2);

                } else if (currentFragment == 8) {

                    // The common list returns to screen 11 only when it was opened from there.
                    // From anywhere else the press does nothing.
                    if (mFragmentCommon.getFrom() == 11) {
                        switchFragment(11);
                    }
                    return;
                }
                else {
                    rpTab.check(rb_file.getId());
                    switchFragment(1);
                    CommonData.currentSpace = mainFileFragment.getSpace();

                    showbuttombar();
                    showaddmian();
                    // leftBack runs only when the screen code is 1 at this point.
                    if (currentFragment == 1) {
                        mainFileFragment.leftBack();
                    }
                }

            }
        });


        ImageView typefilterView = actionBar_Common.findViewById(R.id.iv_typefiltering);
        typefilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node type always comes from mainFileFragment, on codes 2 and 3 as well.
                // Other codes ignore the tap.
                if (currentFragment == 1){
                    if (mainFileFragment != null) {
                        int nodeType = mainFileFragment.getNodeType();
                        ShowCheckFileView(nodeType);
                    }
                }else if (currentFragment == 2){
                    int nodeType = mainFileFragment.getNodeType();
                    ShowCheckFileView(nodeType);
                }else if (currentFragment == 3){
                    int nodeType = mainFileFragment.getNodeType();
                    ShowCheckFileView(nodeType);
                }

            }
        } );

        ImageView drawer = actionBar_Common.findViewById(R.id.iv_drawer);
        drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                // The content is refreshed before the drawer opens, so it never shows stale data.
                refreshContent();
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });

        LinearLayout chooseDevice = actionBar_Common.findViewById(R.id.choose_device);

        ImageView taskMenu = actionBar_Common.findViewById(R.id.task_menu);
        TextView tv_task_num = actionBar_Common.findViewById(R.id.tv_task_num);
        taskMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideCheckFileView();
                Intent intent = new Intent(ActivityMain.this, ActivityTask.class);
                startActivity(intent);
            }
        });
        TextView tv_device_selected =  actionBar_Common.findViewById(R.id.tv_title);

        String URL1 = "";
        String name = Configurations.getDeviceName(this);
        // A non-empty CommonData.URL takes priority over the configured device name as the bar
        // title.
        if (!TextUtils.isEmpty(CommonData.URL)){
            URL1 = CommonData.URL;
            tv_device_selected.setText(URL1);
        }else {
            tv_device_selected.setText(name);
        }

        LT = actionBar_Common.findViewById(R.id.tool_view);
        chooseDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // These tags use the same id-keyed lookup as the selection bar.
        actionBar_Common.setTag(R.id.tv_title, tv_device_selected);
        actionBar_Common.setTag(R.id.iv_back, back);
        actionBar_Common.setTag(R.id.task_menu, taskMenu);
        actionBar_Common.setTag(R.id.iv_drawer, drawer);
        actionBar_Common.setTag(R.id.tv_task_num, tv_task_num);
        actionBar_Common.setTag(R.id.iv_typefiltering, typefilterView);


        // If the layout has no R.id.top view, neither bar is attached, even though their listeners
        // are already set.
        if (actionBar != null) {
            actionBar.addView(actionBar_Common);
            // actionBar_operate is added second, so it sits above actionBar_Common in the
            // container's drawing order.
            actionBar.addView(actionBar_operate);

            actionBar.setOnClickListener(this);
        }
    }

    /**
     * Copies the visible fragment's space into CommonData.currentSpace. Codes 2 and 3 both read
     * mFragmentRecently, and code 4 reads mainFileFragment. Any other code leaves currentSpace
     * unchanged. The fragment read for a code must already exist.
     */
    private void setCId() {
        switch (currentFragment) {
            case 1:
            case 4:
                CommonData.currentSpace = mainFileFragment.getSpace();
                break;
            case 2:
            case 3:
                CommonData.currentSpace = mFragmentRecently.getSpace();
                break;
            case 5:
                CommonData.currentSpace = fragmentSearch.getSpace();
                break;
            case 8:
                CommonData.currentSpace = mFragmentCommon.getSpace();
                break;
            case 7:
                CommonData.currentSpace = fragmentRecycle.getSpace();
                break;
            default:
                break;
        }
    }



}
