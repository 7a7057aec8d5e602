/*
 * Names three device classes, each carrying an int code (1, 7 or 10) read through getType.
 */
package com.ixsato.AFC.utils;

public enum DeviceTypeEnum {
    PHONE(1),
    SEVEN_TAB(7),
    TEN_TAB(10);

    private final int deviceType;

    DeviceTypeEnum(int type) {
        this.deviceType = type;
    }

    public int getType() {
        return deviceType;
    }
}
