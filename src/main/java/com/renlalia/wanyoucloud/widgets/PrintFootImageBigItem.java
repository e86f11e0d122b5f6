/*
 * A full-screen image page that inflates a layout holding a spinner and a zoomable image view,
 * then loads one file's image into it with Glide. setData picks the source: local files load from
 * their path, and remote files from the server address plus the encoded node path, sent with the
 * Authorization value given at construction. On either branch the spinner is hidden once the load
 * succeeds or fails. A static div helper divides two doubles through BigDecimal with half-up
 * rounding.
 */
package com.renlalia.wanyoucloud.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.brivivel.android.lib.common.network.WebdavUtils;
import com.unas.lib_picture.view.ZoomImageView;
import com.renlalia.wanyoucloud.R;
import com.renlalia.wanyoucloud.renlalia.application.BaseApplication;
import com.renlalia.wanyoucloud.renlalia.preview.utils.ScreenParamConstants;
import com.renlalia.wanyoucloud.renlalia.util.FileUtil_lenovo;
import com.renlalia.wanyoucloud.renlalia.util.GlideApp;

import java.math.BigDecimal;

public class PrintFootImageBigItem extends RelativeLayout {

    private Context context;
    /**
     * Header value sent with remote image requests; set once in init.
     */
    private String authorization;
    private ImageView mProgressImg;
    private ZoomImageView bigImage;
    private int viewHeight = 0;

    public PrintFootImageBigItem(Context context, String authorization) {
        super(context);
        init(context, authorization);
    }

    public PrintFootImageBigItem(Context context, String authorization, AttributeSet attrs) {
        super(context, attrs);
        init(context, authorization);
    }

    public PrintFootImageBigItem(Context context, String authorization, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, authorization);
    }

    public PrintFootImageBigItem(Context context, String authorization, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, authorization);
    }

    /**
     * Shared by all constructors: keeps the context and header value, inflates the layout into
     * this view and starts the spinner, which keeps running until a load callback hides it.
     */
    private void init(Context context, String authorization) {
        this.context = context;
        this.authorization = authorization;
        View.inflate(context, R.layout.show_image_big_item, this);
        mProgressImg = findViewById(R.id.spinnerImageView);
        bigImage = findViewById(R.id.bigImage);
        // The layout's spinner drawable must be an AnimationDrawable or this cast throws.
        AnimationDrawable spinner = (AnimationDrawable) mProgressImg.getDrawable();
        spinner.start();
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    /**
     * Does nothing for a null file. Both branches size the request to the screen width and height
     * in ScreenParamConstants, so large images are downscaled before display.
     */
    public void setData(AbsFile absFile, int postion) {
        if (absFile == null || !(absFile instanceof AbsFile)) { // 非正常文件不读取
            return;
        }
        if (absFile.isLocalFile()) {
            String path = absFile.getFullPath().nodePath();
            // Loading through the application context ties the request to the application
            // lifecycle rather than to an activity.
            GlideApp.with(BaseApplication.getThis()).load(path).override(ScreenParamConstants.screenWidth, ScreenParamConstants.screenHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            if (mProgressImg != null) {
                                mProgressImg.setVisibility(View.GONE);
                            }
                            // Returning false lets Glide carry on with its normal handling, so the
                            // result still reaches bigImage; the listener only hides the spinner.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            if (mProgressImg != null) {
                                mProgressImg.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }).into(bigImage);
        } else {
            // URL is the server address and port from CommonData followed by the node path encoded
            // by WebdavUtils; the Authorization header travels with the request itself.
            String url = CommonData.getServerUrlPort() + WebdavUtils.encodePath(absFile.getNodePath());
            // One resource id, chosen from the file's extension, serves as both the placeholder
            // and the error image, so a failed load leaves a file-type icon.
            int defalutId = FileUtil_lenovo.getResIdForExtension(absFile);
            // GlideUrl caches under its URL, so the header value does not change which cache entry
            // a path maps to.
            GlideUrl glideUrl = new GlideUrl(url, new LazyHeaders.Builder().addHeader("Authorization", authorization).build());
            RequestOptions options = new RequestOptions().placeholder(defalutId)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).error(defalutId);
            options.format(DecodeFormat.PREFER_ARGB_8888);
            GlideApp.with(BaseApplication.getThis()).load(glideUrl).apply(options).override(ScreenParamConstants.screenWidth, ScreenParamConstants.screenHeight)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            if (mProgressImg != null) {
                                mProgressImg.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            if (mProgressImg != null) {
                                mProgressImg.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    }).into(bigImage);
        }
    }

    /**
     * Drops only this object's reference to the zoom view, which stays in the layout; setData must
     * not be called afterwards, since it loads into bigImage.
     */
    public void clearView() {
        bigImage = null;
    }


    /**
     * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指
     * 定精度，以后的数字四舍五入。
     *
     * @param v1 被除数
     * @param v2 除数
     * @param scale 表示表示需要精确到小数点以后几位。
     * @return 两个参数的商
     */
    public static float div(double v1, double v2, int scale) {
        // A negative scale is rejected; zero rounds to a whole number.
        if (scale < 0) {
            throw new IllegalArgumentException("The scale must be a positive integer or zero");
        }
        // Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 rather than
        // its long binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds half-up at scale digits, then narrows to float: div(10, 3, 2) gives 3.33 and
        // div(2, 3, 2) gives 0.67. A zero divisor makes divide throw ArithmeticException.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
