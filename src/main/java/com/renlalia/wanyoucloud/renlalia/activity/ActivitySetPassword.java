/*
 * Changes the account password from an old password and two copies of a new one. The confirm click
 * checks that a current remote server exists, that no field is empty and that the new copies
 * match. It then sends the old and new passwords through RequestUtils.editPassword. A result of 1
 * opens LoginActivity and closes this screen; any other code is turned into a message by
 * RxExceptionUtil.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.renlalia.wanyoucloud.retrofit.Utils.RxExceptionUtil;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.ToastTool;

/**
 * The activity is its own click listener, and only btn_confirm is routed to it.
 */
public class ActivitySetPassword extends BaseActivity implements View.OnClickListener{

	/**
	 * 确定
	 */
	private Button mBtnConfirm;
	/**
	 * 旧密码输入框
	 */
	private EditText mEdtOldPass;
	/**
	 * 新密码输入框
	 */
	private EditText mEdtNewPass;
	/**
	 * 再次输入新密码输入框
	 */
	private EditText mEdtNewPassAgain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initActionbar();
		initView();
		initData();
	}
	private void initActionbar() {
		ActionBar actionBar=getActionBar();
		if (actionBar != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View localNetIvIcon = inflater.inflate(R.layout.action_bar_common_lenovo, new LinearLayout(this), false);
			ImageView ivAction=(ImageView)localNetIvIcon.findViewById(R.id.iv_action);
			ivAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closing from the back icon sends no request and sets no result.
					finish();
				}
			});
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(localNetIvIcon);
			TextView mTvtitle=(TextView)localNetIvIcon.findViewById(R.id.title);
			TextView mTvRight=(TextView)localNetIvIcon.findViewById(R.id.tv_right);

			mTvtitle.setText(this.getString(R.string.change_password));
			mTvRight.setVisibility(View.GONE);
		}
	}
	public void initView() {
		mBtnConfirm=(Button)findViewById(R.id.btn_confirm);
		mEdtOldPass=(EditText)findViewById(R.id.edt_old_pass);
		mEdtNewPass=(EditText)findViewById(R.id.edt_new_pass);
		mEdtNewPassAgain=(EditText)findViewById(R.id.edt_new_pass_again);
		mBtnConfirm.setOnClickListener(this);
	}
	public void initData() {

	}
	@Override
	public void onClick(View view) {
		switch (view.getId())
		{
			case R.id.btn_confirm:
				// The old password is taken exactly as typed, while both new entries are trimmed,
				// so "abc " and "abc" count as equal new passwords.
				final String oldPass=mEdtOldPass.getText().toString();
				String newPass=mEdtNewPass.getText().toString().trim();
				String newPassAgain=mEdtNewPassAgain.getText().toString().trim();
										
				// Without a current remote server the click does nothing, not even a toast, and
				// this check comes before the field checks.
				if(MySubjects.getInstance().getServerSubject().getCurrentRemoteServer()==null){
					return;
				}
					
					if(TextUtils.isEmpty(oldPass)){
						ToastTool.shortShow(getString(R.string.password_can_not_empty),BaseApplication.getThis(),false);
						return;
					}
					if(TextUtils.isEmpty(newPass)){
						ToastTool.shortShow(getString(R.string.password_can_not_empty),BaseApplication.getThis(),false);
						return;
					}
					if(TextUtils.isEmpty(newPassAgain)){
						ToastTool.shortShow(getString(R.string.password_can_not_empty),BaseApplication.getThis(),false);
						return;
					}
					if(!newPass.equals(newPassAgain))
					{
						ToastTool.shortShow(getString(R.string.password_can_not_empty),BaseApplication.getThis(),false);
						return ;
					}
					
				RequestUtils.editPassword(this, oldPass, newPass, new MyObserver(this, true) {
					@Override
					public void onSuccess(JsonObject jsonObject) {
						// A null reply is ignored, leaving the screen unchanged.
						if (jsonObject == null) {
							return;
						} else {
							// The value stays -1 when the reply has no "result" key, which sends
							// it to the error branch.
							int result = -1;
							if (jsonObject.has("result")) {
								result = jsonObject.get("result").getAsInt();
							}
							if (result == 1) {
								ToastTool.shortShow(getString(R.string.successfully_modified), ActivitySetPassword.this, true);
								// After a successful change the user is taken to LoginActivity and
								// this screen closes.
								Intent intent=new Intent(ActivitySetPassword.this,LoginActivity.class);
								startActivity(intent);
								ActivitySetPassword.this.finish();
							} else {
								// The message is looked up from the result code; if it is empty,
								// no toast is shown.
								String errorMsg = RxExceptionUtil.getErrorMsg(result, ActivitySetPassword.this.mcontext);
								if (!TextUtils.isEmpty(errorMsg))
									ToastTool.shortShow(errorMsg, ActivitySetPassword.this, false);
							}
						}
					}
					@Override
					public void onFailure(Throwable e, String errorMsg) {
						// On a transport failure a generic failure toast appears and the typed
						// fields stay as they are.
						ToastTool.shortShow(getString(R.string.fail_modified), ActivitySetPassword.this, false);
					}
				});

				break;
				default: 
		}
	}

}
