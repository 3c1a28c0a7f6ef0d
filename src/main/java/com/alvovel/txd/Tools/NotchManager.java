/*
 * Answers, for phones below Android P, whether the screen has a notch and how tall it is in
 * pixels, with one has/size pair per vendor. The Huawei and Vivo checks load vendor classes by
 * reflection. The Oppo check asks the package manager for a system feature, and the Oppo and Vivo
 * heights are fixed values.
 */
package com.alvovel.txd.Tools;

import android.content.Context;
import android.util.TypedValue;

// 安卓P以下各厂商刘海屏的判断与高度(px)；厂商类不存在时返回false和0
public class NotchManager {
    /**
     * Feature id passed to FtFeature.isFeatureSupport by the Vivo check.
     */
    private static final int VIVO_NOTCH = 0x20;

    public static boolean hasNotchInScreenAtHuawei(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // Any failure, such as a missing method or a null or non-Boolean result, is caught and
            // read as no notch.
            return (Boolean) c.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    // getNotchSize() 返回 {宽, 高}，刘海高度取高
    public static int getNotchSizeAtHuawei(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // An array shorter than two entries throws inside the try and so also yields 0.
            return ((int[]) c.getMethod("getNotchSize").invoke(null))[1];
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean hasNotchInScreenAtOppo(Context context) {
        // Needs no reflection, so it cannot fail on a missing vendor class; a device without the
        // feature flag gives false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    // OPPO 公布的刘海高度为 80px
    public static int getNotchSizeAtOppo() {
        return 80;
    }

    public static boolean hasNotchInScreenAtVivo(Context context) {
        try {
            Class<?> c = context.getClassLoader().loadClass("android.util.FtFeature");
            return (Boolean) c.getMethod("isFeatureSupport", int.class).invoke(null, VIVO_NOTCH);
        } catch (Exception e) {
            return false;
        }
    }

    // VIVO 刘海高度为 27dp
    public static int getNotchSizeAtVivo(Context context) {
        // Scales 27 dp by the display density and truncates, e.g. density 2.75 gives 74.25 and so
        // 74 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27,
                context.getResources().getDisplayMetrics());
    }
}
