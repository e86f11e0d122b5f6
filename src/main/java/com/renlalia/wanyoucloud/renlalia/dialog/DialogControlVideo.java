/*
 * Shows a dialog pinned to the bottom of the screen that lists the user's video and audio files,
 * taken from the shared user-file subject, and lets a tap either pause the current UPnP playback
 * or switch to another file. A Builder collects the size, current file path, service binder and
 * DesktopContorl, and the constructors copy these fields through readValueFromBuilder. onCreate
 * then inflates the layout and builds the filtered list, and show() applies the stored size and
 * bottom gravity after super.show(). Tapping a row compares the binder's URL with the file name: a
 * match pauses playback, and any other file closes the dialog and is handed to
 * DesktopContorl.playNew.
 */
package com.renlalia.wanyoucloud.renlalia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.github.mmin18.widget.RealtimeBlurView;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.avutil.upnp.service.ClingUpnpService;
import com.renlalia.wanyoucloud.renlalia.activity.DesktopContorl;
import com.renlalia.wanyoucloud.renlalia.adapter.AdapterControlList;
import com.renlalia.wanyoucloud.renlalia.subject.MySubjects;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;

import java.util.ArrayList;
import java.util.List;

public class DialogControlVideo extends Dialog {

    private Context context;

    /**
     * Required: initView calls toString() on it when the dialog is created, and passes the result
     * to the adapter.
     */
    private CharSequence nowFilePath;

    private SelectOpenFileCallback CallBack;

    /**
     * Window size in pixels or a LayoutParams constant, applied in show(); the builder defaults
     * both to WRAP_CONTENT.
     */
    private int width;
    private int height;

    private ConfirmCallback confirmCallback;
    private CancelCallback cancelCallback;

    /**
     * Must be set before any row is tapped, since the click handler reads getUrl() from it to
     * choose between pausing and switching.
     */
    private ClingUpnpService.LocalBinder localBinder;

    private RecyclerView recyclerView;
    private RealtimeBlurView iv_dialog_control;
    /**
     * Holds only the files whose names pass the video or audio check; click positions are used as
     * indexes into this list.
     */
    private List<AbsFile> list = new ArrayList<>();

    private AdapterControlList adapterControlList;

    /**
     * May be null; a tap on a file other than the current one then only closes the dialog.
     */
    private DesktopContorl desktopContorl;

    public DialogControlVideo(Context context, int themeResId, Builder builder) {
        super(context, themeResId);
        readValueFromBuilder(builder);
    }

    /**
     * Default-theme constructor using common_dialog_style1, chosen by Builder.show when no
     * positive theme id was given.
     */
    public DialogControlVideo(Context context, Builder builder) {
        super(context, R.style.common_dialog_style1);
        readValueFromBuilder(builder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, because window features must be
        // set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_control_list);
        initView();
    }

    private void initView() {
        recyclerView = findViewById(R.id.recycle);
        iv_dialog_control = findViewById(R.id.iv_dialog_control);
        List<AbsFile> files = MySubjects.getInstance().getUserFileSubject().getUserFiles();
        // A file is kept when its name passes either check, so a folder of mixed files yields only
        // its playable entries.
        for (AbsFile file:files) {
            if (FileUtil_lenovo.checkVideoName(file.getFileName())||FileUtil_lenovo.checkAudioName(file.getFileName())) {
                list.add(file);
            }
        }
        adapterControlList = new AdapterControlList(nowFilePath.toString(),list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        recyclerView.setAdapter(adapterControlList);
        adapterControlList.addChildClickViewIds(R.id.item_play);
        adapterControlList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                AbsFile file = list.get(position);
                // Worked case: if the binder's URL is "a.mp4" and row "a.mp4" is tapped, playback
                // pauses and the dialog stays open; tapping "b.mp3" dismisses first and then calls
                // playNew with that file.
                if (localBinder.getUrl().equals(file.getFileName())) {
                    localBinder.pause();
                }else {
                    DialogControlVideo.this.dismiss();
                    if (desktopContorl != null) {
                        desktopContorl.playNew(file);
                    }
                }
            }
        });
    }

    /**
     * Copies each builder field except themeResId, which the constructor has already passed to
     * super.
     */
    private void readValueFromBuilder(Builder builder) {
        this.CallBack = builder.callback;
        this.nowFilePath = builder.nowFilePath;
        this.context = builder.context;
        this.width = builder.width;
        this.height = builder.height;
        this.confirmCallback = builder.confirmCallback;
        this.cancelCallback = builder.cancelCallback;
        this.localBinder = builder.localBinder;
        this.desktopContorl = builder.desktopContorl;
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the layout exists before the size and
        // gravity are applied.
        super.show();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = this.height;
        attributes.width = this.width;
        getWindow().setAttributes(attributes);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setContactBackupCallBack(SelectOpenFileCallback CallBack) {
        this.CallBack = CallBack;
    }

    /**
     * Setters return the builder for chaining; each show() call creates and shows a new dialog
     * instance.
     */
    public static class Builder {
        private Context context;
        private String nowFilePath;
        /**
         * -1 means "use the default style"; only a value above zero selects the themed
         * constructor.
         */
        private int themeResId = -1;
        private SelectOpenFileCallback callback;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        private ConfirmCallback confirmCallback;
        private CancelCallback cancelCallback;

        private ClingUpnpService.LocalBinder localBinder;
        private DesktopContorl desktopContorl;

        public DesktopContorl getDesktopContorl() {
            return desktopContorl;
        }

        public Builder setDesktopContorl(DesktopContorl desktopContorl) {
            this.desktopContorl = desktopContorl;
            return this;
        }

        public ClingUpnpService.LocalBinder getLocalBinder() {
            return localBinder;
        }

        public Builder setLocalBinder(ClingUpnpService.LocalBinder localBinder) {
            this.localBinder = localBinder;
            return this;
        }

        public String getNowFilePath() {
            return nowFilePath;
        }

        public Builder setNowFilePath(String nowFilePath) {
            this.nowFilePath = nowFilePath;
            return this;
        }

        public SelectOpenFileCallback getCallback() {
            return callback;
        }

        public Builder setCallback(SelectOpenFileCallback callback) {
            this.callback = callback;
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

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public void show() {
            if (themeResId > 0) {
                Dialog dialog = new DialogControlVideo(context, themeResId, this);
                ((DialogControlVideo) dialog).show();
            } else {
                new DialogControlVideo(context, this).show();
            }
        }
    }


    public interface SelectOpenFileCallback {
        void start(String tag, String message);

        void finash();
    }

    public interface ConfirmCallback {
        void confirm();
    }

    public interface CancelCallback {
        void cancel();
    }
}
