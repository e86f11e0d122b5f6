package com.renlalia.wanyoucloud.renlalia.rxbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of an object registered on RxBus as the receiver of the events with this code.
 * The method takes no parameter, or one that receives the event's object.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {

    int code();

    ThreadMode threadMode() default ThreadMode.MAIN;
}
