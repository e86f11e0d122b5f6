/*
 * Lets the signed-in user set a password for the local service. Two entry fields drive the next
 * button's look and clickable state, and pressing it runs setPassword. setPassword checks that
 * both entries are filled, match and pass TextUtil's password rules before sending the password
 * through RequestUtils.editLanPassword. Only a reply with result 1 records the local service as
 * set, returns RESULT_OK and closes the screen.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.retrofit.RequestUtils;
import com.renlalia.wanyoucloud.retrofit.Utils.MyObserver;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.Configurations;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

public class ActivitySetLovslServicePass extends BaseActivity {

    /**
     * mTvTitle is assigned only when an action bar exists; the other four views come from the
     * content layout in initView.
     */
    private TextView mTvTitle;
    private TextView mTvMobile;
    private EditText mEdtFirstPass;
    private EditText mEditSecondPass;
    private Button mBtnNext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_lovsl_service_pass);
        // initView must run before initData, because initData attaches the click handler to
        // mBtnNext, which initView looks up.
        initActionbar();
        initView();
        initData();

    }

    private void initView() {
        mTvMobile=(TextView)findViewById(R.id.tv_mobile);
        mEdtFirstPass=(EditText)findViewById(R.id.edt_first_pass);
        mEditSecondPass=(EditText)findViewById(R.id.edt_second_pass);
        mBtnNext=(Button)findViewById(R.id.btn_next);
        // Shows the stored login user name so the user sees which account the password belongs to.
        mTvMobile.setText(Configurations.getLoginUserName(BaseApplication.getThis()));
        // Both watchers read both fields, so the button state follows the pair as a whole,
        // whichever field was edited last.
        mEdtFirstPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String firstPass=mEdtFirstPass.getText().toString().trim();
                String secondPass=mEditSecondPass.getText().toString().trim();
                // Trimming means spaces alone count as empty: with first "abc" and second "   ",
                // the else branch greys the button and makes it unclickable.
                if(!TextUtils.isEmpty(firstPass)&&!TextUtils.isEmpty(secondPass)){
                    mBtnNext.setClickable(true);
                    mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_button_background_lenovo));
                }else{
                    mBtnNext.setClickable(false);
                    mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_button_background_gray_lenovo));
                }
            }
        });
        // Same check as the first watcher, so editing either field re-evaluates both.
        mEditSecondPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String firstPass=mEdtFirstPass.getText().toString().trim();
                String secondPass=mEditSecondPass.getText().toString().trim();
                if(!TextUtils.isEmpty(firstPass)&&!TextUtils.isEmpty(secondPass)){
                    mBtnNext.setClickable(true);
                    mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_button_background_lenovo));
                }else{
                    mBtnNext.setClickable(false);
                    mBtnNext.setBackground(getResources().getDrawable(R.drawable.login_button_background_gray_lenovo));
                }
            }
        });

    }

    private void initActionbar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The temporary LinearLayout only supplies layout params, and attach is false so the
            // view stays detached until setCustomView adds it.
            View localNetIvIcon = inflater.inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
            // Showing only the custom flag hides the default title and home views, leaving the
            // inflated bar alone.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(localNetIvIcon);
            mTvTitle = (TextView) localNetIvIcon.findViewById(R.id.title);
            TextView tvRight=(TextView)localNetIvIcon.findViewById(R.id.tv_right);
            ImageView ivAction=(ImageView)localNetIvIcon.findViewById(R.id.iv_action);
            tvRight.setVisibility(View.GONE);
            mTvTitle.setText(R.string.local_service_set);
            // The back icon finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            ivAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivitySetLovslServicePass.this.finish();
                }
            });
        }
    }

    private void initData() {
        // Setting a click listener makes the button clickable, so it can be pressed before any
        // watcher has run; setPassword repeats the empty check for that case.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivitySetLovslServicePass.this.setPassword();

            }
        });
    }
    public void  setPassword(){
        String firstPass=mEdtFirstPass.getText().toString().trim();
        String secondPass=mEditSecondPass.getText().toString().trim();
        // The checks run in order: empty, mismatch, then rules. The first one that fails decides
        // the toast and stops the request.
        if(TextUtils.isEmpty(firstPass)||TextUtils.isEmpty(secondPass)){
            ToastTool.shortShow("密码不能为空",this,false);
            return;
        }
        if(!firstPass.equals(secondPass)){
            ToastTool.shortShow("两次输入密码不一致",this,false);
            return;
        }
        if(!TextUtil.validatePassWord(firstPass)){
            ToastTool.shortShow("密码不符合规范",this,false);
            return;
        }else if(!TextUtil.validatePassWord(secondPass)){
            ToastTool.shortShow("密码不符合规范",this,false);
            return;
        }else{
            // Only firstPass is sent; it equals secondPass by this point.
            RequestUtils.editLanPassword(this, firstPass, new MyObserver(this) {
                @Override
                public void onSuccess(JsonObject jsonObject) {
                    // Any result other than 1 leaves the screen open with no message.
                    if(jsonObject.get("result").getAsInt()==1){
                        // Stores that the local service password is now set, for later checks
                        // elsewhere in the app.
                        Configurations.setIsSetLocalService(BaseApplication.getThis(),true);
                        ToastTool.shortShow(getString(R.string.successfully_modified), ActivitySetLovslServicePass.this, true);
                        //修改密码成功
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                @Override
                public void onFailure(Throwable e, String errorMsg) {
                    // On a request failure the screen stays open with the typed entries kept, so
                    // the user can retry.
                    ToastTool.shortShow(getString(R.string.fail_modified), ActivitySetLovslServicePass.this, false);
                }
            });
        }
    }

}
