package com.renlalia.wanyoucloud.renlalia.transmit.model;

/**
 * <h1>MVP中的Model层需实现的接口</h1>
 */
public interface IModel {

}
