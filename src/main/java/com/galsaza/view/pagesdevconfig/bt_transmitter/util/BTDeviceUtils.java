/*
 * Holds two enums that give each Bluetooth connection stage and each pairing result a fixed
 * integer code, read back through getCode.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.util;

import java.io.Serializable;

/**
 * 工具类，记录了蓝牙设备连接过程中的状态参数
 */
public class BTDeviceUtils implements Serializable {

    /**
     * 蓝牙设备状态
     */
    public enum BT_Status {
        BT_START_FAILED(-1),
        BT_STOP(0),
        BT_START_PRE(1),
        BT_START_PROCESS(2),
        BT_START_SERVER(3),
        BT_SERVER_FAIL(4),
        BT_SERVER_OK(5),
        BT_SERVER_BLE_STARTING(6);

        int code;

        BT_Status(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * 蓝牙配对状态
     */
    public enum BT_PairStatus {
        /**
         * Declaration order does not follow the codes: OK is 2 and PROCESS is 1, so compare by
         * getCode, never by ordinal().
         */
        BT_STATUS_FAILED(-1),
        BT_STATUS_OK(2),
        BT_STATUS_PROCESS(1),
        BT_STATUS_NO(0);

        int code;

        BT_PairStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }



}
