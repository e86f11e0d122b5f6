/*
 * Shows the details of a shared link as a bottom sheet and can copy the link and its password to
 * the clipboard. initView binds the views and setData fills them, but only when the file is a
 * ShareFileAdapter whose origin is a ShareLinkListData.LinkListBean; the type icon is set for
 * every file. Close and cancel only dismiss. Confirm builds the text to copy from the same server
 * address and link path, shows a success toast and dismisses.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fentelin.unetworking.transport.model.adapters.ShareFileAdapter;
import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.bean.ShareLinkListData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.TextUtil;

/**
 * <pre>
 *     Description: 共享详情
 * </pre>
 */
public class DialogShareDetail extends Dialog implements View.OnClickListener {
    private TextView tv_msg;
    private TextView tv_name;
    private TextView tv_url;
    private TextView tv_code;
    private TextView tv_time;
    private TextView tv_share_time;
    private TextView tv_sender;
    private ImageView mIvClose;
    private ImageView mIvIcon;
    private TextView btn_cancel;
    private TextView btn_confirm;
    /**
     * The file whose link is shown; setData and the confirm button both read it.
     */
    private AbsFile absFile;

    public DialogShareDetail(Context context, AbsFile absFile, int theme) {
        super(context, theme);
        this.absFile = absFile;
    }

    public DialogShareDetail(Context context, AbsFile absFile) {
        super(context);
        this.absFile = absFile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share_detail);
        // Views must be bound before setData writes into them.
        initView();
        setData();
        // Pins the dialog to the bottom edge and removes the decor padding around the layout.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setBackgroundDrawableResource(R.drawable.btn_bg_ffffff_radius_16_top);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    private void initView() {
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_url = (TextView) findViewById(R.id.tv_url);
        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_share_time = (TextView) findViewById(R.id.tv_share_time);
        tv_sender = findViewById(R.id.tv_sender);
        btn_cancel = findViewById(R.id.btn_cancel);
        btn_confirm = findViewById(R.id.btn_confirm);
        mIvClose.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }


    private void setData() {
        if (absFile instanceof ShareFileAdapter) {
            ShareLinkListData.LinkListBean file = (ShareLinkListData.LinkListBean) absFile.getOriginFile();
            if (file != null) {
                String servletPath = CommonData.getServerUrlPort();
                // The download address is the value of CommonData.getServerUrlPort() followed by
                // the link path, joined with no separator added; a path "/s/abc" is appended
                // straight after it.
                String downUrl = servletPath + file.getUrl();
                tv_name.setText(file.getName());
                tv_url.setText(downUrl);
                tv_code.setText(file.getOriginalpwd());
                tv_sender.setText(file.getSender());
                tv_msg.setText(file.getMessage());
                tv_share_time.setText(file.getTime());

                // -1 shows the expired text and 0 the long-term text. Any other value is shown as
                // a day count, so 7 becomes "7" followed by the day string.
                if (file.getExpiretimes() == -1) {
                    tv_time.setText(getContext().getString(R.string.expired_time));
                } else if (file.getExpiretimes() == 0) {
                    tv_time.setText(getContext().getString(R.string.long_term_effective));
                } else {
                    tv_time.setText(file.getExpiretimes() + "" + getContext().getString(R.string.day));
                }
            }
        }
        // Runs for every file, even when the text fields were left unfilled.
        mIvIcon.setImageResource(FileUtil_lenovo.getResIdForExtension(absFile));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.btn_cancel:
                // Close and cancel share this branch, which dismisses only while the dialog is
                // showing.
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.btn_confirm:
                if (absFile instanceof ShareFileAdapter && absFile.getOriginFile() != null) {
                    ShareLinkListData.LinkListBean file = (ShareLinkListData.LinkListBean) absFile.getOriginFile();
                    String servletPath = CommonData.getServerUrlPort();
                    String downUrl = servletPath + file.getUrl();
                    // Without a password the copied text is the link label, a newline and the URL.
                    // With a password, a space, a newline, the password label and the password
                    // follow the URL.
                    String content = TextUtils.isEmpty(file.getOriginalpwd()) ? "链接：" + String.format("\n%s",downUrl) :
                            "链接：" +String.format("\n%s \n密码：%s",downUrl,file.getOriginalpwd());
                    TextUtil.copy(getContext(),content);
                    // The toast uses the context from BaseApplication.getThis(), with its message
                    // taken from this dialog's resources.
                    Toast.makeText(BaseApplication.getThis(), getContext().getResources().getString(R.string.copy_success), Toast.LENGTH_LONG).show();
                }
                // Dismisses whether or not anything was copied.
                if (isShowing()) {
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
    }
}
