package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;
import com.google.gson.JsonObject;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.mainPage.MainFileFragment;
import com.renlalia.wanyoucloud.renlalia.subject.IObserver;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.ScreenUtil;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;
import com.renlalia.wanyoucloud.renlalia.view.MyRadioGroup;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen. It hosts the file fragment (tab 1 is the file tab and the starting tab) and
 * runs actions on the shared file selection: move, collect, share link and the add menu.
 */
public class ActivityMain extends RxFragmentActivity implements View.OnClickListener, IObserver, MyRadioGroup.OnCheckedChangeListener {
    private int currentFragment = 1;
    private RadioButton rb_file;
    MainFileFragment mainFileFragment;
    private Animation add_rotate_hideAnim;
    private ImageView add_main;


    /**
     * Opens the file operation screen in move mode for the current selection.
     */
    private void doMove() {
        List<AbsFile> absFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();

        // Nothing is opened when nothing is selected.
        if (absFiles == null || absFiles.size() == 0) {
            return;
        }
        // Despite its name, isNoNode ends up false as soon as one selected file has an empty node
        // path, and the move screen then stays closed.
        boolean isNoNode = true;
        for (AbsFile absFile : absFiles) {
            if (TextUtils.isEmpty(absFile.getNodePath())) {
                isNoNode = false;
                break;
            }
        }
        if (!isNoNode){
            return;
        }
        Intent intent = new Intent(ActivityMain.this, ActivityFileOperation.class);
        // MODE 1 is the value this screen sends for a move.
        intent.putExtra("MODE", 1);
        startActivity(intent);
    }

