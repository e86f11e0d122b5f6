/*
 * Lets the user pick one app from a grid of candidates, then launch it once or launch it and
 * record it through FileUtil_lenovo.setAlways. The Builder supplies the ResolveInfo list, the
 * window size and the callbacks, and initView builds a parallel list of selection flags, one per
 * app, shown in a four-column grid. Item taps keep at most one flag true and recolour the two
 * buttons. A button tap hands the selected app's package and activity names to
 * SelectOpenFileCallback.start. With nothing selected, a reminder toast appears at most once per
 * four-second window.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.adapter.DialogOpenFileAdapter;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.ArrayList;
import java.util.List;

public class DialogOpenFile extends Dialog implements View.OnClickListener {
    private Context context;
    private CharSequence link_title;   //链接
    private CharSequence error1; //错误提示
    private CancelCallback cancelCallback;
    private ConfirmCallback confirmCallback;
    private RecyclerView recyclerView;    //RecyclerView
    private DialogOpenFileAdapter dialogOpenFileAdapter;
    private int width;   //宽度
    private int height;  //高度
    /**
     * Receives the chosen app. It is set from the Builder and can be replaced by
     * setContactBackupCallBack.
     */
    private SelectOpenFileCallback CallBack;  //回调
    private TextView dialog_open_file_onle;  //仅此一次
    private TextView dialog_open_file_always;  //总是打开
    private List<ResolveInfo> list;  //可打开的应用
    /**
     * One flag per entry of list at the same index; only the selected app's flag is true.
     */
    private List<Boolean> booleanList; //选中List
    /**
     * -1 means nothing has been tapped since the dialog was created.
     */
    private int lastPosition = -1;  //上一次点击的位置
    /**
     * Gate for showToast. It is cleared while a reminder is pending and set back by mHandler.
     */
    private boolean canToast = true;
    private static final int CANTOAST = 1;

    public DialogOpenFile(Context context, int theme, Builder builder) {
        super(context, theme);
        readValueFromBuilder(builder);
    }

    /**
     * Without an explicit theme this constructor uses R.style.common_dialog_style, not Dialog's
     * default theme.
     */
    public DialogOpenFile(Context context, Builder builder) {
        super(context, R.style.common_dialog_style);
        readValueFromBuilder(builder);
    }

    private boolean hideSubtitle = false;
    private boolean showBoldText = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_open_file);
        initView();
    }

    private void initView() {

        dialog_open_file_onle= (TextView) findViewById(R.id.dialog_open_file_onle);
        dialog_open_file_always= (TextView) findViewById(R.id.dialog_open_file_always);
        dialog_open_file_onle.setOnClickListener(this);
        dialog_open_file_always.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.dialog_open_file_recycle);
        if(list != null){
            booleanList = new ArrayList<>();
            for (int i = 0 ; i < list.size() ; i ++){
                booleanList.add(false);
            }
            dialogOpenFileAdapter = new DialogOpenFileAdapter(list,getContext());
            dialogOpenFileAdapter.setList(booleanList);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),4));
            recyclerView.setAdapter(dialogOpenFileAdapter);
            dialogOpenFileAdapter.setOnItemClickListener(new DialogOpenFileAdapter.OnItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    if(v.getId() == R.id.adapter_open_file){
                        // Trace with four apps. Tapping 2 first gives [F,F,T,F], and tapping 2
                        // again toggles it off. Tapping 0 next sets index 0 true and clears index
                        // 2, the previous tap. lastPosition is updated in every case, so no more
                        // than one flag is ever true.
                        if(lastPosition == -1){
                            booleanList.set(position , true);
                        }else{
                            if(lastPosition == position){
                                booleanList.set(position , !booleanList.get(position));
                            }else{
                                booleanList.set(position , true);
                                booleanList.set(lastPosition  , false);
                            }
                        }
                        lastPosition = position;
                        // The adapter is given the same list and redraws everything, then the
                        // button colours follow the new selection.
                        dialogOpenFileAdapter.setList(booleanList);
                        dialogOpenFileAdapter.notifyDataSetChanged();
                        showText(booleanList);
                    }
                }
            });
        }
    }

    /**
     * Any true flag turns both buttons black; an all-false or empty list leaves them grey.
     */
    private void showText(List<Boolean> list){
        for (Boolean b : list){
            if(b){
                dialog_open_file_onle.setTextColor(getContext().getResources().getColor(R.color.black));
                dialog_open_file_always.setTextColor(getContext().getResources().getColor(R.color.black));
                return;
            }
        }
        dialog_open_file_onle.setTextColor(getContext().getResources().getColor(R.color.grey));
        dialog_open_file_always.setTextColor(getContext().getResources().getColor(R.color.grey));
    }

    private void readValueFromBuilder(Builder builder) {
        CallBack = builder.callback;
        list = builder.list;
        context = builder.context;
        width = builder.width;
        height = builder.height;
        confirmCallback = builder.confirmCallback;
        cancelCallback = builder.cancelCallback;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                dismiss();
                if (cancelCallback != null)
                    cancelCallback.cancel();
                break;
            case R.id.dialog_open_file_onle: //单次
                boolean isYes = false;
                // Opens the first selected app, which is the user's only choice because at most
                // one flag is true. The dialog is dismissed before the callback starts the app.
                for (int i = 0 ; i < booleanList.size() ; i ++){
                    if(booleanList.get(i)){
                        isYes = true;
                        dismiss();
                        CallBack.start(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name);
                        break;
                    }
                }
                if (!isYes) {
                        showToast();
                }
                break;
            case R.id.dialog_open_file_always: //总打开
                boolean isYes1 = false;
                for (int i = 0 ; i < booleanList.size() ; i ++){
                    if(booleanList.get(i)){
                        isYes1 = true;
                        dismiss();
                        // Same as the single-use branch, except that the package and activity
                        // names are first passed to FileUtil_lenovo.setAlways.
                        FileUtil_lenovo.setAlways(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name, getContext());
                        CallBack.start(list.get(i).activityInfo.packageName, list.get(i).activityInfo.name);
                        break;
                    }
                }
                if (!isYes1) {
                    showToast();
                }
                break;
        }
    }

    private void showToast() {//提示
        // The first tap without a selection shows the toast and closes the gate. A message
        // arriving 4000 ms later reopens it, so further taps within that window show nothing.
        if(canToast){
            Toast.makeText(getContext(), "请选择打开软件", Toast.LENGTH_LONG).show();
            canToast = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Posted from a worker thread but handled on the thread whose looper mHandler
                    // was bound to when the dialog was built.
                    mHandler.sendEmptyMessageDelayed(CANTOAST,4000);
                }
            }).start();
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread constructing the
     * dialog. It reacts only to CANTOAST.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CANTOAST) {
                canToast = true;
            }
        }
    };



    @Override
    public void show() {
        // The size is applied after super.show(); the Builder default of -2 means WRAP_CONTENT.
        super.show();
        WindowManager.LayoutParams m = getWindow().getAttributes();
        m.height = height;
        m.width = width;
        getWindow().setAttributes(m);
    }


    /**
     * 选择打开软件回调
     */
    public interface SelectOpenFileCallback {
        /**
         * packageName and name come from ResolveInfo.activityInfo of the chosen entry.
         */
        void start(String packageName ,String name);

        void finash();

    }

    public interface ConfirmCallback {
        void confirm();
    }

    public interface CancelCallback {
        void cancel();
    }

    /**
     * Holds values for chained setters; themeResId -1 means no theme was given.
     */
    public static class Builder {
        private Context context;
        private int themeResId = -1;
        private SelectOpenFileCallback callback;
        private List<ResolveInfo> list;
        private int width = -2;
        private int height = -2;
        private ConfirmCallback confirmCallback;
        private CancelCallback cancelCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int resId) {
            this.context = context;
            themeResId = resId;
        }

        public SelectOpenFileCallback getCallback() {
            return callback;
        }

        public Builder setCallback(SelectOpenFileCallback callback) {
            this.callback = callback;
            return this;
        }
        public List<ResolveInfo> getList() {
            return list;
        }

        public Builder setList(List<ResolveInfo> list) {
            this.list = list;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setConfirmCallback(ConfirmCallback confirmCallback) {
            this.confirmCallback = confirmCallback;
            return this;
        }

        public Builder setCancelCallback(CancelCallback cancelCallback) {
            this.cancelCallback = cancelCallback;
            return this;
        }

        public void show() {
            // A positive theme id selects the themed constructor; otherwise the common dialog
            // style is used.
            if (themeResId > 0) {
                new DialogOpenFile(context, themeResId, this).show();
            } else {
                new DialogOpenFile(context, this).show();
            }
        }
    }

    /**
     * Replaces the callback copied from the Builder; only taps after this call see the new one.
     */
    public void setContactBackupCallBack(
            SelectOpenFileCallback callBack) {
        this.CallBack = callBack;
    }
}
