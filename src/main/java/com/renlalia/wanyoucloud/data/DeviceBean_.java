/*
 * Metadata for the DeviceBean entity, which ObjectBox and DeviceBeanCursor read to store and query
 * it. One Property constant describes each of the sixteen fields, giving its position, its
 * property id, its Java type and its name. These ids, the entity id and the names must match those
 * declared in MyObjectBox's model. __INSTANCE is created first because every property refers to
 * it. The overridden getters simply return the static constants, so the store can reach the cursor
 * factory, the id getter and the names through one object.
 */
package com.renlalia.wanyoucloud.data;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DeviceBean". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DeviceBean_ implements EntityInfo<DeviceBean> {
    // Must be initialized before the properties below, which reference it
    public static final DeviceBean_ __INSTANCE = new DeviceBean_();

    // @formatter:off
    public static final Property<DeviceBean> id = new Property<> (__INSTANCE, 0, 1, Long.class, "id" ,  true , "id");
    /**
     * The second argument is the position in __ALL_PROPERTIES and the third is the property id
     * that DeviceBeanCursor sends, so mac is at position 1 with id 2, matching MyObjectBox.
     */
    public static final Property<DeviceBean> mac  = new Property<> (__INSTANCE, 1, 2, String.class, "mac");
    public static final Property<DeviceBean> name  = new Property<> (__INSTANCE, 2, 3, String.class, "name");
    public static final Property<DeviceBean> ip  = new Property<> (__INSTANCE, 3, 4, String.class, "ip");
    public static final Property<DeviceBean> user  = new Property<> (__INSTANCE, 4, 5, String.class, "user");
    public static final Property<DeviceBean> password  = new Property<> (__INSTANCE, 5, 6, String.class, "password");
    public static final Property<DeviceBean> port  = new Property<> (__INSTANCE, 6, 7, String.class, "port");
    public static final Property<DeviceBean> version  = new Property<> (__INSTANCE, 7, 8, String.class, "version");
    public static final Property<DeviceBean> upTime  = new Property<> (__INSTANCE, 8, 9, String.class, "upTime");
    public static final Property<DeviceBean> sn  = new Property<> (__INSTANCE, 9, 10, String.class, "sn");
    public static final Property<DeviceBean> type  = new Property<> (__INSTANCE, 10, 11, String.class, "type");
    public static final Property<DeviceBean> http_port  = new Property<> (__INSTANCE, 11, 12, String.class, "http_port");
    public static final Property<DeviceBean> https_port  = new Property<> (__INSTANCE, 12, 13, String.class, "https_port");
    /**
     * The three boolean properties are written by the cursor as 1 or 0 in its final collect call.
     */
    public static final Property<DeviceBean> forgetPwd  = new Property<> (__INSTANCE, 13, 14, boolean.class, "forgetPwd");
    public static final Property<DeviceBean> automaticLogin  = new Property<> (__INSTANCE, 14, 15, boolean.class, "automaticLogin");
    public static final Property<DeviceBean> isSelect  = new Property<> (__INSTANCE, 15, 16, boolean.class, "isSelect");

    // @formatter:on

    public static final Property<DeviceBean>[] __ALL_PROPERTIES = new Property[]{
            id,
            mac,
            name,
            ip,
            user,
            password,
            port,
            version,
            upTime,
            sn,
            type,
            http_port,
            https_port,
            forgetPwd,
            automaticLogin,
            isSelect
    };

    /**
     * The id property is the only one built with the extra true flag and a separate database name.
     */
    public static final Property<DeviceBean> __ID_PROPERTY = id;

    @Override
    @SuppressWarnings("unchecked")
    public Property<DeviceBean>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property<DeviceBean> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceBean> getIdGetter() {
        // The store uses this to read an entity's id, and it returns 0 while the id is null.
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceBean> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        // Entity id 1 matches the id MyObjectBox gives DeviceBean.
        return __ENTITY_ID;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public Class<DeviceBean> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getDbName() {
        // Returns the same text as __DB_NAME.
        return "DeviceBean";
    }

    public static final int __ENTITY_ID = 1;
    public static final String __ENTITY_NAME = "DeviceBean";
    public static final Class<DeviceBean> __ENTITY_CLASS = DeviceBean.class;
    public static final String __DB_NAME = "DeviceBean";

    /**
     * DeviceBeanCursor.Factory, through which the store creates cursors for this entity.
     */
    public static final CursorFactory<DeviceBean> __CURSOR_FACTORY = new DeviceBeanCursor.Factory();
    static final DeviceBeanIdGetter __ID_GETTER = new DeviceBeanIdGetter();

    /**
     * Reads the boxed id field directly, treating null as 0.
     */
    static final class DeviceBeanIdGetter implements IdGetter<DeviceBean> {
        @Override
        public long getId(DeviceBean object) {
            Long id = object.id;
            return id != null ? id : 0;
        }
    }

}