    /**
     * Toggles the favourite state of the whole current selection with one server request.
     */
    private void doCollect() {
        final List<AbsFile> absFiles = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        // If every selected file is already collected, the selection is uncollected. If any one is
        // not, all are collected. An empty selection leaves the flag true and takes the uncollect
        // path.
        boolean isShouCang = true;
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        for (AbsFile file : files) {
            if (!file.isCollect()) {
                isShouCang = false;
            }
        }
        if (isShouCang) {
            RequestUtils.doFileUnCollected(this,new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject json) {
                    if (json.get("result").getAsInt() == 1) {
                        ToastTool.shortShow(ActivityMain.this.getString(R.string.removed_favorites), ActivityMain.this, true);
                        // The refresh runs before the shared selection is cleared. Keep that
                        // order.
                        collectRefresh(absFiles, false);
                    } else {
                        ToastTool.shortShow(json.get("resultMessage").getAsString(), ActivityMain.this, false);
                    }
                    // The selection is cleared and the mode reset to 0 after any server reply,
                    // success or not. On a transport failure the selection is kept.
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                }
                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityMain.this, false);
                }
            },absFiles);
        } else {
            RequestUtils.doFileCollected(this,new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject json) {
                    if (json.get("result").getAsInt() == 1) {
                        ToastTool.shortShow(ActivityMain.this.getString(R.string.collection_success), ActivityMain.this, true);
                        collectRefresh(absFiles, true);
                    } else {
                        ToastTool.shortShow(json.get("resultMessage").getAsString(), ActivityMain.this, false);
                    }
                    MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                    MySubjects.getInstance().getModeSubject().setMode(0);
                    MySubjects.getInstance().getModeSubject().Notify();
                }

                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    ToastTool.shortShow(errorMsg, ActivityMain.this, false);
                }
            },absFiles);
        }

    }

    private void showChangeDetail() {
        startActivity(new Intent(this, ActivityChangeDetail_lenovo.class));
    }

    /**
     * 显示分享链接选择弹框
     */
    private void showShareView() {
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        RelativeLayout root = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_sahre_view, null);
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.ll_uoload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 asks for an upload link, 2 for a download link, matching the type in
                // createShareLink.
                createShareLink(1);
                mCameraDialog.dismiss();
            }
        });
        root.findViewById(R.id.ll_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createShareLink(2);
                mCameraDialog.dismiss();
            }
        });
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        // This is a bottom sheet: pinned to the bottom edge at full screen width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        // measure(0, 0) passes an UNSPECIFIED spec, so the content reports its natural height, and
        // the window is sized to exactly that.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * 生成分享链接
     *
     * @param type 1：上传   2：下载
     */
    private void createShareLink(final int type) {
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        final View root = LayoutInflater.from(this).inflate(R.layout.dialog_create_share_link, null);
        root.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }

            }
        });
        root.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }

            }
        });
        final TextView tvTitle = root.findViewById(R.id.tv_title);
        final EditText mEdtPassword = root.findViewById(R.id.edt_password);
        final EditText mEdtDay = root.findViewById(R.id.edt_day);
        final EditText mEdtSend = root.findViewById(R.id.edt_send);
        final EditText mEdtMsg = root.findViewById(R.id.edt_msg);
        final TextView tvCopyLink = root.findViewById(R.id.tv_copy_link);
        final CheckBox mCheckBox1 = root.findViewById(R.id.check_1);
        final CheckBox mCheckBox2 = root.findViewById(R.id.check_2);
        // check_1 and check_2 act as a radio pair. The ticked box is made unclickable so it cannot
        // be unticked directly, and the day field is editable only while check_2 is ticked.
        mCheckBox1.setChecked(true);
        mCheckBox1.setClickable(false);
        mCheckBox2.setClickable(true);
        mEdtDay.setEnabled(false);
        mCheckBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBox1.setClickable(false);
                    mCheckBox2.setClickable(true);
                    mCheckBox2.setChecked(false);
                    mEdtDay.setEnabled(false);
                    mEdtDay.setText("");
                }
            }
        });
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mCheckBox1.setChecked(false);
                    mCheckBox1.setClickable(true);
                    mCheckBox2.setClickable(false);
                }
                // This runs on both tick and untick. When check_1 is ticked again, its own
                // listener disables the field afterwards.
                mEdtDay.setEnabled(true);
            }
        });
        if (type == 1) {
            tvTitle.setText(R.string.file_upload_link);
        } else {
            tvTitle.setText(R.string.file_down_link);
        }
        tvCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = mEdtPassword.getText().toString().trim();
                String day = mEdtDay.getText().toString().trim();
                String send = mEdtSend.getText().toString().trim();
                String msg = mEdtMsg.getText().toString().trim();
                String time = "";
                // With check_1 ticked no validity period is sent. Otherwise the day count must be
                // present and above zero before the dialog closes.
                if (!mCheckBox1.isChecked()) {
                    if (TextUtils.isEmpty(day) || TextUtils.isEmpty(day.trim())) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityMain.this);
                        return;
                    }
                    int day_i = Integer.valueOf(day);
                    if (day_i <= 0) {
                        ToastTool.tipsShow(getString(R.string.validity_period_hint), ActivityMain.this);
                        return;
                    }
                    time = String.valueOf(day_i);

                }
                if (mCameraDialog != null) {
                    mCameraDialog.dismiss();
                }
                createLink(password, time, send, msg, type);
            }
        });
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();

    }

    /**
     * 生成分享链接
     *
     * @param password 密码
     * @param time     有效期
     * @param send     发送人
     * @param msg      备注
     * @param type     1：上传   2：下载
     */
    private void createLink(String password, String time, String send, String msg, final int type) {
        String name = "";
        String pwd = "";
        // If encryption throws, name and pwd keep their empty initial values and the request is
        // still sent.
        try {
            String userName= Configurations.getLoginUserName(this);
            String pass=Configurations.getLoginPassword(this);
            name = TextUtil.encryptByPublicKey(userName);
            pwd = TextUtil.encryptByPublicKey(pass);

        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        String url = CommonData.getShareUrl("/?controller=explorer&operate=createDownloadLinkWYCloud");
        // Only the first selected file is shared. The list must not be empty here, or get(0)
        // throws.
        String filepath = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().get(0).getRealPath();
        JSONObject params = new JSONObject();
        try {
            // "time" and "password" are left out when empty, while sender and message are always
            // sent, even as empty strings.
            if (!TextUtils.isEmpty(time)) {
                params.put("time", time);
            }
            if (!TextUtils.isEmpty(password)) {

                params.put("password", password);
            }
            params.put("sender", send);
            params.put("message", msg);
            params.put("filepath", filepath);
            params.put("username", name);
            params.put("pwd", pwd);
            params.put("protocol", "sftp");
            params.put("platform", "3");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils
                .postString()
                .tag("SHARE")
                .url(url)
                .mediaType(MediaType.parse("text/plain"))
                .content(params.toString())
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject res = new JSONObject(response);
                            if (res.has("code")) {
                                int code = res.getInt("code");
                                // Only a code of 200 with a "data" object holding "result" yields
                                // a link; any other reply, and any network error, ends silently
                                // with the dialog already closed.
                                if (code == 200) {
                                    if (!res.has("data")) {
                                        return;
                                    }
                                    JSONObject data = res.getJSONObject("data");
                                    if (data == null) {
                                        return;
                                    }
                                    if (data.has("result") && data.has("result")) {
                                        String uuid = "";
                                        if (data.has("uuid")) {
                                            uuid = data.getString("uuid");
                                        }

                                        String base_url = "";
                                        if (type == 1) {
                                            base_url = CommonData.getServerUrlPort() + data.getString("upload_base_url");
                                        } else {
                                            base_url = CommonData.getServerUrlPort() + data.getString("down_base_url");
                                        }
                                        // The password is appended only when one was entered, so a
                                        // link without a password is just "<link label>：<url>".
                                        String passwords = TextUtils.isEmpty(password) ? "" : " 密码：" + password;
                                        String linkurl = "" + getString(R.string.link) + "：" + base_url + passwords;
                                        TextUtil.copy(ActivityMain.this, linkurl);
                                        Toast.makeText(ActivityMain.this, getResources().getString(R.string.link_copy_success), Toast.LENGTH_LONG).show();
                                        // The selection is cleared and observers are told only
                                        // after the link has been copied.
                                        MySubjects.getInstance().getSelectFileSubject().getSelectedFiles().clear();
                                        MySubjects.getInstance().getSelectFileSubject().Notify();
                                    }
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Bottom add menu with upload and create actions, all aimed at the file fragment.
     */
    private void showaddview() {
        // Adding always works on the file tab, so that tab is selected first when another tab is
        // showing.
        if (currentFragment != 1)
            rb_file.setChecked(true);
        final Dialog mCameraDialog = new Dialog(this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.add_dialog_main_lenovo, null);

        root.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cancel plays the hide rotation on the add button. The other actions close
                // the dialog without it.
                mCameraDialog.cancel();
                add_main.startAnimation(add_rotate_hideAnim);
            }
        });

        root.findViewById(R.id.upload_floder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    // At the top level of space 2 or 3, uploads are refused with a hint, and the
                    // dialog stays open because of the early return.
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                    // Upload codes per button: folder 1, file 5, music 2, video 3, image 4.
                    mainFileFragment.upload(1);
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(5);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_music).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(2);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(3);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.upload_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_2), ActivityMain.this, false);
                        return;
                    }
                }
                if (currentFragment == 1)
                    mainFileFragment.upload(4);
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_floder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    // Creating items is refused at the same top-level spaces, with a different
                    // hint.
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewFolder();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_ppt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewPPT();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewWord();
                }
                mCameraDialog.cancel();
            }
        });
        root.findViewById(R.id.create_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentFragment == 1) {
                    int space = mainFileFragment.getSpace();
                    if ((space == 3 || space == 2) && mainFileFragment.isInTop()) {
                        ToastTool.shortShow(getString(R.string.create_folder_hint_title_1), ActivityMain.this, false);
                        return;
                    }
                    mainFileFragment.createNewExcel();
                }
                mCameraDialog.cancel();
            }
        });

        mCameraDialog.setContentView(root);
        android.view.Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        // This dialog is made 50dp shorter than its measured content height.
        lp.height = root.getMeasuredHeight() - ScreenUtil.dip2px(this, 50);
        Log.e("ACTIVITY_MAIN", "height:" + lp.height);
        lp.alpha = 9.0f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();

    }

}
