/*
 * Screen for adding, editing or viewing one access entry: the users or groups it covers, a set of
 * single-letter permission codes and a set of apply-to codes. The TYPE extra picks the mode (0, 1
 * and 2 set the title, and 2 makes everything read-only), while DATA_BEAN and USERS seed the
 * shared state in onCreate. Two bottom dialogs toggle flags in permissionMaps and applyMaps, and
 * their confirm buttons write the concatenated codes back into mDataBean. Users are picked in
 * ActivityPermissionUserSet and come back through onActivityResult into selectUsers. The finish
 * button validates, then returns one DataBean per selected user under DATA_BEANS, asking first
 * when any of them has type "admin".
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.PermissionBean;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.bean.PermissionUserSetBean;
import com.renlalia.wanyoucloud.renlalia.popup.PopWindowCommon;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityPermissionManageAdd extends BaseActivity implements View.OnClickListener{

    /**
     * Entry being shown; initData replaces it with the DATA_BEAN extra or a fresh bean marked
     * self. Both dialog confirm buttons store code strings into it, and finish copies its apply-to
     * and permission into every returned bean.
     */
    PermissionBean.DataBean mDataBean = new PermissionBean.DataBean();
    /**
     * Mode from the TYPE extra, default 0; 2 hides finish, cancel and confirm and leaves every
     * toggle without a listener.
     */
    private int type;
    private View mLineUsed;
    private RelativeLayout mRlType;
    private RelativeLayout mRlUsed;
    private RelativeLayout mRlPermission;
    private TextView mTvName;
    private TextView mTvPermission;
    private TextView mTvApply;
    private ImageView mIvRight1;
    /**
     * Set from the first entry of the shared file selection; when true the apply-to row is hidden
     * and finish forces apply-to to "s".
     */
    private boolean isFile = false;
    /**
     * Candidate users from the USERS extra, sent to the picker with their select flags rebuilt
     * from selectUsers each time.
     */
    private ArrayList<PermissionUserSetBean> users = new ArrayList<>();
    /**
     * Users or groups the result is built for; starts with the edited bean's name and type, and is
     * replaced by a non-empty picker result.
     */
    private ArrayList<PermissionUserSetBean> selectUsers = new ArrayList<>();

    /**
     * One flag per entry of permissionArr; the dialog and the label logic read these flags, not
     * the stored string.
     */
    Map<String,Boolean> permissionMaps = new HashMap<>();
    /**
     * One flag per entry of applyArr, used the same way by the apply-to dialog and its label.
     */
    Map<String,Boolean> applyMaps = new HashMap<>();

    /**
     * Apply-to codes in display order; index i pairs with the i-th toggle and name in
     * showToUsedView, and codes are always concatenated in this order, so all four selected gives
     * "sdfa".
     */
    String [] applyArr = new String[]{"s","d","f","a",};
    /**
     * Permission codes in display order; indices 0-1, 2-6 and 7-12 are the three groups driven by
     * the select-all buttons, and position i matches the i-th view added in showSetPermission.
     */
    String [] permissionArr = new String[]{"C","o","x","r","t","n","c","w","a","T","N","D","d",};

    /**
     * Request code for the user picker, matched in onActivityResult.
     */
    public static int PERMISSION_USER_SET =  1001;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage_add);
        // TYPE is read first because initActionbar uses it for the title and the finish button.
        type = getIntent().getIntExtra("TYPE",0);
        initActionbar();
        // initView must run before initData, which sets text and visibility on the views it looks
        // up.
        initView();
        initData();
    }

    private void initData() {
        // A null or empty selection leaves isFile false, so the apply-to row stays visible.
        List<AbsFile> files = MySubjects.getInstance().getSelectFileSubject().getSelectedFiles();
        if (files != null && files.size() > 0) {
            isFile = files.get(0).isFile();
        }

        ArrayList<PermissionUserSetBean> userList = getIntent().getParcelableArrayListExtra("USERS");

        // No DATA_BEAN means a new entry: selectUsers stays empty, so finish refuses until a user
        // is picked; otherwise the bean's own name and type become the one preselected user.
        mDataBean = getIntent().getParcelableExtra("DATA_BEAN");
        if (mDataBean == null) {
            mDataBean = new PermissionBean.DataBean();
            mDataBean.setSelf(true);
        } else {
            selectUsers.add(new PermissionUserSetBean(mDataBean.getName(),mDataBean.getType()));
        }

        if (userList != null)users.addAll(userList);

        // Every code starts false so the later Boolean lookups for array codes never unbox null;
        // each character of the stored string then turns its flag on, e.g. applyTo "sf" leaves s
        // and f true and d and a false.
        for (String apply : applyArr) {
            applyMaps.put(apply,false);
        }
        if (!TextUtils.isEmpty(mDataBean.getApplyTo())) {
            char[] apply = mDataBean.getApplyTo().toCharArray();
            for (int i = 0; i < apply.length; i++) {
                applyMaps.put(String.valueOf(apply[i]),true);
            }
        }
        // Same seeding for permissions; a stored string of all thirteen codes turns every flag on.
        for (String permission : permissionArr) {
            permissionMaps.put(permission,false);
        }
        if (!TextUtils.isEmpty(mDataBean.getPermission())) {
            char[] permission = mDataBean.getPermission().toCharArray();
            for (int i = 0; i < permission.length; i++) {
                permissionMaps.put(String.valueOf(permission[i]),true);
            }
        }

        // In view mode the arrow on the user row is hidden, matching the early return for rl_type
        // in onClick.
        if (type == 2) {
            Log.e("BaseActivity","type:"+type+":GONE");
            mIvRight1.setVisibility(View.GONE);
        } else {
            Log.e("BaseActivity","type:"+type+":VISIBLE");
            mIvRight1.setVisibility(View.VISIBLE);
        }

        // Labels are only written when the bean has a value, and this must come after the maps are
        // filled because getPermissionStr and getApplyToString read the maps.
        if (mDataBean != null) {
            if (!TextUtils.isEmpty(mDataBean.getName()))mTvName.setText(mDataBean.getName());
            if (!TextUtils.isEmpty(mDataBean.getPermission()))mTvPermission.setText(getPermissionStr(mDataBean.getPermission()));
            if (!TextUtils.isEmpty(mDataBean.getApplyTo()))mTvApply.setText(getApplyToString(mDataBean.getApplyTo()));
        }

        // For files the apply-to row and its divider line are hidden together.
        if (isFile) {
            mRlUsed.setVisibility(View.GONE);
            mLineUsed.setVisibility(View.GONE);
        } else {
            mRlUsed.setVisibility(View.VISIBLE);
            mLineUsed.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Looks up the rows and labels used later; the three rows send their taps to onClick.
     */
    private void initView() {
        mLineUsed = findViewById(R.id.line_used);
        mIvRight1 = findViewById(R.id.iv_right_1);
        mRlType = (RelativeLayout) findViewById(R.id.rl_type);
        mRlUsed = (RelativeLayout) findViewById(R.id.rl_userd);
        mRlPermission = (RelativeLayout) findViewById(R.id.rl_permission);

        mTvApply = (TextView) findViewById(R.id.tv_userd);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvPermission = (TextView) findViewById(R.id.tv_permission);

        mRlType.setOnClickListener(this);
        mRlUsed.setOnClickListener(this);
        mRlPermission.setOnClickListener(this);


    }

    /**
     * Replaces the action bar content with a custom view holding the title, a finish text button
     * and a back icon; if there is no action bar none of this is set up, so no finish button
     * exists.
     */
    private void initActionbar(){
        android.app.ActionBar actionBar=getActionBar();
        if(null != actionBar){

            LayoutInflater inflater = LayoutInflater.from(ActivityPermissionManageAdd.this);
            // Inflating against a throwaway parent with attachToRoot false gives the root its
            // layout params without adding it anywhere.
            View customNav = inflater.inflate(R.layout.action_bar_common_lenovo, new LinearLayout(ActivityPermissionManageAdd.this),false);
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(customNav);
            TextView title=(TextView)customNav.findViewById(R.id.title);
            TextView tvRight=(TextView)customNav.findViewById(R.id.tv_right);
            ImageView ivAction=(ImageView)customNav.findViewById(R.id.iv_action);
            ImageView ivRight=(ImageView)customNav.findViewById(R.id.iv_right);
            // Title by mode: 0 add, 1 edit, 2 view; any other value leaves the layout's title
            // text.
            if (type == 0) {
                title.setText(getString(R.string.add_data));
            } else if (type == 1) {
                title.setText(getString(R.string.add_edit));
            } else if (type == 2) {
                title.setText(getString(R.string.add_check));
            }
            tvRight.setText(getString(R.string.finish));
            if (type == 2) {
                tvRight.setVisibility(View.GONE);
            } else {
                tvRight.setVisibility(View.VISIBLE);
            }
            ivRight.setVisibility(View.GONE);
            tvRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checks run in order and stop at the first failure with a toast: at least one
                    // selected user, no selected user with an empty name, non-empty apply-to,
                    // non-empty permission.
                    if (mDataBean == null)return;
                    // Forcing "s" for files before the checks keeps the hidden apply-to row from
                    // blocking a save.
                    if (isFile) mDataBean.setApplyTo("s");
                    if (selectUsers ==  null || selectUsers.size() == 0) {
                        ToastTool.tipsShow(getString(R.string.User_or_group_cannot_be_empty),ActivityPermissionManageAdd.this);
                        return;
                    }
                    boolean hasEmpty = false;
                    for (PermissionUserSetBean temp:selectUsers) {
                        if (TextUtils.isEmpty(temp.getName())) {
                            hasEmpty = true;
                        }
                    }
                    if (hasEmpty) {
                        ToastTool.tipsShow(getString(R.string.User_or_group_cannot_be_empty),ActivityPermissionManageAdd.this);
                        return;
                    }

                    if (TextUtils.isEmpty(mDataBean.getApplyTo())) {
                        ToastTool.tipsShow(getString(R.string.apply_to_cannot_be_empty),ActivityPermissionManageAdd.this);
                        return;
                    }

                    if (TextUtils.isEmpty(mDataBean.getPermission())) {
                        ToastTool.tipsShow(getString(R.string.permission_to_cannot_be_empty),ActivityPermissionManageAdd.this);
                        return;
                    }

                    // The button is hidden in view mode; if it is reached there, the screen closes
                    // without a result.
                    if (type ==  2) {
                        finish();
                    } else {
                        // One bean per selected user, each with the same apply-to and permission
                        // strings and true as the last argument; hasAdim turns true if any user's
                        // type equals "admin" exactly.
                        ArrayList<PermissionBean.DataBean> mDataBeans = new ArrayList<>();
                        boolean hasAdim = false;
                        for (PermissionUserSetBean temp:selectUsers) {
                            hasAdim = hasAdim || "admin".equals(temp.getType());
                            mDataBeans.add(new PermissionBean.DataBean(temp.getType(),temp.getName(),mDataBean.getApplyTo(),mDataBean.getPermission(),true));
                        }
                        // With an admin in the list the result is only set once the popup is
                        // confirmed; otherwise it is returned straight away.
                        if (hasAdim) {
                            showHint(mDataBeans);
                        } else {
                            Intent intent = new Intent();
                            // Only mDataBeans goes into the result intent; mDataBean itself is not
                            // put in it.
                            mDataBean.setType("user");
                            intent.putParcelableArrayListExtra("DATA_BEANS",mDataBeans);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    }
                }
            });
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back icon calls finish on mcontext without setting any result here.
                    mcontext.finish();
                }
            });
        }
    }

    /**
     * Full-width, wrap-height focusable popup anchored to the decor view; confirm returns the
     * prepared list exactly as the non-admin path does.
     */
    private void showHint(final ArrayList<PermissionBean.DataBean> mDataBeans) {
        PopWindowCommon.Builder builder = new PopWindowCommon.Builder(this,getWindow().getDecorView());
        builder.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        builder.setFocusable(true);
        PopWindowCommon popWindowCommon = new PopWindowCommon(builder);
        popWindowCommon.setTitle(getString(R.string.alert_window_tips));
        popWindowCommon.setMessage(getString(R.string.permission_admin_set_hint));
        popWindowCommon.setCallback(new PopWindowCommon.ConfirmCallback() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                mDataBean.setType("user");
                intent.putParcelableArrayListExtra("DATA_BEANS",mDataBeans);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onCancle() {

            }
        });
        popWindowCommon.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Candidates are first all unselected, then each is marked when a selected user has the
        // same non-empty name and type, e.g. selectUsers holding ("x","user") marks only the
        // candidate named "x" with type "user".
        if (id == R.id.rl_type) {
            if (type ==  2) return;
            for (PermissionUserSetBean temp:users) {
                temp.setSelect(false);
            }
            if (selectUsers != null && selectUsers.size() > 0) {
                for (PermissionUserSetBean temp:selectUsers) {
                    for (PermissionUserSetBean tempString:users) {
                        if (!TextUtils.isEmpty(temp.getName()) && !TextUtils.isEmpty(temp.getType())) {
                            if (temp.getName().equals(tempString.getName()) && temp.getType().equals(tempString.getType())) {
                                tempString.setSelect(true);
                            }
                        }
                    }
                }
            }
            // The marked list goes to the picker under USER_LIST and comes back in
            // onActivityResult.
            Intent intent = new Intent(this, ActivityPermissionUserSet.class);
            intent.putParcelableArrayListExtra("USER_LIST",users);
            startActivityForResult(intent,PERMISSION_USER_SET);
        } else if (id == R.id.rl_userd) {
            showToUsedView();
        } else if (id == R.id.rl_permission) {
            showSetPermission();
        }
    }
    /**
     * Bottom dialog with thirteen permission toggles plus three group select-all buttons. Toggles
     * write straight into permissionMaps, so leaving by cancel or the close icon keeps the changed
     * flags for the next opening while mDataBean and the row label stay as they were.
     */
    private void showSetPermission() {
        // These lists are filled further down in this method, before the dialog is shown and
        // before any listener can run.
        final List<TextView> mTvViews = new ArrayList<>();
        final List<View> mIvViews = new ArrayList<>();
        final Dialog mCameraDialog = new Dialog(ActivityPermissionManageAdd.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_show_set_permission_view, null);

        View ivClose = root.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        
        TextView tvCancle = (TextView) root.findViewById(R.id.tv_cancle);
        TextView tvConfirm = (TextView) root.findViewById(R.id.tv_confirm);

        final TextView mTvManagerSelect = (TextView) root.findViewById(R.id.tv_manager_select);
        final TextView mTvReadSelect = (TextView) root.findViewById(R.id.tv_read_select);
        final TextView mTvWriteSelect = (TextView) root.findViewById(R.id.tv_write_select);


        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enabled codes are joined in permissionArr order, so the result does not depend
                // on click order; e.g. flags at indices 2 and 3 give "xr". Nothing enabled gives
                // "", which finish rejects.
                String temp = "";
                for (int i = 0; i < permissionArr.length; i++) {
                    if (permissionMaps.get(permissionArr[i])) {
                        temp = temp + permissionArr[i];
                    }
                }
                mTvPermission.setText(getPermissionStr(temp));
                mDataBean.setPermission(temp);
                mCameraDialog.dismiss();
            }
        });

        mTvManagerSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type ==  2) return;
                // If both codes of the group are on, both go off and the button offers select-all;
                // any other state, partial included, turns the whole group on.
                if (permissionMaps.get(permissionArr[0]) && permissionMaps.get(permissionArr[1])) {
                    for (int i = 0; i < 2; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.GONE);
                        permissionMaps.put(permissionArr[i],false);
                    }
                    mTvManagerSelect.setText(getString(R.string.select_files_select_all));
                } else {
                    for (int i = 0; i < 2; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.VISIBLE);
                        permissionMaps.put(permissionArr[i],true);
                    }
                    mTvManagerSelect.setText(getString(R.string.select_files_deselect_all));
                }
            }
        });

        mTvReadSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type ==  2) return;
                // Same rule for the five codes at indices 2 to 6.
                if (permissionMaps.get(permissionArr[2]) && permissionMaps.get(permissionArr[3])&& permissionMaps.get(permissionArr[4])&& permissionMaps.get(permissionArr[5]) && permissionMaps.get(permissionArr[6])) {
                    for (int i = 2; i < 7; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.GONE);
                        permissionMaps.put(permissionArr[i],false);
                    }
                    mTvReadSelect.setText(getString(R.string.select_files_select_all));
                } else {
                    for (int i = 2; i < 7; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.VISIBLE);
                        permissionMaps.put(permissionArr[i],true);
                    }
                    mTvReadSelect.setText(getString(R.string.select_files_deselect_all));
                }
            }
        });

        mTvWriteSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type ==  2) return;
                // Same rule for the six codes at indices 7 to 12.
                if (permissionMaps.get(permissionArr[7]) && permissionMaps.get(permissionArr[8])&& permissionMaps.get(permissionArr[9])&& permissionMaps.get(permissionArr[10]) && permissionMaps.get(permissionArr[11]) && permissionMaps.get(permissionArr[12])) {
                    for (int i = 7; i < 13; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.GONE);
                        permissionMaps.put(permissionArr[i],false);
                    }
                    mTvWriteSelect.setText(getString(R.string.select_files_select_all));
                } else {
                    for (int i = 7; i < 13; i++) {
                        mTvViews.get(i).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                        mIvViews.get(i).setVisibility(View.VISIBLE);
                        permissionMaps.put(permissionArr[i],true);
                    }
                    mTvWriteSelect.setText(getString(R.string.select_files_deselect_all));
                }
            }
        });
        // In view mode only the close icon dismisses the dialog.
        if (type ==  2) {
            tvCancle.setVisibility(View.GONE);
            tvConfirm.setVisibility(View.GONE);
        } else {
            tvCancle.setVisibility(View.VISIBLE);
            tvConfirm.setVisibility(View.VISIBLE);
        }

        // Lookup order must match permissionArr, since index i ties a label, its check mark and
        // its code together.
        mTvViews.add((TextView) root.findViewById(R.id.tv_C));
        mTvViews.add((TextView) root.findViewById(R.id.tv_o));
        mTvViews.add((TextView) root.findViewById(R.id.tv_x));
        mTvViews.add((TextView) root.findViewById(R.id.tv_r));
        mTvViews.add((TextView) root.findViewById(R.id.tv_t));
        mTvViews.add((TextView) root.findViewById(R.id.tv_n));
        mTvViews.add((TextView) root.findViewById(R.id.tv_c));
        mTvViews.add((TextView) root.findViewById(R.id.tv_w));
        mTvViews.add((TextView) root.findViewById(R.id.tv_a));
        mTvViews.add((TextView) root.findViewById(R.id.tv_T));
        mTvViews.add((TextView) root.findViewById(R.id.tv_N));
        mTvViews.add((TextView) root.findViewById(R.id.tv_D));
        mTvViews.add((TextView) root.findViewById(R.id.tv_d));

        mIvViews.add( root.findViewById(R.id.iv_C));
        mIvViews.add( root.findViewById(R.id.iv_o));
        mIvViews.add( root.findViewById(R.id.iv_x));
        mIvViews.add( root.findViewById(R.id.iv_r));
        mIvViews.add( root.findViewById(R.id.iv_t));
        mIvViews.add( root.findViewById(R.id.iv_n));
        mIvViews.add( root.findViewById(R.id.iv_c));
        mIvViews.add( root.findViewById(R.id.iv_w));
        mIvViews.add( root.findViewById(R.id.iv_a));
        mIvViews.add( root.findViewById(R.id.iv_T));
        mIvViews.add( root.findViewById(R.id.iv_N));
        mIvViews.add( root.findViewById(R.id.iv_D));
        mIvViews.add( root.findViewById(R.id.iv_d));

        // Paints each item from its current flag; in view mode this is the only painting, as no
        // item listeners are attached.
        for (int i = 0; i < permissionArr.length; i++) {
            mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_333333));
            if (permissionMaps.get(permissionArr[i])) {
                mTvViews.get(i).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                mIvViews.get(i).setVisibility(View.VISIBLE);
            } else {
                mTvViews.get(i).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                mIvViews.get(i).setVisibility(View.GONE);
            }

        }

        // Each item flips its own flag and look, then all three group labels are recomputed,
        // because a single toggle can complete or break any group.
        if (type !=  2) {
            for (int i = 0; i < permissionArr.length; i++) {
                final int finalI = i;
                mTvViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (permissionMaps.get(permissionArr[finalI])) {
                            mTvViews.get(finalI).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                            mIvViews.get(finalI).setVisibility(View.GONE);
                            permissionMaps.put(permissionArr[finalI],false);
                        } else {
                            mTvViews.get(finalI).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                            mIvViews.get(finalI).setVisibility(View.VISIBLE);
                            permissionMaps.put(permissionArr[finalI],true);
                        }
                        if ((permissionMaps.get(permissionArr[0]) && permissionMaps.get(permissionArr[1]))) {
                            mTvManagerSelect.setText(getString(R.string.select_files_deselect_all));
                        } else {
                            mTvManagerSelect.setText(getString(R.string.select_files_select_all));
                        }
                        boolean readIsAll = permissionMaps.get(permissionArr[2]) && permissionMaps.get(permissionArr[3])&& permissionMaps.get(permissionArr[4])&& permissionMaps.get(permissionArr[5]) && permissionMaps.get(permissionArr[6]);
                        if (readIsAll) {
                            mTvReadSelect.setText(getString(R.string.select_files_deselect_all));
                        } else {
                            mTvReadSelect.setText(getString(R.string.select_files_select_all));
                        }
                        boolean writeIsAll = permissionMaps.get(permissionArr[7]) && permissionMaps.get(permissionArr[8])&& permissionMaps.get(permissionArr[9])&& permissionMaps.get(permissionArr[10]) && permissionMaps.get(permissionArr[11]) && permissionMaps.get(permissionArr[12]);
                        if (writeIsAll) {
                            mTvWriteSelect.setText(getString(R.string.select_files_deselect_all));
                        } else {
                            mTvWriteSelect.setText(getString(R.string.select_files_select_all));
                        }
                    }
                });
            }
        }

        // Group button labels at opening follow the flags as they stand.
        boolean managerIsAll = permissionMaps.get(permissionArr[0]) && permissionMaps.get(permissionArr[1]);
        if (managerIsAll) {
            mTvManagerSelect.setText(getString(R.string.select_files_deselect_all));
        } else {
            mTvManagerSelect.setText(getString(R.string.select_files_select_all));
        }
        boolean readIsAll = permissionMaps.get(permissionArr[2]) && permissionMaps.get(permissionArr[3])&& permissionMaps.get(permissionArr[4])&& permissionMaps.get(permissionArr[5]) && permissionMaps.get(permissionArr[6]);
        if (readIsAll) {
            mTvReadSelect.setText(getString(R.string.select_files_deselect_all));
        } else {
            mTvReadSelect.setText(getString(R.string.select_files_select_all));
        }
        boolean writeIsAll = permissionMaps.get(permissionArr[7]) && permissionMaps.get(permissionArr[8])&& permissionMaps.get(permissionArr[9])&& permissionMaps.get(permissionArr[10]) && permissionMaps.get(permissionArr[11]) && permissionMaps.get(permissionArr[12]);
        if (writeIsAll) {
            mTvWriteSelect.setText(getString(R.string.select_files_deselect_all));
        } else {
            mTvWriteSelect.setText(getString(R.string.select_files_select_all));
        }
        // INVISIBLE keeps the buttons' space in the layout, unlike GONE.
        if (type ==  2) {
            mTvManagerSelect.setVisibility(View.INVISIBLE);
            mTvReadSelect.setVisibility(View.INVISIBLE);
            mTvWriteSelect.setVisibility(View.INVISIBLE);
        } else {
            mTvManagerSelect.setVisibility(View.VISIBLE);
            mTvReadSelect.setVisibility(View.VISIBLE);
            mTvWriteSelect.setVisibility(View.VISIBLE);
        }


        // The dialog sits at the bottom at full screen width; measure(0, 0) passes UNSPECIFIED
        // specs, so the height is the content's natural height.
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();
    }

    /**
     * Bottom dialog for the four apply-to codes, built like the permission dialog; the fourth code
     * is only usable while the second or third is selected.
     */
    private void showToUsedView() {
        final Dialog mCameraDialog = new Dialog(ActivityPermissionManageAdd.this, R.style.BottomDialog);
        LinearLayout root = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_show_to_used_view, null);
        final List<TextView> mTvViews = new ArrayList<>();
        final List<ImageView> mIvViews = new ArrayList<>();

        final TextView tvS = (TextView)root.findViewById(R.id.tv_s);
        final TextView tvD = (TextView)root.findViewById(R.id.tv_d);
        final TextView tbF = (TextView)root.findViewById(R.id.tv_f);
        final TextView tbA = (TextView)root.findViewById(R.id.tv_a);
        final TextView tvConfirm = (TextView)root.findViewById(R.id.tv_confirm);

        mTvViews.add(tvS);
        mTvViews.add(tvD);
        mTvViews.add(tbF);
        mTvViews.add(tbA);

        final ImageView ivs = (ImageView) root.findViewById(R.id.iv_s);
        final ImageView ivd = (ImageView) root.findViewById(R.id.iv_d);
        final ImageView ivf = (ImageView) root.findViewById(R.id.iv_f);
        final ImageView iva = (ImageView) root.findViewById(R.id.iv_a);

        mIvViews.add(ivs);
        mIvViews.add(ivd);
        mIvViews.add(ivf);
        mIvViews.add(iva);

        // Selected items are highlighted with dark text; unselected ones get grey text in view
        // mode, and in edit modes only index 3 is greyed, and only while neither d nor f is
        // selected.
        for (int i = 0; i < applyArr.length; i++) {
            if (applyMaps.get(applyArr[i])) {
                mTvViews.get(i).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                mIvViews.get(i).setVisibility(View.VISIBLE);
                mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_333333));
            } else {
                if (type ==  2) {
                    mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_999999));
                } else {
                    if (i == 3) {
                        if (applyMaps.get(applyArr[1]) || applyMaps.get(applyArr[2])) {
                            mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_333333));
                        } else {
                            mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_999999));
                        }
                    } else {
                        mTvViews.get(i).setTextColor(getResources().getColor(R.color.text_color_333333));
                    }
                }
                    mTvViews.get(i).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                    mIvViews.get(i).setVisibility(View.GONE);
            }
        }

        ImageView ivClose = (ImageView) root.findViewById(R.id.iv_close);
        TextView tvCancle = (TextView) root.findViewById(R.id.tv_cancle);

        if (type ==  2) {
            tvConfirm.setVisibility(View.GONE);
            tvCancle.setVisibility(View.GONE);
        } else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvCancle.setVisibility(View.VISIBLE);
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();
            }
        });
        // Cancel only closes; flags already toggled stay changed in applyMaps.
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCameraDialog.dismiss();

            }
        });
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm joins selected codes in applyArr order and their names with "、"; e.g. s
                // and f selected store "sf" and show the this-folder and sub-file names, while
                // exactly "sdfa" shows the single all string.
                String[] arr = new String[]{getString(R.string.this_folder),getString(R.string.subfolder),getString(R.string.sub_file),getString(R.string.all_descendants)};
                String temp = "";
                String temp1 = "";
                for (int i = 0; i < applyArr.length; i++) {
                    if (applyMaps.get(applyArr[i])) {
                        temp = temp + applyArr[i];
                        temp1 = temp1 + (TextUtils.isEmpty(temp1) ? "" : "、") + arr[i];
                    }
                }
                String isAll = "sdfa".equals(temp) ? getString(R.string.all) : temp1;
                mTvApply.setText(isAll);
                mDataBean.setApplyTo(temp);
                mCameraDialog.dismiss();
            }
        });

        // Toggle listeners exist only outside view mode.
        if (type !=  2) {
            for (int i = 0; i < applyArr.length; i++) {
                final int finalI = i;
                mTvViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "all descendants" can only be toggled when subfolders or sub files are selected
                        if (finalI ==  3 && !applyMaps.get("f") && !applyMaps.get("d")) {
                            return;
                        }
                        if (applyMaps.get(applyArr[finalI])) {
                            mTvViews.get(finalI).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                            mIvViews.get(finalI).setVisibility(View.GONE);
                            applyMaps.put(applyArr[finalI],false);
                        } else {
                            mTvViews.get(finalI).setBackgroundResource(R.drawable.bg_07317a_radius_2_stroke_1);
                            mIvViews.get(finalI).setVisibility(View.VISIBLE);
                            applyMaps.put(applyArr[finalI],true);
                        }
                        // After every toggle, if neither d nor f remains selected, a is switched
                        // off and greyed, so e.g. flags for "sda" become "s" once d is deselected.
                        if (applyMaps.get(applyArr[1]) || applyMaps.get(applyArr[2])) {
                            mTvViews.get(3).setTextColor(getResources().getColor(R.color.text_color_333333));
                        } else {
                            applyMaps.put(applyArr[3],false);
                            mTvViews.get(3).setTextColor(getResources().getColor(R.color.text_color_999999));
                            mTvViews.get(3).setBackgroundResource(R.drawable.bg_e4e4e4_radius_2_stroke_1);
                            mIvViews.get(3).setVisibility(View.GONE);
                        }
                    }
                });
            }
        }


        // Same bottom, full-width, natural-height window setup as the permission dialog.
        mCameraDialog.setContentView(root);
        Window dialogWindow = mCameraDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;// 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = getResources().getDisplayMetrics().widthPixels; // 宽度
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);
        mCameraDialog.show();


    }

    /**
     * Builds the permission label from the string's length and the group flags in permissionMaps:
     * empty gives "", 13 characters gives full control, 11 with the read and write groups full
     * gives read and write, 5 with read full gives read, 6 with write full gives write, anything
     * else customization. Callers update the maps before calling, so both describe the same set.
     */
    public String getPermissionStr(String permission) {
        boolean panduanRead =  permissionMaps.get(permissionArr[2]) && permissionMaps.get(permissionArr[3])&& permissionMaps.get(permissionArr[4])&& permissionMaps.get(permissionArr[5]) && permissionMaps.get(permissionArr[6]);
        boolean panduanWrite =  permissionMaps.get(permissionArr[7]) && permissionMaps.get(permissionArr[8])&& permissionMaps.get(permissionArr[9]) && permissionMaps.get(permissionArr[10]) && permissionMaps.get(permissionArr[11]) && permissionMaps.get(permissionArr[12]);
        if (TextUtils.isEmpty(permission)) {
            return "";
        } else if (permission.length() ==  13) {
            return getString(R.string.full_control);
        } else if (panduanRead && panduanWrite && permission.length() ==  11) {
            return getString(R.string.read) +"&"+getString(R.string.write);
        } else if (panduanRead && permission.length() ==  5) {
            return getString(R.string.read);
        } else if (panduanWrite && permission.length() ==  6) {
            return getString(R.string.write);
        } else {
            return getString(R.string.customization);
        }
    }

    /**
     * Joins the names of apply-to codes whose flags are on with "、"; the argument only supplies
     * its length, and 4 returns the all string. It must not be null, since length is read
     * directly.
     */
    public String getApplyToString(String apply) {
        String[] arr = new String[]{getString(R.string.this_folder),getString(R.string.subfolder),getString(R.string.sub_file),getString(R.string.all_descendants)};
        String temp = "";
        for (int i = 0; i < applyArr.length; i++) {
            if (applyMaps.get(applyArr[i])) {
                temp = temp + (TextUtils.isEmpty(temp) ? "" : "、") + arr[i];
            }
        }
        return apply.length() ==  4 ? getString(R.string.all) : temp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The intent is read without a null check, so the picker must supply one with its OK
        // result.
        if (requestCode ==  PERMISSION_USER_SET && resultCode ==  RESULT_OK) {
            ArrayList<PermissionUserSetBean> userList = data.getParcelableArrayListExtra("USER_LIST");
            // An empty or missing list keeps the previous selection, so the user row never becomes
            // empty through the picker.
            if (userList != null && userList.size() > 0) {
                selectUsers.clear();
                selectUsers.addAll(userList);
            }
            // Name label joins selected names with "、" in list order, e.g. a and b give "a、b".
            String temp = "";
            for (PermissionUserSetBean tempString:selectUsers) {
                temp = TextUtils.isEmpty(temp) ? tempString.getName() : (temp + "、" + tempString.getName());
            }
            mTvName.setText(temp);
        }
    }

}
