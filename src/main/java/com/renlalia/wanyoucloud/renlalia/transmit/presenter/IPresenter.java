package com.renlalia.wanyoucloud.renlalia.transmit.presenter;

/**
 * <h1>MVP中的Presenter层需实现的接口</h1>
 */
public interface IPresenter {

}
