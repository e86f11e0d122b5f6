/*
 * Shows one message passed in the "data" extra as a serialized list item: its creation time, title
 * and content. When the content contains the fixed marker phrase, the first occurrence of that
 * phrase is drawn through a ClickableSpan in a highlight color with no underline; other content is
 * shown as plain text. A custom action bar with a back icon and a fixed title closes the screen.
 */
package com.renlalia.wanyoucloud.renlalia.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fentelin.unetworking.transport.model.bean.MessageListData;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.util.TimeUtil;

/**
 *   消息详情
 */
public class ActivityMessageDetails extends com.renlalia.wanyoucloud.renlalia.activity.BaseActivity {


    private TextView message_details_time;
    private TextView message_details_title;
    private TextView message_details_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);

        message_details_title = findViewById(R.id.message_details_title);
        message_details_time =findViewById(R.id.message_details_time);
        message_details_content = findViewById(R.id.message_details_content);

        Intent intent = getIntent();
        if (intent != null) {
            MessageListData.ListBean data = (MessageListData.ListBean) intent.getSerializableExtra("data");
            // getCreated is in seconds, and multiplying by 1000 gives milliseconds, so 1700
            // becomes 1,700,000. The L suffix makes the product a long, so large values can't
            // overflow int.
            message_details_time.setText(TimeUtil.getModifyTimeFormat_mounth(data.getCreated() * 1000L));
            message_details_title.setText(data.getTitle());
            String content = data.getContent();
            // Empty or null content leaves the content view as it was laid out.
            if(!TextUtils.isEmpty(content)){
                if(content.contains("点击升级")){
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(content);
                    // The span's click does nothing; it is there for its drawing, where
                    // updateDrawState sets the color and removes the underline.
                    ClickableSpan acClickBtn = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.text_color_dbba92));
                            ds.setUnderlineText(false);
                        }
                    };
                    // Only the first occurrence gets the span. With the four-character phrase at
                    // index 5, the span covers 5 up to 9.
                    int start = content.indexOf("点击升级");
                    builder.setSpan(acClickBtn, start, start + "点击升级".length(), 0);
                    message_details_content.setText(builder, TextView.BufferType.SPANNABLE);
                    // LinkMovementMethod is what lets the TextView pass touches on to the
                    // ClickableSpan.
                    message_details_content.setMovementMethod(LinkMovementMethod.getInstance());

                }else{
                    message_details_content.setText(content);
                }

            }

        }
        initAction();
    }

    /**
     * Skipped when there is no action bar; the back icon finishes without setting a result.
     */
    private void initAction() {
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            View view = LayoutInflater.from(this).inflate(R.layout.action_bar_common_lenovo, new RelativeLayout(this), false);
            actionBar.setCustomView(view);
            ((ImageView) view.findViewById(R.id.iv_action)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView title = view.findViewById(R.id.title);
            title.setText("消息详情");
        }
    }
}
