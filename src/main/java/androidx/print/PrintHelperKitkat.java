/*
 * Builds a fresh print attributes builder from an existing attribute set, for print helpers at
 * each API level to use.
 */
package androidx.print;

import android.content.Context;
import android.print.PrintAttributes;

/**
 * Base print helper (API 19), extended per API level.
 */
class PrintHelperKitkat {
    boolean mPrintActivityRespectsOrientation = true;
    boolean mIsMinMarginsHandlingCorrect = true;

    PrintHelperKitkat(Context context) {
    }

    /**
     * Copies a field only when it is set: null media size, resolution and margins and a color mode
     * of 0 are skipped, so the builder keeps its defaults for them. Duplex mode is not copied
     * here.
     */
    protected PrintAttributes.Builder copyAttributes(PrintAttributes other) {
        PrintAttributes.Builder b = new PrintAttributes.Builder();
        if (other.getMediaSize() != null) {
            b.setMediaSize(other.getMediaSize());
        }
        if (other.getResolution() != null) {
            b.setResolution(other.getResolution());
        }
        if (other.getMinMargins() != null) {
            b.setMinMargins(other.getMinMargins());
        }
        if (other.getColorMode() != 0) {
            b.setColorMode(other.getColorMode());
        }
        return b;
    }
}
