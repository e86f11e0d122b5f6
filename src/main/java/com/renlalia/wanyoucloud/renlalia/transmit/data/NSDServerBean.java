/*
 * Plain holder of a name, address and port in package-private fields.
 */
package com.renlalia.wanyoucloud.renlalia.transmit.data;

public class NSDServerBean {

    String name;
    String address;
    int port;
}
