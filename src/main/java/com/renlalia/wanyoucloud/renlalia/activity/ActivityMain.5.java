package com.renlalia.wanyoucloud.renlalia.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentTransaction;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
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
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentSettings;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentShareItem;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;

/**
 * Hosts all main screens as fragments in one container and shows one at a time. The bottom radio
 * tabs and the operation bars drive the switching, and the action bar is restyled from the current
 * mode and the screen code in currentFragment.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver,
        MyRadioGroup.OnCheckedChangeListener{

    // fragment menber
    MainFileFragment mainFileFragment;
    FragmentLocal mFragmentLocal;
    FragmentSettings fragmentSetting;
    FragmentRecently mFragmentRecently;
    FragmentSearch fragmentSearch;
    FragmentCommonList mFragmentCommon;
    FragmentRecycle fragmentRecycle;
    FragmentCollect mFragmentCollect;
    FragmentColelctSearch mFragmentColelctSearch;
    FragmentShareItem mFragmentShareFile;

    FragmentCategory mFragmentCategory;

    // bottom bar RadioButton
    private RadioButton rb_file;
    private RadioButton rb_transmit;
    private RadioButton rb_message;
    private RadioButton rb_mine;

    // custom radio group
    private MyRadioGroup rpTab;
    // task num menu
    private TextView mTvTaskNum;

    // bottom bar view
    private LinearLayout private_operation;
    private LinearLayout recycle_operate;
    private LinearLayout share_operation;

    // share operation bar buttons
    private TextView mTvShareCopy;
    private TextView mTvShareDeleted;
    private TextView mTvShareDetail;

    // file operation bar buttons
    private TextView tv_collect;
    private TextView tv_delete;
    private TextView tv_delete_history;
    private TextView tv_delete_recycle;
    private TextView tv_detail;
    private TextView tv_download;
    private TextView tv_dynamic;
    private TextView tv_more;
    private TextView tv_move;
    private TextView tv_open_folder;
    private TextView tv_permissions;
    private TextView tv_recover_recycle;
    private TextView tv_rename;
    private TextView tv_share;

    /**
     * Screen code read by switchActionBar. It starts at 1, the file browser, which matches the
     * file tab that initBottomBar checks first.
     */
    private int currentFragment = 1;

    // action bar
    private RelativeLayout actionBar;
    private View actionBar_Common;
    private View actionBar_operate;

    /**
     * Safe to call more than once. Each fragment is created only while its field is null, so later
     * calls reuse the same instances and the state they hold.
     */
    private void initFragment() {
        if (mainFileFragment == null) {
            mainFileFragment = new MainFileFragment();
        }
        if (mFragmentLocal == null) {
            mFragmentLocal = new FragmentLocal();
        }
        if (fragmentSetting == null) {
            fragmentSetting = new FragmentSettings();
        }
        if (mFragmentRecently == null) {
            mFragmentRecently = new FragmentRecently();
        }
        if (fragmentSearch == null) {
            fragmentSearch = new FragmentSearch();
        }
        if (mFragmentCommon == null) {
            mFragmentCommon = new FragmentCommonList();
        }
        if (fragmentRecycle == null) {
            fragmentRecycle = new FragmentRecycle();
        }
        if (mFragmentCollect == null) {
            mFragmentCollect = new FragmentCollect();
        }
        if (mFragmentColelctSearch == null) {
            mFragmentColelctSearch = new FragmentColelctSearch();
        }
        if (mFragmentShareFile == null) {
            mFragmentShareFile = new FragmentShareItem();
        }
        if (mFragmentCategory == null) {
            mFragmentCategory = new FragmentCategory();
        }

        // add every fragment to the container once, then hide them all
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each add is guarded by isAdded because adding a fragment that is already added makes the
        // FragmentManager throw IllegalStateException.
        if (!mainFileFragment.isAdded()) {
            transaction.add(R.id.fragment_container, mainFileFragment, "MAIN");
        }
        if (!mFragmentLocal.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentLocal, "LOCAL");
        }
        if (!mFragmentColelctSearch.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentColelctSearch, "COLLECT_SEARCH");
        }
        if (!mFragmentCollect.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCollect, "COMMON_UDER");
        }
        if (!mFragmentShareFile.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentShareFile, "SHARE_FILE");
        }
        if (!fragmentSetting.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentSetting, "SETTINGS");
        }
        if (!mFragmentRecently.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentRecently, "HISTORY");
        }
        if (!fragmentSearch.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentSearch, "SEARCH");
        }
        if (!mFragmentCommon.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCommon, "SEARCHRESULT");
        }
        if (!fragmentRecycle.isAdded()) {
            transaction.add(R.id.fragment_container, fragmentRecycle, "SEARCHRESULT");
        }
        if (!mFragmentCategory.isAdded()) {
            transaction.add(R.id.fragment_container, mFragmentCategory, "CATEGORY");
        }
        // Every fragment ends this transaction hidden, so nothing in the container is visible
        // until a caller shows one.
        transaction.hide(mFragmentCollect);
        transaction.hide(fragmentSetting);
        transaction.hide(mFragmentRecently);
        transaction.hide(mainFileFragment);
        transaction.hide(fragmentSearch);
        transaction.hide(mFragmentShareFile);
        transaction.hide(mFragmentCommon);
        transaction.hide(fragmentRecycle);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentColelctSearch);
        transaction.hide(mFragmentCategory);
        // commit() only schedules the transaction, so isAdded() may still be false right after
        // this call. commit() also throws if it runs after the activity state has been saved.
        transaction.commit();
    }

    /**
     * The content view must already be set, or findViewById returns null and the listener calls
     * below fail. The operation buttons are looked up inside their own bar, so their ids only need
     * to be unique within that bar.
     */
    private void initBottomBar() {
        mTvTaskNum = findViewById(R.id.tv_task_num);
        rpTab = findViewById(R.id.bottom_bar);
        rb_file = findViewById(R.id.rb_file);
        rb_transmit = findViewById(R.id.rb_transmit);
        rb_message = findViewById(R.id.rb_message);
        rb_mine = findViewById(R.id.rb_mine);
        rb_file.setOnClickListener(this);

        // file operation bar
        private_operation = findViewById(R.id.ll_bottom_operation);
        recycle_operate = findViewById(R.id.operate_recycle);

        // share operation bar
        share_operation = findViewById(R.id.share_operation);
        mTvShareCopy=share_operation.findViewById(R.id.tv_share_copy);
        mTvShareDetail=share_operation.findViewById(R.id.tv_share_detail);
        mTvShareDeleted=share_operation.findViewById(R.id.tv_share_delete);
        mTvShareCopy.setOnClickListener(this);
        mTvShareDetail.setOnClickListener(this);
        mTvShareDeleted.setOnClickListener(this);

        tv_share = private_operation.findViewById(R.id.tv_share);
        tv_share.setOnClickListener(this);
        tv_more = private_operation.findViewById(R.id.tv_more);
        tv_more.setOnClickListener(this);
        tv_detail = private_operation.findViewById(R.id.tv_detail);
        tv_detail.setOnClickListener(this);
        tv_move = private_operation.findViewById(R.id.tv_move);
        tv_move.setOnClickListener(this);
        tv_collect = private_operation.findViewById(R.id.tv_collect);
        tv_collect.setOnClickListener(this);
        tv_download = private_operation.findViewById(R.id.tv_download);
        tv_download.setOnClickListener(this);
        tv_delete = private_operation.findViewById(R.id.tv_delete);
        tv_delete.setOnClickListener(this);
        tv_permissions = private_operation.findViewById(R.id.tv_permissions);
        tv_permissions.setOnClickListener(this);
        tv_rename = private_operation.findViewById(R.id.tv_rename);
        tv_rename.setOnClickListener(this);
        tv_open_folder = private_operation.findViewById(R.id.tv_open_folder);
        tv_open_folder.setOnClickListener(this);
        tv_delete_history = private_operation.findViewById(R.id.tv_delete_history);
        tv_delete_history.setOnClickListener(this);
        tv_dynamic = private_operation.findViewById(R.id.tv_dynamic);
        tv_dynamic.setOnClickListener(this);

        tv_delete_recycle = recycle_operate.findViewById(R.id.tv_delete_recycle);
        tv_delete_recycle.setOnClickListener(this);
        tv_recover_recycle = recycle_operate.findViewById(R.id.tv_recover);
        tv_recover_recycle.setOnClickListener(this);

        // The bars are switched before the tab listener is registered. The listener is set before
        // rb_file is checked; swapping the last two lines would let that first check happen with
        // no listener registered.
        switchBottomBar();
        rpTab.setOnCheckedChangeListener(this);
        rb_file.setChecked(true);
    }

    /**
     * Picks the category title in screen 14: 1 photos, 2 documents, 3 videos, 4 music, 5 others, 6
     * archives. Any other value gives an empty title.
     */
    private int nodeType;

    /**
     * 根据模式改变操作栏的状态
     */
    public void switchActionBar() {
        // Until actionBar is assigned this is a no-op, so calls made before the bar exists change
        // nothing.
        if (actionBar == null) {
            return;
        }
        // The mode is read fresh from the shared subject on every call. Call this again after
        // either the mode or currentFragment changes, or the bar goes stale.
        int mode = MySubjects.getInstance().getModeSubject().getMode();

        // mode 1 is the edit (selection) mode
        if (mode == 1) {
            // In edit mode the whole common bar is swapped for the operation bar, and the
            // per-screen styling below is skipped.
            actionBar_Common.setVisibility(View.GONE);
            actionBar_operate.setVisibility(View.VISIBLE);
        } else {
            actionBar_Common.setVisibility(View.VISIBLE);
            actionBar_operate.setVisibility(View.GONE);

            // Every child view is fetched with actionBar_Common.getTag(id), so each id used here
            // must have been stored as a tag on that view, or the cast result is null and
            // setVisibility throws. Codes 6, 9, 12 and any other value fall to default and change
            // only the bar swap above.
            switch (currentFragment) {
                case 1: {
                    // At the root of the server, the drawer and the tab strip show. Inside a
                    // folder, the back button replaces the drawer and the tab strip is hidden.
                    if (mainFileFragment.isInTop()) {
                        ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                        ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                        if (mainFileFragment != null)
                            mainFileFragment.setLlTabVisible(View.VISIBLE);
                    } else {
                        ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                        ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                        if (mainFileFragment != null)
                            mainFileFragment.setLlTabVisible(View.GONE);
                    }
                    ((ImageView)actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    // For example, URL "host" and PORT 8080 give the title "host:8080".
                    String serverAddress = CommonData.URL + ":" + CommonData.PORT;
                    if (!mainFileFragment.isInTop()) {
                        // show the name of the current folder as the title
                        String nodelPath = mainFileFragment.getNodelPath();
                        Log.e("ACTIVITY_MAIN", "nodePath:" + nodelPath);
                        // One trailing slash is dropped before taking the last segment. For
                        // example, "/a/b/" becomes "/a/b" and then "b". A path of "/" leaves "",
                        // so the title falls back to the server address. An empty path, or one
                        // with no "/", leaves the previous title in place.
                        if (!TextUtils.isEmpty(nodelPath) && nodelPath.contains("/")) {
                            if (nodelPath.endsWith("/")) {
                                nodelPath = nodelPath.substring(0, nodelPath.length() - 1);
                            }
                            String folderName = nodelPath.substring(nodelPath.lastIndexOf("/") + 1, nodelPath.length());
                            Log.e("ACTIVITY_MAIN", "name:" + folderName);
                            if (!TextUtils.isEmpty(folderName)) {
                                ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(folderName);
                            } else {
                                ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(serverAddress);
                            }
                        }
                    } else {
                        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(serverAddress);
                    }
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.my_collection);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    ((ImageView)actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.recently_used);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.mine);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.VISIBLE);
                    break;
                }
                case 5:
                case 11: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.search);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 7: {
                    // At the recycle root the fixed title is shown. Below the root, the title is
                    // the name of the folder that holds the ".recycle" directory.
                    if (fragmentRecycle.isRoot()) {
                        ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(getString(R.string.recycle_bin));
                    } else {
                        String path = fragmentRecycle.getRealPath();
                        if (!TextUtils.isEmpty(path)) {
                            if (path.contains("/")) {
                                if (path.endsWith("/")) {
                                    path = path.substring(0, path.length() - 1);
                                }
                                // The 9 is the length of "/.recycle". For example,
                                // "/x/y/.recycle/" becomes "/x/y/.recycle", then "/x/y", then the
                                // title "y". An empty path, or one with no "/", keeps the previous
                                // title.
                                if (path.endsWith("/.recycle")) {
                                    path = path.substring(0, path.length() - 9);
                                }
                                String fileName = path.substring(path.lastIndexOf("/") + 1, path.length());

                                if (!TextUtils.isEmpty(fileName)) {
                                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(fileName);
                                } else {
                                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(getString(R.string.recycle_bin));
                                }
                            }
                        }
                    }
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    break;
                }
                case 8: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(mFragmentCommon.getResultTitle());
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 10: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.share_file);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 13: {
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(R.string.mobile_phone);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    break;
                }
                case 14:{
                    ((ImageView) actionBar_Common.getTag(R.id.task_menu)).setVisibility(View.GONE);
                    ((TextView) actionBar_Common.getTag(R.id.tv_task_num)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_back)).setVisibility(View.VISIBLE);
                    ((ImageView)actionBar_Common.getTag(R.id.iv_drawer)).setVisibility(View.GONE);
                    ((ImageView) actionBar_Common.getTag(R.id.iv_typefiltering)).setVisibility(View.GONE);
                    // Starts empty so an unmatched nodeType clears the title instead of keeping
                    // the previous screen's.
                    String title = "";
                    if(nodeType ==1){
                        title =getString(R.string.classify_photos);
                    }else if(nodeType ==2){
                        title=getString(R.string.classify_documents);
                    }else if(nodeType ==3){
                        title=getString(R.string.classify_videos);
                    }else if(nodeType ==4){
                        title=getString(R.string.classify_musics);
                    }else if(nodeType ==5){
                        title=getString(R.string.classify_others);
                    }else if(nodeType ==6){
                        title=getString(R.string.classify_zip);
                    }   ((TextView) actionBar_Common.getTag(R.id.tv_title)).setText(title);
                    break;
                }
                default:
                    break;
            }
        }
    }



}
