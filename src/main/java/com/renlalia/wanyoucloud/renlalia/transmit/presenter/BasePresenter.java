/*
 * Base presenter holding a model and its view; the view is kept only through a WeakReference, so
 * the view can still be garbage-collected.
 */
package com.renlalia.wanyoucloud.renlalia.transmit.presenter;

import com.renlalia.wanyoucloud.renlalia.transmit.model.IModel;
import com.renlalia.wanyoucloud.renlalia.transmit.view.IView;

import java.lang.ref.WeakReference;

public class BasePresenter implements IPresenter {
    protected WeakReference<IView> iViewWeakReference;
    protected IModel iModel;
}
