/*
 * Reads the display density and CPU ABI from the platform.
 */
package com.cyroria.sou.util;

import android.content.Context;
import android.os.Build;

/**
 * 设备信息
 */
public final class DeviceUtil {

    /**
     * @Title: getDensity
     * @Description: 获取屏幕density
     */
    public static float getDensity(Context context) {
        // Density comes from the application context; for example, 2.0 means 2 pixels per dp.
        return context.getApplicationContext().getResources().getDisplayMetrics().density;
    }

    /**
     * @Title: getCpuAbi
     * @Description: 获取Cpu abi
     */
    public static String getCpuAbi() {
        String ret = "";
        try {
            // Any Error thrown here leaves ret as "".
            ret = StringUtil.orEmpty(Build.CPU_ABI);
        }
        catch (Error e) {
        }

        return ret;
    }
}
