/*
 * Full-screen pager for browsing a list of images handed over from FragmentFiles, with a toolbar
 * and popups for acting on the image currently shown. initData adopts the fragment's thumbnail and
 * collect-flag lists, builds the pager, and picks which buttons show from the mode extra and the
 * starting image's space id. Paging keeps curIndex, the title and the share and collect buttons in
 * step. Most actions read the file list of the MySubjects selection subject, which onClick feeds
 * with the current file through toggle3 before each dispatch, and report back through RequestUtils
 * observers, OkHttp callbacks or mHandler. A successful delete sets isDelete so that leaving
 * returns RESULT_OK, and onDestroy clears the shared lists, the selection and the mode.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.fentelin.unetworking.transport.data.SmartPath;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import cn.fentelin.unetworking.transport.model.reader.BytesReader;
import cn.fentelin.unetworking.transport.model.server.AbsRemoteServer;
import cn.fentelin.unetworking.transport.model.server.AbsServer;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.HttpUtils;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.retrofit.Utils.RxHelper;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterUnZip;
import com.renlalia.wanyoucloud.renlalia.adapter.ShowImageAdapter;
import com.renlalia.wanyoucloud.renlalia.bean.UnZipFileBean;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogEditText;
import com.renlalia.wanyoucloud.renlalia.dialog.DialogFileDetail;
import com.renlalia.wanyoucloud.renlalia.fragment.FragmentFiles;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowRecycDeleted;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paging image viewer whose button clicks all go through the single onClick below, dispatched by
 * view id. Work that must not block the main thread, such as saving an image, runs on a background
 * thread or an Observable and hands its result back through mHandler or a subscriber.
 */
