/*
 * Single-method listener that AsynchTaskClass calls on the main thread after it has replaced the
 * stored data.
 */
package com.ixsato.AFC.utils;

public interface callBack {

    public void insertDataSuccess();
}
