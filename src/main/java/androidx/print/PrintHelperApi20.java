/*
 * Adjusts one inherited PrintHelperKitkat setting for API level 20.
 */
package androidx.print;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.RequiresApi;

/**
 * Print helper for API version 20.
 */
@TargetApi(20)
@RequiresApi(20)
class PrintHelperApi20 extends PrintHelperKitkat {

    PrintHelperApi20(Context context) {
        super(context);
        // Set after super(context), so it replaces whatever the parent constructor stored.
        mPrintActivityRespectsOrientation = false;
    }

}
