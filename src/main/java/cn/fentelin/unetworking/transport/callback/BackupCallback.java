/*
 * Declares an empty callback interface, so implementers take on no methods at all.
 */
package cn.fentelin.unetworking.transport.callback;

public interface BackupCallback {
}
