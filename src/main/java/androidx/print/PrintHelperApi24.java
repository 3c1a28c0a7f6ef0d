/*
 * Helper for API level 24; after the API 20 and 23 constructors store false, it sets both
 * inherited flags back to true.
 */
package androidx.print;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.RequiresApi;

/**
 * Print helper for API version 24.
 */
@TargetApi(24)
@RequiresApi(24)
class PrintHelperApi24 extends PrintHelperApi23 {

    PrintHelperApi24(Context context) {
        super(context);
        mIsMinMarginsHandlingCorrect = true;
        mPrintActivityRespectsOrientation = true;
    }

}
