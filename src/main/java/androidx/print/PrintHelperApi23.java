/*
 * Extends the API 20 helper for API level 23: its constructor clears mIsMinMarginsHandlingCorrect,
 * and copyAttributes also carries over the duplex mode.
 */
package androidx.print;

import android.annotation.TargetApi;
import android.content.Context;
import android.print.PrintAttributes;

import androidx.annotation.RequiresApi;

/**
 * Print helper for API version 23, which can handle duplex mode attribute.
 */
@TargetApi(23)
@RequiresApi(23)
class PrintHelperApi23 extends PrintHelperApi20 {

    PrintHelperApi23(Context context) {
        super(context);
        mIsMinMarginsHandlingCorrect = false;
    }

    @Override
    protected PrintAttributes.Builder copyAttributes(PrintAttributes other) {
        PrintAttributes.Builder b = super.copyAttributes(other);
        // A duplex mode of zero is not copied, so the builder keeps the duplex mode that
        // super.copyAttributes gave it.
        if (other.getDuplexMode() != 0) {
            b.setDuplexMode(other.getDuplexMode());
        }
        return b;
    }

}
