/*
 * Builds the ObjectBox store setup for DeviceBean. getModel encodes a schema holding one entity
 * with sixteen properties into bytes. builder passes those bytes to a BoxStoreBuilder and
 * registers DeviceBean_ so the store can find the entity's cursor factory and id getter. The ids
 * and names given here must agree with DeviceBean_.
 */
package com.renlalia.wanyoucloud.data;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(DeviceBean_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Last-used ids, each with its uid; no indexes or relations exist, so both of those are 0.
        modelBuilder.lastEntityId(2, 7711112084000679055L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        buildEntityDeviceBean(modelBuilder);
        return modelBuilder.build();
    }

    private static void buildEntityDeviceBean(ModelBuilder modelBuilder) {
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("DeviceBean");
        // Entity id 1 and last property id 16 agree with DeviceBean_.__ENTITY_ID and the isSelect
        // property, and the last property uid is isSelect's uid.
        entityBuilder.id(1, 3195886339223114506L).lastPropertyId(16, 8932825439268634054L);
        entityBuilder.flags(1);
        // The second argument is a type code: 6 here for the Long id, 9 for each String and 1 for
        // each boolean, as the Java types in DeviceBean_ show.
        entityBuilder.property("id", 6).id(1, 5832594069244386346L).flags(3);
        entityBuilder.property("mac", 9).id(2, 3992386347202998753L);
        entityBuilder.property("name", 9).id(3, 1383391429832314471L);
        entityBuilder.property("ip", 9).id(4, 6666374672859800888L);
        entityBuilder.property("user", 9).id(5, 3117378069199627323L);
        entityBuilder.property("password", 9).id(6, 5934113944896525959L);
        entityBuilder.property("port", 9).id(7, 956041654508312407L);
        entityBuilder.property("version", 9).id(8, 5615461349041042318L);
        entityBuilder.property("upTime", 9).id(9, 6132711788675229216L);
        entityBuilder.property("sn", 9).id(10, 6435411713600756674L);
        entityBuilder.property("type", 9).id(11, 8138416051784536718L);
        entityBuilder.property("http_port", 9).id(12, 5291893653066308665L);
        entityBuilder.property("https_port", 9).id(13, 2202043965071326153L);
        entityBuilder.property("forgetPwd", 1).id(14, 1029012522369231027L);
        entityBuilder.property("automaticLogin", 1).id(15, 1115152341891970363L);
        entityBuilder.property("isSelect", 1).id(16, 8932825439268634054L);
        // Closes the entity before getModel builds the byte array.
        entityBuilder.entityDone();
    }
}