public class ActivityPhotoSlide extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityPhotoSlide";

    /**
     * What codes for mHandler messages. MSG_SAVE carries the result of saveImage. MSG_PLAY is only
     * ever removed, in onDestroy, and is set 256 above MSG_SAVE, so the two codes never collide.
     */
    private static final int MSG_SAVE = 1842;
    private static final int MSG_PLAY = MSG_SAVE + 256;

    /**
     * Broadcast action that any registered CloseActivityReceiver answers by finishing its
     * activity. initData sends it when the SHOULD_SHOW_ICON extra is false.
     */
    private static final String ACTION_CLOSE = "ACTION_CLOSE";
    private static final String IMAGE_INFO_FORMAT = "%d/%d";

    /**
     * Bundle key under which onSaveInstanceState stores curIndex and onRestoreInstanceState reads
     * it back.
     */
    private static final String KEY_RESTORE_INDEX = "KEY_RESTORE_INDEX";

    /**
     * Intent extra keys read by initData. Senders should use these constants rather than literal
     * strings, because the value of SHOULD_SHOW_ICON is not spelled the same as its name.
     */
    public static final String MODE = "MODE";
    public static final String THUMBNAIL_INDEX = "THUMBNAIL_INDEX";
    public static final String SHOULD_SHOW_ICON = "SHOULE_SHOW_ICON";
    public static final String SERVER_STR = "SERVER_STR";
    public static final String TAG_TYPE = "type";
    private ImageView iv_back;
    private TextView mTVImageName;
    private TextView mTvCollect;
    private TextView mTvDownLoad;
    private TextView mTvMore;
    private TextView mTvShare;
    private Drawable[] mShareDrawables;
    private ColorStateList mShareTextColors;
    private ViewPager mViewPager;
    private LinearLayout mOperate;
    private TextView mTvRecoverRecycle;
    private TextView mTvDeleteRecycle;
    private PopWindowRecycDeleted popWindowDelete;
    private ShowImageAdapter mShowImageAdapter;
    /**
     * Shared with FragmentFiles: initData points this at the fragment's list object, so removals
     * here change the fragment's list as well. It runs parallel to photoSelets, where entry i is
     * the collect flag for file i.
     */
    public static ArrayList<AbsFile> thumbnailList = new ArrayList<>();
    /**
     * Collect flag per image, index for index with thumbnailList. deleteFiles removes from both
     * lists at the same position so the two stay aligned.
     */
    public static ArrayList<Boolean> photoSelets = new ArrayList<>();
    private TextView mTvDynamic;
    private TextView mTvDelete;
    private TextView mTvPermission;
    private TextView mTvRename;
    private TextView mTvMove;
    private LinearLayout bar_top;
    /**
     * 1 selects the recycle-bin toolbar (recover and permanent delete only); any other value shows
     * the normal file actions.
     */
    private int mode;
    /**
     * Index of the page being shown. The pager listener updates it and every action reads it, so
     * it must stay a valid index into thumbnailList.
     */
    private int curIndex;
    /**
     * Full path of the page last reported by the pager listener.
     */
    private SmartPath currPath;

    /**
     * Asks the media scanner to index a freshly written file so it shows up in gallery apps. It is
     * called from mHandler once saveImage has succeeded.
     */
    private void sendScanMediaBroadCast(String imagePath) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(imagePath)));
        sendBroadcast(intent);
    }

    /**
     * Registered in onCreate and unregistered in onDestroy, so another instance's ACTION_CLOSE
     * broadcast can finish this screen.
     */
    CloseActivityReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 不显示标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature has to be requested before setContentView on the next lines,
        // otherwise the window rejects it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_slide);
        initView();
        initListener();
        // initData must run after initView and initListener, because it reads the views and saved
        // share-button drawables that initView fills in.
        initData(getIntent());
        // The receiver is registered only after initData. The ACTION_CLOSE broadcast sent from the
        // first initData call therefore reaches other open instances. Once onNewIntent calls
        // initData again, this instance's own receiver is registered too.
        receiver = new CloseActivityReceiver();
        IntentFilter intentFilter = new IntentFilter(ACTION_CLOSE);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing these lists also empties the lists FragmentFiles handed over, since initData
        // made both fields refer to the same objects.
        thumbnailList.clear();
        photoSelets.clear();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        // Drops any MSG_PLAY still queued so the handler does not act after the screen is gone.
        mHandler.removeMessages(MSG_PLAY);
        // Leaves the app-wide selection empty and the mode reset to 0, with observers notified of
        // both, so other screens do not keep state left over from this viewer.
        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
        MySubjects.getInstance().getSelectFileSubject().Notify();
        MySubjects.getInstance().getModeSubject().setMode(0);
        MySubjects.getInstance().getModeSubject().Notify();
    }

    /**
     * Finishes the activity on any broadcast it receives. It is only registered for ACTION_CLOSE.
     */
    class CloseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate has already called initData. It overrides the index read from
        // the intent but does not move the pager itself.
        curIndex = savedInstanceState.getInt(KEY_RESTORE_INDEX);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_RESTORE_INDEX, curIndex);
    }

    /**
     * One listener for all toolbar buttons; onClick tells them apart by view id.
     */
    private void initListener() {
        mTvShare.setOnClickListener(this);
        mTvMove.setOnClickListener(this);
        mTvDownLoad.setOnClickListener(this);
        mTvCollect.setOnClickListener(this);
        mTvRename.setOnClickListener(this);
        mTvPermission.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mTvDynamic.setOnClickListener(this);
        mTvMore.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        mTvDeleteRecycle.setOnClickListener(this);
        mTvRecoverRecycle.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    /**
     * Runs on creation and on every new intent. It expects the static lists in FragmentFiles to be
     * filled, and to hold an entry at the THUMBNAIL_INDEX extra, before this screen starts;
     * otherwise the get calls below throw.
     */
    private void initData(Intent intent) {
        // Authorization string passed to ShowImageAdapter, used when it loads the images.
        String authorization = getAuthorization();
        thumbnailList = FragmentFiles.photoThumbnails2;
        photoSelets = FragmentFiles.photoCollects;
        // The index defaults to 0 when the extra is missing. It must fall inside thumbnailList,
        // which the get on the title line relies on.
        curIndex = intent.getIntExtra(THUMBNAIL_INDEX, 0);
        shouldShowICON = intent.getBooleanExtra(SHOULD_SHOW_ICON, true);
        mode = intent.getIntExtra(MODE, 0);
        mTVImageName.setText(thumbnailList.get(curIndex).getFullPath().getLastName());

        // When icons are not wanted, other open viewers are closed through ACTION_CLOSE; see the
        // receiver registration in onCreate for which instances receive it.
        if (!shouldShowICON) {
            sendBroadcast(new Intent(ACTION_CLOSE));
        }
        mShowImageAdapter = new ShowImageAdapter(ActivityPhotoSlide.this, thumbnailList, authorization);
        mViewPager.setAdapter(mShowImageAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Called repeatedly while the user swipes, with i as the page currently on screen. The
            // title, operate bar, share and collect buttons and curIndex are therefore refreshed
            // continuously, not only once a page settles.
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (thumbnailList != null && thumbnailList.size() > i) {
                    AbsFile absFile = thumbnailList.get(i);
                    currPath = absFile.getFullPath();
                    mTVImageName.setText(thumbnailList.get(i).getFullPath().getLastName());
                    // Local files hide the whole operate bar, because its actions talk to the
                    // server.
                    if (!absFile.isLocalFile()) {
                        mOperate.setVisibility(View.VISIBLE);
                    } else {
                        mOperate.setVisibility(View.GONE);
                    }
                    // For files with space id 3 the share button is greyed and made unclickable.
                    // The else branch restores the drawables and colors that initView saved from
                    // the layout.
                    if (thumbnailList.get(i).getSpaceId() == 3) {
                        mTvShare.setClickable(false);
                        Drawable drawable = ActivityPhotoSlide.this.getResources().getDrawable(R.drawable.nas_filectrl_icon_share_none_lenovo);
                        mTvShare.setTextColor(getResources().getColor(R.color.text_color_969696));
                        mTvShare.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    } else {
                        mTvShare.setClickable(true);
                        mTvShare.setTextColor(mShareTextColors);
                        mTvShare.setCompoundDrawables(mShareDrawables[0], mShareDrawables[1], mShareDrawables[2], mShareDrawables[3]);
                    }
                    // The collect button is driven by photoSelets, not by AbsFile.isCollect. The
                    // flags list must have an entry for every page, or this get throws.
                    if (photoSelets.get(i)) {
                        mTvCollect.setText(R.string.uncollection);
                        mTvCollect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable drawable = ActivityPhotoSlide.this.getResources().getDrawable(R.drawable.nas_filectrl_icon_collected_lenovo);
                        mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        mTvCollect.setClickable(true);
                    } else {
                        mTvCollect.setText(R.string.collection);
                        mTvCollect.setTextColor(getResources().getColor(R.color.text_color_333333));
                        Drawable drawable = ActivityPhotoSlide.this.getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_lenovo);
                        mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        mTvCollect.setClickable(true);
                    }
                    // Only updated inside the size check, so curIndex stays a valid index when the
                    // listener fires for a position past the list.
                    curIndex = i;
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // The adapter already holds the list from its constructor; this forces a refresh before
        // jumping to the starting page.
        mShowImageAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(curIndex);
        // The button layout below is chosen once, from the file at the starting index. Swiping
        // later only changes the share and collect button states, not which buttons are visible.
        int spaceId = thumbnailList.get(curIndex).getSpaceId();
        // Mode 1 leaves only the recover and permanent-delete buttons. More and Share become
        // INVISIBLE rather than GONE, so they still take up space and the row spacing is kept.
        if (mode == 1) {
            mTvCollect.setVisibility(View.GONE);
            mTvDownLoad.setVisibility(View.GONE);
            mTvDelete.setVisibility(View.GONE);
            mTvPermission.setVisibility(View.GONE);
            mTvMove.setVisibility(View.GONE);
            mTvRename.setVisibility(View.GONE);
            mTvDynamic.setVisibility(View.GONE);
            mTvMore.setVisibility(View.INVISIBLE);
            mTvShare.setVisibility(View.INVISIBLE);
            mTvRecoverRecycle.setVisibility(View.VISIBLE);
            mTvDeleteRecycle.setVisibility(View.VISIBLE);
        } else {
            mTvRecoverRecycle.setVisibility(View.GONE);
            mTvDeleteRecycle.setVisibility(View.GONE);
            mTvMore.setVisibility(View.VISIBLE);
            // For space id 3, rename, permissions, delete and the change-detail action replace
            // share, move, download and collect. Any other space id gets the reverse set.
            if (spaceId == 3) {
                mTvShare.setVisibility(View.GONE);
                mTvMove.setVisibility(View.GONE);
                mTvDownLoad.setVisibility(View.GONE);
                mTvCollect.setVisibility(View.GONE);

                mTvRename.setVisibility(View.VISIBLE);
                mTvPermission.setVisibility(View.VISIBLE);
                mTvDelete.setVisibility(View.VISIBLE);
                mTvDynamic.setVisibility(View.VISIBLE);
            } else {
                mTvShare.setVisibility(View.VISIBLE);
                mTvMove.setVisibility(View.VISIBLE);
                mTvDownLoad.setVisibility(View.VISIBLE);
                mTvCollect.setVisibility(View.VISIBLE);
                mTvRename.setVisibility(View.GONE);
                mTvPermission.setVisibility(View.GONE);
                mTvDelete.setVisibility(View.GONE);
                mTvDynamic.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        mTvDelete = (TextView) findViewById(R.id.tv_delete);
        mTvPermission = (TextView) findViewById(R.id.tv_permissions);
        mTvMove = (TextView) findViewById(R.id.tv_move);
        mTvRename = (TextView) findViewById(R.id.tv_rename);
        mTvDynamic = (TextView) findViewById(R.id.tv_dynamic);
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mOperate = (LinearLayout) findViewById(R.id.operate);
        bar_top = (LinearLayout) findViewById(R.id.bar_top);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        mTVImageName = (TextView) findViewById(R.id.tv_image_name);
        mTvCollect = (TextView) findViewById(R.id.tv_collect);
        mTvDownLoad = (TextView) findViewById(R.id.tv_download);
        mTvMore = (TextView) findViewById(R.id.tv_more);
        mTvShare = (TextView) findViewById(R.id.tv_share);
        // The share button's original drawables and text colors are kept here so the pager
        // listener can put them back after a space-id-3 page has greyed the button.
        mShareDrawables = mTvShare.getCompoundDrawables();
        mShareTextColors = mTvShare.getTextColors();
        mTvRecoverRecycle = (TextView) findViewById(R.id.tv_recover_recycle);
        mTvDeleteRecycle = (TextView) findViewById(R.id.tv_delete_recycle);
    }
    @Override
    public void onClick(View v) {
        // Nothing can act on an empty list; the guard also stops the thumbnailList.get(curIndex)
        // call just below from throwing.
        if (thumbnailList == null || thumbnailList.size() == 0) {
            return;
        }
        AbsFile absFile = thumbnailList.get(curIndex);
        // The current file is passed to toggle3 before any button is handled. Later actions such
        // as the popups, the recycle calls, zip and share links read the subject's selected-file
        // list rather than curIndex.
        MySubjects.getInstance().getSelectFileSubject().toggle3(absFile);
        switch (v.getId()) {
            // RESULT_OK is returned only if at least one delete succeeded during this visit;
            // onKeyDown does the same for the back key.
            case R.id.iv_back:
                if (isDelete) {
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case R.id.tv_collect:
                doCollection();
                break;
            case R.id.tv_download:
                saveImage();
                break;
            case R.id.tv_share:
                showShareView();
                break;
            case R.id.tv_move:
                doMove();
                break;
            case R.id.tv_rename:
                doRename(absFile);
                break;
            case R.id.tv_permissions:
                // The permission screen gets the file's real path and a TYPE of 1.
                String realPath = thumbnailList.get(curIndex).getRealPath();
                Intent permissionManage = new Intent(this, ActivityPermissionManage.class);
                permissionManage.putExtra(ActivityPermissionManage.NODE_PATH, realPath);
                permissionManage.putExtra(ActivityPermissionManage.TYPE, 1);
                startActivity(permissionManage);
                break;
            case R.id.tv_delete:
                showPopWindowDelete(absFile);
                break;
            case R.id.tv_delete_recycle:
                doDeleteRecycle();
                break;
            case R.id.tv_recover_recycle:
                doReocver();
                break;
            case R.id.tv_dynamic:
                showChangeDetail();
                break;
            case R.id.tv_more:
                // Files with space id 3 get the share-space popup; all others get the
                // personal-space popup.
                if (absFile.getSpaceId() == 3) {
                    showShareSpacePop(absFile);
                } else {
                    showPersonalSpacePop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The last popup of each kind that was shown, kept so its click lambdas can dismiss it.
     */
    PopupWindow mPersonalSpacePop;
    PopupWindow mShareSpacePop;

    /**
     * Builds a new personal-space popup on every call, with the unzip entry and its separator
     * hidden. Rename, detail and change-detail act only when exactly one file is selected; delete
     * acts on the first selected file.
     */
    public void showPersonalSpacePop() {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_personal_space_more, new LinearLayout(this), false);
        TextView tv_copy = contentView.findViewById(R.id.tv_copy);
        TextView tv_rename = contentView.findViewById(R.id.tv_rename);
        TextView tv_delete = contentView.findViewById(R.id.tv_delete);
        TextView tv_file_detail = contentView.findViewById(R.id.tv_detail);
        TextView change_detail = contentView.findViewById(R.id.change_detail);
        TextView tv_create_zip = contentView.findViewById(R.id.tv_create_zip);

        TextView tv_unzip_files = contentView.findViewById(R.id.tv_unzip_files);
        tv_unzip_files.setVisibility(View.GONE);
        View view_9 = contentView.findViewById(R.id.view_9);
        view_9.setVisibility(View.GONE);

        // 复制
        tv_copy.setOnClickListener(v -> {
            copeFile();
            if (mPersonalSpacePop != null) {
                mPersonalSpacePop.dismiss();
            }
        });
        // 重命名
        tv_rename.setOnClickListener(v -> {
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 1)  {
                AbsFile bean = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0);
                doRename(bean);
            }
            if (mPersonalSpacePop != null) {
                mPersonalSpacePop.dismiss();
            }
        });
        // 压缩文件
        tv_create_zip.setOnClickListener(v -> {
            showZipDialog();
        });
        // 删除
        tv_delete.setOnClickListener(v -> {
            List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
            if(files.size() == 0) {
                return;
            }
            showPopWindowDelete(files.get(0));
            if (mPersonalSpacePop != null) {
                mPersonalSpacePop.dismiss();
            }
        });
        // 详细信息
        tv_file_detail.setOnClickListener(v -> {
            List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
            // With anything other than exactly one selected file the click is ignored and the
            // popup stays open.
            if(files != null && files.size() != 1) {
                return;
            }
            new DialogFileDetail(this, files.get(0), R.style.customizedDialog).show();
            if (mPersonalSpacePop != null) {
                mPersonalSpacePop.dismiss();
            }
        });
        // 变更详情
        change_detail.setOnClickListener(v -> {
            if (MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().size() == 1)  {
                showChangeDetail();
            }
            if (mPersonalSpacePop != null) {
                mPersonalSpacePop.dismiss();
            }
        });

        // The last constructor argument makes the popup focusable, so it takes touch and key
        // events while it is shown.
        mPersonalSpacePop = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mPersonalSpacePop.setOutsideTouchable(true);
        mPersonalSpacePop.setTouchable(true);
        mPersonalSpacePop.setOnDismissListener(() -> {
        });
        // Anchored to the operate bar and shifted up and left by dp values converted to pixels, so
        // the placement scales with screen density.
        mPersonalSpacePop.showAsDropDown(mOperate, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 345), 5);
    }

    /**
     * Same layout approach as the personal popup, but offering move, copy, download, zip, collect
     * and detail. The collect label and icon come from absFile.isCollect, and the main collect
     * button's text is synced here as well.
     */
    public void showShareSpacePop(AbsFile absFile) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_share_space_more, new LinearLayout(this), false);
        TextView tv_copy = (TextView) contentView.findViewById(R.id.tv_copy);
        TextView tv_collect = (TextView) contentView.findViewById(R.id.tv_collect);
        TextView tv_move = (TextView) contentView.findViewById(R.id.tv_move);
        TextView tv_download = (TextView) contentView.findViewById(R.id.tv_download);
        TextView tv_file_detail = (TextView) contentView.findViewById(R.id.tv_detail);
        TextView tv_create_zip = (TextView) contentView.findViewById(R.id.tv_create_zip);

        TextView tv_unzip_files = contentView.findViewById(R.id.tv_unzip_files);
        tv_unzip_files.setVisibility(View.GONE);
        View view_9 = contentView.findViewById(R.id.view_9);
        view_9.setVisibility(View.GONE);

        if (absFile != null && absFile.isCollect()) {
            mTvCollect.setText(R.string.uncollection);
            tv_collect.setText(R.string.uncollection);
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collected_small), null, null, null);
        } else {
            mTvCollect.setText(R.string.collection);
            tv_collect.setText(R.string.collection);
            tv_collect.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_collection_small), null, null, null);
        }

        // 移动
        tv_move.setOnClickListener(v -> {
            doMove();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });
        // 复制
        tv_copy.setOnClickListener(v -> {
            copeFile();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });
        // 下载
        tv_download.setOnClickListener(v -> {
            saveImage();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });
        // 压缩文件
        tv_create_zip.setOnClickListener(v -> {
            showZipDialog();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });
        // 收藏
        tv_collect.setOnClickListener(v -> {
            doCollect();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });
        // 详细信息
        tv_file_detail.setOnClickListener(v -> {
            List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
            if(files != null && files.size() != 1) {
                return;
            }
            new DialogFileDetail(ActivityPhotoSlide.this, files.get(0), R.style.customizedDialog).show();
            if (mShareSpacePop != null) {
                mShareSpacePop.dismiss();
            }
        });


        mShareSpacePop = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

        mShareSpacePop.setOutsideTouchable(true);
        mShareSpacePop.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        mShareSpacePop.setOutsideTouchable(true);
        mShareSpacePop.setTouchable(true);
        mShareSpacePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        mShareSpacePop.showAsDropDown(mOperate, -ScreenUtil.dip2px(this, 140), -ScreenUtil.dip2px(this, 345), 5);

    }

    // 压缩文件类型
    String[] zipArr = {"TAR", "GZIP", "BZIP", "XZ", "ZIP", "RAR", "7Z"};
    /**
     * One entry per format in zipArr, in the same order, built lazily on the first showZipDialog
     * call. The code given to each entry is its position plus one, and the first entry starts
     * selected.
     */
    List<UnZipFileBean> mUnZipFileBeans;
    /**
     * Position of the chosen format in mUnZipFileBeans. It persists across dialog openings, just
     * as the entries' selected flags do.
     */
    int zipType = 0;

    /**
     * Bottom dialog listing archive formats. Confirm sends createZip the chosen position plus one,
     * which matches the code stored in each entry: choosing the fifth format, ZIP at position 4,
     * calls createZip(5).
     */
    private void showZipDialog() {
        if (mUnZipFileBeans == null) {
            mUnZipFileBeans = new ArrayList<>();
            for (int i = 0; i < zipArr.length; i++) {
                mUnZipFileBeans.add(new UnZipFileBean(zipArr[i], i + 1, i == 0));
            }
        }
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_zip_file_view, null);
        final RecyclerView recycle_zip = view.findViewById(R.id.recycler_zip);
        final AdapterUnZip mAdapter = new AdapterUnZip();
        recycle_zip.setLayoutManager(new LinearLayoutManager(ActivityPhotoSlide.this));
        recycle_zip.setAdapter(mAdapter);
        mAdapter.setList(mUnZipFileBeans);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> baseQuickAdapter, View itemView, int position) {
                for (int j = 0; j < mUnZipFileBeans.size(); j++) {
                    // Only the tapped row keeps its selected flag; notifyDataSetChanged then
                    // redraws every row.
                    zipType = position;
                    mUnZipFileBeans.get(j).setSelect(j == position);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
        //关闭按钮
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createZip(zipType + 1);
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        //设置布局和大小
        mCameraDialog.setContentView(view);
        // Pins the dialog to the bottom at full screen width. Its height comes from measuring the
        // content with both specs at 0, which is MeasureSpec.UNSPECIFIED, so the height is
        // whatever the content naturally needs.
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); //获取对话框当前的参数值
        params.x = 0;
        params.y = 0;
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.measure(0, 0);
        params.height = view.getMeasuredHeight();

        params.alpha = 9f; //设置背景透明度
        dialogWindow.setAttributes(params);

        mCameraDialog.show();
    }

    /**
     * 创建压缩文件
     *
     * @param compressFormat 压缩类型
     */
    private void createZip(int compressFormat) {
        // Archives every file in the shared selection, not just the current image; with nothing
        // selected no request is sent.
        List<AbsFile> mListSelect = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (mListSelect.size() == 0) {
            return;
        }
        String token = Configurations.getUserToken(this);
        RequestUtils.archive(this, mListSelect, compressFormat, token, new MyObserver<JsonObject>(ActivityPhotoSlide.this, true) {
            @Override
            public void onSuccess(JsonObject t) {
                // On success the selection is emptied, select-all is turned off and observers are
                // notified, so other screens drop their checked state.
                MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                MySubjects.getInstance().getSelectFileSubject().setFileAllSelected(false);
                MySubjects.getInstance().getSelectFileSubject().Notify();
                ToastTool.successShow(getString(R.string.compression_task_added_transfer_list), ActivityPhotoSlide.this);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                ToastTool.errorShow(getString(R.string.create_folder_failed), ActivityPhotoSlide.this);
            }
        });
    }

    /**
     * Bottom sheet offering two kinds of link; each choice opens createShareLink with type 1 for
     * upload or 2 for download, then closes this sheet.
     */
    private void showShareView() {
        final Dialog mCameraDialog = new Dialog(ActivityPhotoSlide.this, R.style.BottomDialog);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(ActivityPhotoSlide.this).inflate(R.layout.dialog_sahre_view, null);
        //关闭按钮
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        //取消按钮
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mCameraDialog.dismiss();
            }
        });

        //上传文件连接
        view.findViewById(R.id.ll_uoload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createShareLink(1);
                mCameraDialog.dismiss();
            }
        });
        // 下载文件链接
        view.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                createShareLink(2);
                mCameraDialog.dismiss();
            }
        });
        //设置布局和大小
        mCameraDialog.setContentView(view);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); //获取对话框当前的参数值
        params.x = 0;
        params.y = 0;
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.measure(0, 0);
        params.height = view.getMeasuredHeight();

        params.alpha = 9f; //设置背景透明度
        dialogWindow.setAttributes(params);
        mCameraDialog.show();
    }

    /**
     * Collect toggle used by the share-space popup. It acts only when exactly one file is selected
     * and picks un-collect or collect from that file's isCollect flag.
     */
    private void doCollect() {
        List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (selectedFiles != null && selectedFiles.size() == 1) {
            if (selectedFiles.get(0).isCollect()) {
                RequestUtils.doFileUnCollected(ActivityPhotoSlide.this, new MyObserver<JsonObject>(this) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // A result of 1 flips the collect flag on the selected files. Any other
                        // result shows the server's resultMessage and leaves the flags unchanged.
                        int result = jsonObject.get("result").getAsInt();
                        if (result == 1) {
                            List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                            for (AbsFile file : selectedFiles) {
                                if (file.isCollect()) {
                                    file.setCollect(false);
                                }
                            }
                            ToastTool.shortShow("已取消收藏", ActivityPhotoSlide.this, true);
                        } else {
                            ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), ActivityPhotoSlide.this, false);
                        }
                        // Whatever the result, the selection is cleared and the mode reset to 0,
                        // so the next action starts from an empty selection.
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getModeSubject().setMode(0);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        ToastTool.shortShow(errorMsg, ActivityPhotoSlide.this, false);
                    }
                }, selectedFiles);
            } else {
                RequestUtils.doFileCollected(ActivityPhotoSlide.this, new MyObserver<JsonObject>(this) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        int result = jsonObject.get("result").getAsInt();
                        if (result == 1) {
                            List<AbsFile> selectedFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
                            for (AbsFile file : selectedFiles) {
                                if (!file.isCollect()) {
                                    file.setCollect(true);
                                }
                            }
                            ToastTool.shortShow(getString(R.string.collection_success), ActivityPhotoSlide.this, true);
                        } else {
                            ToastTool.shortShow(jsonObject.get("resultMessage").getAsString(), ActivityPhotoSlide.this, false);
                        }
                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                        MySubjects.getInstance().getModeSubject().setMode(0);
                        MySubjects.getInstance().getModeSubject().Notify();
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        ToastTool.shortShow(errorMsg, ActivityPhotoSlide.this, false);
                    }
                }, selectedFiles);
            }
        }
    }

    /**
     * Opens the change-detail screen without passing any extras.
     */
    private void showChangeDetail() {
        Intent intent = new Intent(this, ActivityChangeDetail_lenovo.class);
        startActivity(intent);
    }

    /**
     * The popup object is created on the first call and reused afterwards; the builder made on
     * later calls is not used. The callback is replaced each time so it deletes the file passed in
     * this call.
     */
    private void showPopWindowDelete(AbsFile absFile) {
        if (absFile == null) {
            return;
        }
        PopWindowRecycDeleted.Builder popWindowBuilderDelete = new PopWindowRecycDeleted.Builder(this, getWindow().getDecorView());
        popWindowBuilderDelete.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindowBuilderDelete.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popWindowBuilderDelete.setFocusable(true);
        if (popWindowDelete == null) {
            popWindowDelete = new PopWindowRecycDeleted(popWindowBuilderDelete);
        }
        popWindowDelete.setTitle(R.string.popup_delete_title);
        popWindowDelete.setMessage(R.string.to_recycle);
        popWindowDelete.setCallback(() -> deleteFiles(absFile));
        popWindowDelete.show();
    }

    /**
     * Deletes one file and updates the pager. deleteFile runs inside the Observable and returns 1
     * for success; the compose step from RxHelper sets the threads before the subscriber touches
     * views.
     */
    private void deleteFiles(AbsFile absFile) {
        List<AbsFile> mListSelect = new ArrayList<>();
        mListSelect.add(absFile);
        if (mListSelect.size() == 0) {
            return;
        }
        showLoading();
        // Turns mode 1 back to 0 and notifies observers before the request starts.
        if (MySubjects.getInstance().getModeSubject().getMode() == 1) {
            MySubjects.getInstance().getModeSubject().setMode(0);
            MySubjects.getInstance().getModeSubject().Notify();
        }
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            int result = HttpUtils.deleteFile(mListSelect);
            emitter.onNext(result);
            emitter.onComplete();
        }).compose(RxHelper.observableIO2Main(ActivityPhotoSlide.this)).subscribe(integer -> {
            closeLoading();
            if (integer == 1) {
                ToastTool.shortShow(getString(R.string.delete_success), this, true);
                Log.e(TAG, "thumbnailList size1:"+thumbnailList.size());
                // Removes the same position from both parallel lists so the collect flags stay
                // aligned with the files.
                thumbnailList.remove(curIndex);
                photoSelets.remove(curIndex);
                mShowImageAdapter.notifyDataSetChanged();
                isDelete = true;
                Log.e(TAG, "thumbnailList size2:"+thumbnailList.size());
                // If the list is now empty there is nothing to show, so the screen closes with
                // RESULT_OK. Otherwise it stays on the same index, which now holds the next image,
                // or steps back one when the last image was deleted. With 5 images, deleting index
                // 4 leaves size 4, so the pager moves to 3; deleting index 2 stays on 2.
                if (thumbnailList.size() == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    if (curIndex == thumbnailList.size()) {
                        mViewPager.setCurrentItem(curIndex - 1);
                    } else {
                        mViewPager.setCurrentItem(curIndex);
                    }
                }
                Log.e(TAG, "图片删除成功");
            } else {
                closeLoading();
                ToastTool.shortShow(getString(R.string.delete_failed), this, false);
            }
        }, throwable -> {
            closeLoading();
            ToastTool.shortShow(getString(R.string.delete_failed), this, false);
        });
    }

    // 还原
    private void doReocver() {
        // Restores every selected file from the recycle bin. With no selection no request is sent.
        List<AbsFile> mListSelect = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (mListSelect == null || mListSelect.size() == 0) {
            return;
        }
        RequestUtils.recyclerRecover(this, mListSelect, new MyObserver<JsonObject>(ActivityPhotoSlide.this, true) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                // Only result 1 counts as success: the selection is cleared, RESULT_OK is set and
                // the screen closes. Any other result shows nothing.
                if (jsonObject.has("result") && jsonObject.get("result").getAsInt() == 1) {
                    ToastTool.shortShow(getString(R.string.recover_success), ActivityPhotoSlide.this, true);
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getSelectFileSubject().Notify();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // A failure with an empty error message shows no toast.
                if (TextUtils.isEmpty(errorMsg)) {
                    return;
                }
                ToastTool.shortShow(getString(R.string.recover_failed), ActivityPhotoSlide.this, false);
            }
        });
    }

    // 彻底删除
    private void doDeleteRecycle() {
        // Permanently deletes every selected file from the recycle bin, following the same success
        // path as doReocver.
        List<AbsFile> mListSelect = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (mListSelect == null || mListSelect.size() == 0) {
            return;
        }
        RequestUtils.recyclerDelete(this, mListSelect, new MyObserver<JsonObject>(ActivityPhotoSlide.this, true) {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                Log.e(TAG, "onSuccess:" + jsonObject.toString());
                if (jsonObject.has("result") && jsonObject.get("result").getAsInt() == 1) {
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getSelectFileSubject().Notify();
                    ToastTool.shortShow(getString(R.string.delete_single_file_success), ActivityPhotoSlide.this, true);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastTool.shortShow(getString(R.string.delete_failed), ActivityPhotoSlide.this, true);
                }
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                // The generic failure toast always appears; the server's message is shown as a
                // second toast only when it is not empty.
                ToastTool.shortShow(getString(R.string.delete_failed), ActivityPhotoSlide.this, false);
                Log.e(TAG, "onFailure:" + e.getLocalizedMessage());
                if (TextUtils.isEmpty(errorMsg)) {
                    return;
                }
                ToastTool.shortShow(errorMsg, ActivityPhotoSlide.this, false);
            }
        });
    }

    /**
     * Opens a rename dialog prefilled with the file name. It only checks the new name and
     * publishes it through the rename subject; no rename request is made here.
     */
    private void doRename(AbsFile absFile) {
        String fileName = absFile.getFileName();

        // dotPos marks where the extension starts and is passed as the selection width. For
        // "photo.jpg" it is 5, the length of the name before the extension. With no dot, or only a
        // leading dot as in ".hidden", it becomes the full length, 7 in that case.
        int dotPos = fileName.lastIndexOf(".");
        if (dotPos <= 0) {
            dotPos = fileName.length();
        }
        // 新建一个命名对话框
        new DialogEditText.Builder(ActivityPhotoSlide.this, R.style.customizedEditTextDialog)
                .setTitle(R.string.rename_title)
                .hideSubTitle()
                .setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                .setHintRes(R.string.rename_hint)
                .setContentText(absFile.getFileName()).setSelectTextWidth(dotPos)
                .setRequestFocus()
                .setConfirmCallback(new DialogEditText.ConfirmCallback() {
                    @Override
                    public void confirm(String fileName) {
                        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(fileName.trim())) {
                            Toast.makeText(ActivityPhotoSlide.this, R.string.folder_cannot_empty, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            // The limit counts UTF-8 bytes, not characters. For example, 80
                            // characters of 3 bytes each come to 240 bytes and are rejected.
                            if (fileName.getBytes("UTF-8").length > 235) {
                                Toast.makeText(ActivityPhotoSlide.this, getString(R.string.folder_cannot_long), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (!FileUtil_lenovo.isFolderLegal(fileName)) {
                            Toast.makeText(ActivityPhotoSlide.this, getString(R.string.folder_cannot_emoticons), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The name is published only after all three checks pass.
                        MySubjects.getInstance().getRenameSubject().setNewName(fileName);
                        MySubjects.getInstance().getRenameSubject().Notify();
                    }
                })
                .show();
    }

    /**
     * 移动文件
     */
    private void doMove() {
        // Move is offered only for files on an AbsRemoteServer; for any other server the tap does
        // nothing. MODE 1 asks ActivityFileOperation for a move, while copeFile below passes 0.
        AbsServer curServer = thumbnailList.get(curIndex).getAttachedServer();
        if (curServer instanceof AbsRemoteServer) {
            Intent intent = new Intent(ActivityPhotoSlide.this, ActivityFileOperation.class)
                    .putExtra("MODE", 1);
            startActivity(intent);
        }
    }

    /**
     * 复制文件
     */
    private void copeFile() {
        Intent intent = new Intent(ActivityPhotoSlide.this, ActivityFileOperation.class)
                .putExtra("MODE", 0);
        startActivity(intent);
    }
    /**
     * Created while the activity is constructed on the main thread, so the handler uses that
     * thread's looper and saveImage's worker can show toasts through it. arg1 greater than 0 means
     * success, with obj holding the saved path.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVE) {
                if (msg.arg1 > 0) {
                    String path = (String) msg.obj;
                    sendScanMediaBroadCast(path);
                    Toast.makeText(ActivityPhotoSlide.this, R.string.image_display_save_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ActivityPhotoSlide.this, R.string.image_display_save_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Downloads the current image into the DCIM/Camera folder on a plain background thread. The
     * data is read from the subject's current remote server, not from the file's attached server,
     * and the result is posted to mHandler as MSG_SAVE.
     */
    private void saveImage() {
        final AbsServer curServer = MySubjects.getInstance().getServerSubject().getCurrentRemoteServer();
        final SmartPath path = thumbnailList.get(curIndex).getFullPath();
        new Thread(new Runnable() {
            public void run() {
                BytesReader inputstream = null;
                FileOutputStream outstream = null;
                try {
                    // getLocalAlbumFolderPath returns null when the folder cannot be created;
                    // isEmpty treats that the same as an empty path and takes the failure route.
                    String path2 = getLocalAlbumFolderPath();
                    if (TextUtils.isEmpty(path2)) {
                        throw new IOException("album not exists");
                    }
                    String imgPath = path2 + File.separator + path.getLastName();
                    File localFile = new File(imgPath);
                    // A file with the same last name is deleted first, so the download replaces it
                    // instead of adding to it.
                    if (localFile.exists()) {
                        localFile.delete();
                    }
                    outstream = new FileOutputStream(localFile);

                    Object transmitData = curServer.prepareForTransmitting();
                    inputstream = curServer.openFileInputStream(path, 0L, transmitData);
                    // A null or invalid reader is turned into an IOException so it reaches the
                    // same failure message as a write error.
                    if (null == inputstream || !inputstream.isValid()) {
                        throw new IOException("invalid input");
                    }
                    // Copies in 1024-byte chunks until read returns -1, writing only the c bytes
                    // actually read each time.
                    byte[] buffer = new byte[1024];
                    int c = 0;
                    while ((c = inputstream.read(buffer)) != -1) {
                        outstream.write(buffer, 0, c);
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SAVE;
                    msg.arg1 = 1;
                    msg.obj = imgPath;
                    msg.sendToTarget();
                } catch (IOException e) {
                    e.printStackTrace();
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_SAVE;
                    msg.arg1 = 0;
                    msg.sendToTarget();
                } finally {
                    // Both streams are closed whether the copy succeeded or not;
                    // closeFileConnection releases the server-side reader.
                    try {
                        if (outstream != null) {
                            outstream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (inputstream != null) {
                        inputstream.closeFileConnection();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the absolute path of DCIM/Camera on shared storage, creating the folder when it is
     * missing, or null if it cannot be created.
     */
    private String getLocalAlbumFolderPath() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        File file = new File(path, "Camera");
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 收藏
     */
    public void doCollection() {
        // Collect toggle for the main button. It acts on the current image alone, building a
        // one-item list instead of using the selection, and reads its state from photoSelets.
        AbsFile file = thumbnailList.get(curIndex);
        // The index is captured so the response updates the flag of the image that was tapped,
        // even if the user has swiped elsewhere by the time it arrives.
        final int index = curIndex;
        boolean selected = photoSelets.get(curIndex);
        List<AbsFile> list = new ArrayList<AbsFile>();
        list.add(file);
        if (!selected) {
            RequestUtils.doFileCollected(ActivityPhotoSlide.this, new MyObserver<JsonObject>(this) {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    int result = jsonObject.get("result").getAsInt();
                    if (result == 1) {
                        ToastTool.shortShow(getString(R.string.collection_success), ActivityPhotoSlide.this, true);
                        // The button is redrawn only if the same page is still on screen;
                        // otherwise the pager listener will draw it from photoSelets when the user
                        // returns.
                        if (index == curIndex) {
                            Drawable drawable = ActivityPhotoSlide.this.getResources().getDrawable(R.drawable.nas_filectrl_icon_collected_lenovo);
                            mTvCollect.setText(R.string.uncollection);
                            mTvCollect.setTextColor(getResources().getColor(R.color.text_color_333333));
                            mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        }
                        photoSelets.set(index, true);
                        file.setCollect(true);
                    } else {
                        // On a non-1 result the file name is prefixed to the server message, and
                        // the flags stay as they were.
                        ToastTool.shortShow(file.getFileName() + jsonObject.get("resultMessage").getAsString(), ActivityPhotoSlide.this, false);
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityPhotoSlide.this, false);
                }
            }, list);
        } else {
            RequestUtils.doFileUnCollected(ActivityPhotoSlide.this, new MyObserver<JsonObject>(this) {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    int result = jsonObject.get("result").getAsInt();
                    if (result == 1) {
                        ToastTool.shortShow(getString(R.string.removed_favorites), ActivityPhotoSlide.this, true);
                        photoSelets.set(index, false);
                        file.setCollect(false);
                        if (index == curIndex) {
                            Drawable drawable = ActivityPhotoSlide.this.getResources().getDrawable(R.drawable.nas_filectrl_icon_collect_lenovo);
                            mTvCollect.setText(R.string.collection);
                            mTvCollect.setTextColor(getResources().getColor(R.color.text_color_333333));
                            mTvCollect.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        }
                    } else {
                        ToastTool.shortShow(file.getFileName() + jsonObject.get("resultMessage").getAsString(), ActivityPhotoSlide.this, false);
                    }
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityPhotoSlide.this, false);
                }
            }, list);
        }
    }

    /**
     * 创建链接
     * @param type 类型
     */
    private void createShareLink(final int type) {
        // Form for a share link. The two checkboxes act as a pair: check_1 means no expiry and
        // starts checked, while check_2 enables the day field. Whichever is checked is made
        // unclickable, so it can only be cleared by checking the other one.
        final Dialog mCameraDialog = new Dialog(ActivityPhotoSlide.this, R.style.BottomDialog);
        //填充对话框的布局
        View view = LayoutInflater.from(ActivityPhotoSlide.this).inflate(R.layout.dialog_create_share_link, null);
        //初始化控件
        //关闭按钮
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });

        view.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
            }
        });
        EditText edt_password;
        EditText edt_day;
        EditText edt_send;
        EditText edt_msg;
        TextView tv_title;
        TextView tv_copy_link;

        tv_title = view.findViewById(R.id.tv_title);
        edt_password = view.findViewById(R.id.edt_password);
        edt_day = view.findViewById(R.id.edt_day);
        edt_send = view.findViewById(R.id.edt_send);
        edt_msg = view.findViewById(R.id.edt_msg);
        tv_copy_link = view.findViewById(R.id.tv_copy_link);
        if (type == 1) {
            tv_title.setText(getString(R.string.file_upload_link));
        } else {
            tv_title.setText(getString(R.string.file_down_link));
        }

        CheckBox mCheckBox1, mCheckBox2;
        mCheckBox1 = view.findViewById(R.id.check_1);
        mCheckBox2 = view.findViewById(R.id.check_2);
        mCheckBox1.setChecked(true);

        mCheckBox1.setClickable(false);
        mCheckBox2.setClickable(true);
        edt_day.setEnabled(false);
        // Checking box 1 unchecks box 2, disables the day field and clears it, so no stale value
        // is kept.
        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "mCheckBox1 :" + isChecked);
                if (isChecked) {
                    mCheckBox1.setClickable(false);
                    mCheckBox2.setClickable(true);
                    mCheckBox2.setChecked(false);
                    edt_day.setEnabled(false);
                    edt_day.setText("");
                }
            }
        });

        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e(TAG, "mCheckBox2 :" + isChecked);
                if (isChecked) {
                    mCheckBox1.setChecked(false);
                    mCheckBox1.setClickable(true);
                    mCheckBox2.setClickable(false);
                }
                // Runs on both checking and unchecking of box 2, so the day field is enabled in
                // either case; checking box 1 afterwards disables it again.
                edt_day.setEnabled(true);
            }
        });

        tv_copy_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = edt_password.getText().toString().trim();
                String strDay = edt_day.getText().toString().trim();
                String sender = edt_send.getText().toString().trim();
                String msg = edt_msg.getText().toString().trim();
                String day;
                // With no expiry the day value is the empty string, which createLink leaves out of
                // the request.
                if (mCheckBox1.isChecked()) {
                    day = "";
                } else {
                    if (TextUtils.isEmpty(strDay) || TextUtils.isEmpty(strDay.trim())) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityPhotoSlide.this);
                        return;
                    }
                    // Only positive whole days are accepted. The value is re-formatted, so an
                    // input of "07" is sent as "7".
                    int inputValue = Integer.valueOf(strDay);
                    if (inputValue <= 0) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityPhotoSlide.this);
                        return;
                    } else {
                        day = String.valueOf(inputValue);
                    }
                }
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
                createLink(password, day, sender, msg, type);
            }
        });

        //设置布局和大小
        mCameraDialog.setContentView(view);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);  //此处可以设置dialog显示的位置
        WindowManager.LayoutParams params = dialogWindow.getAttributes(); //获取对话框当前的参数值
        params.x = 0;
        params.y = 0;
        params.width = getResources().getDisplayMetrics().widthPixels;
        view.measure(0, 0);
        params.height = view.getMeasuredHeight();

        params.alpha = 9f; //设置背景透明度
        dialogWindow.setAttributes(params);

        mCameraDialog.show();
    }

    /**
     *
     * @param tvPassword 自定义密码
     * @param day 连接有效天数
     * @param sender 发件人
     * @param mssg 发件内容
     * @param type 创建链接类型。1：上传文件，2：分享文件
     */
    private void createLink(String tvPassword, String day, String sender, String mssg, final int type) {
        String username = "";
        String pwd = "";

        // Login name and password are encrypted with TextUtil.encryptByPublicKey. If that fails
        // the exception is only logged and empty strings are sent.
        try {
            username = TextUtil.encryptByPublicKey(Configurations.getLoginUserName(this));
            pwd = TextUtil.encryptByPublicKey(Configurations.getLoginPassword(this));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        String url = CommonData.getShareUrl("/?controller=explorer&operate=createDownloadLinkWYCloud");
        // The link is made for the first selected file only, which onClick's toggle3 call is
        // expected to have put in the selection; if the selection is empty this get throws.
        String file_list = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath();

        String protocol = "sftp";
        String platform = "3";

        JSONObject jsonLink = new JSONObject();
        try {
            // time and password are added only when not empty; the other fields are always sent,
            // even when empty.
            if (!TextUtils.isEmpty(day)) {
                jsonLink.put("time", day);
            }
            if (!TextUtils.isEmpty(tvPassword)) {
                jsonLink.put("password", tvPassword);
            }
            jsonLink.put("sender", sender);
            jsonLink.put("message", mssg);
            jsonLink.put("filepath", file_list);
            jsonLink.put("username", username);
            jsonLink.put("pwd", pwd);
            jsonLink.put("protocol", protocol);
            jsonLink.put("platform", platform);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON is posted as a text/plain body. The request tag lets it be found again through
        // OkHttpUtils.
        OkHttpUtils
                .postString()
                .tag("SHARE")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(jsonLink.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        // Shows the exception message, or the exception's own string when the
                        // message is empty.
                        ToastTool.shortShow(TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage(), ActivityPhotoSlide.this, false);
                    }

                    @Override
                    public void onResponse(String response, int i) {

                        Log.e("TAGG", "reslut:" + response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A link is copied only when code is 200 and data holds a result key.
                            // Type 1 takes upload_base_url and any other type takes down_base_url,
                            // each appended to the server URL and port.
                            if (object.has("code") && object.getInt("code") == 200) {
                                if (!object.has("data")) {
                                    return;
                                }
                                JSONObject data = object.getJSONObject("data");
                                if (data == null) {
                                    return;
                                }
                                if (data.has("result") && data.has("result")) {
                                    String uuid = "";
                                    if (data.has("uuid")) {
                                        uuid = data.getString("uuid");
                                    }
                                    String copyUrl = "";
                                    if (type == 1) {
                                        copyUrl = CommonData.getServerUrlPort() + data.getString("upload_base_url");
                                    } else {
                                        copyUrl = CommonData.getServerUrlPort() + data.getString("down_base_url");
                                    }
                                    // Puts the built URL on the clipboard and then confirms with a
                                    // long toast.
                                    TextUtil.copy(ActivityPhotoSlide.this, copyUrl);
                                    Toast.makeText(ActivityPhotoSlide.this, getResources().getString(R.string.link_copy_success), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Set after any successful single-image delete. The back button and the back key then return
     * RESULT_OK.
     */
    private boolean isDelete;
    /**
     * Read from the intent by initData; it only decides whether ACTION_CLOSE is broadcast.
     */
    private boolean shouldShowICON = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the result reflects isDelete before finishing, just as
        // the on-screen back button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isDelete) {
                setResult(RESULT_OK);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
