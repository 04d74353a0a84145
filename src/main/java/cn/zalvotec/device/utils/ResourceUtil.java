/*
 * Looks up resource ids by name at runtime in the app's own package.
 */
package cn.zalvotec.device.utils;

import android.content.Context;

public class ResourceUtil {
    /**
     * 按名称和类型（如 "mipmap"）取资源 id，找不到时为 0
     */
    public static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
