/*
 * ObjectBox cursor that writes DeviceBean entities into the store. put hands the entity's values
 * to the native layer in four collect calls. The first call is flagged PUT_FLAG_FIRST and the last
 * is flagged PUT_FLAG_COMPLETE, and the id that comes back is written onto the entity. Property
 * ids are copied from DeviceBean_, so the two classes must stay in step. The nested Factory is the
 * object DeviceBean_ publishes so the store can create this cursor.
 */
package com.renlalia.wanyoucloud.data;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class DeviceBeanCursor extends Cursor<DeviceBean> {
    /**
     * Maps an entity whose id is still null to 0.
     */
    private final static DeviceBean_.DeviceBeanIdGetter ID_GETTER = DeviceBean_.__ID_GETTER;

    /**
     * These are resolved once at class load and passed to each collect call to tag the value that
     * follows them.
     */
    private final static int __ID_mac = DeviceBean_.mac.id;
    private final static int __ID_name = DeviceBean_.name.id;
    private final static int __ID_ip = DeviceBean_.ip.id;
    private final static int __ID_user = DeviceBean_.user.id;
    private final static int __ID_password = DeviceBean_.password.id;
    private final static int __ID_port = DeviceBean_.port.id;
    private final static int __ID_version = DeviceBean_.version.id;
    private final static int __ID_upTime = DeviceBean_.upTime.id;
    private final static int __ID_sn = DeviceBean_.sn.id;
    private final static int __ID_type = DeviceBean_.type.id;
    private final static int __ID_http_port = DeviceBean_.http_port.id;
    private final static int __ID_https_port = DeviceBean_.https_port.id;
    private final static int __ID_forgetPwd = DeviceBean_.forgetPwd.id;
    private final static int __ID_automaticLogin = DeviceBean_.automaticLogin.id;
    private final static int __ID_isSelect = DeviceBean_.isSelect.id;

    public DeviceBeanCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, DeviceBean_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(DeviceBean entity) {
        return ID_GETTER.getId(entity);
    }

    /**
     * Puts an object into its box.
     *
     * @return The ID of the object within its box.
     */
    @Override
    public final long put(DeviceBean entity) {
        String mac = entity.mac;
        // A null string sends property id 0 in place of its real id, so no value is collected for
        // that property.
        int __id1 = mac != null ? __ID_mac : 0;
        String name = entity.name;
        int __id2 = name != null ? __ID_name : 0;
        String ip = entity.ip;
        int __id3 = ip != null ? __ID_ip : 0;
        String user = entity.user;
        int __id4 = user != null ? __ID_user : 0;
        // First batch of four strings; its key argument is 0 because only the final call carries
        // the entity id.
        collect400000(cursor, 0, PUT_FLAG_FIRST, __id1, mac, __id2, name, __id3, ip, __id4, user);

        String password = entity.password;
        int __id6 = password != null ? __ID_password : 0;
        String port = entity.port;
        int __id7 = port != null ? __ID_port : 0;
        String version = entity.version;
        int __id8 = version != null ? __ID_version : 0;
        String upTime = entity.upTime;
        int __id9 = upTime != null ? __ID_upTime : 0;
        collect400000(cursor, 0, 0, __id6, password, __id7, port, __id8, version, __id9, upTime);

        String sn = entity.sn;
        int __id10 = sn != null ? __ID_sn : 0;
        String type = entity.type;
        int __id11 = type != null ? __ID_type : 0;
        String http_port = entity.http_port;
        int __id12 = http_port != null ? __ID_http_port : 0;
        String https_port = entity.https_port;
        int __id13 = https_port != null ? __ID_https_port : 0;
        collect400000(cursor, 0, 0, __id10, sn, __id11, type, __id12, http_port, __id13, https_port);

        Long id = entity.id;
        // Final batch carries the id, which is 0 for an entity never stored, and the three
        // booleans as 1 or 0. Its unused fourth slot gets property id 0, and PUT_FLAG_COMPLETE
        // ends the put.
        long __assignedId = collect004000(cursor, id != null ? id : 0, PUT_FLAG_COMPLETE, __ID_forgetPwd, entity.forgetPwd ? 1 : 0, __ID_automaticLogin, entity.automaticLogin ? 1 : 0, __ID_isSelect, entity.isSelect() ? 1 : 0, 0, 0);
        // Writing the assigned id back means a later put of the same object targets the same
        // record rather than creating another.
        entity.id = __assignedId;
        return __assignedId;
    }

    /**
     * Published as DeviceBean_.__CURSOR_FACTORY, so the store can wrap a transaction's native
     * cursor handle in a DeviceBeanCursor.
     */
    static final class Factory implements CursorFactory<DeviceBean> {
        @Override
        public Cursor<DeviceBean> createCursor(Transaction tx, long cursorHandle, BoxStore boxStore) {
            return new DeviceBeanCursor(tx, cursorHandle, boxStore);
        }
    }
}
