/*
 * Checks that the print helpers for API 20, 23 and 24 copy print attributes. The API 23 and 24
 * helpers keep the duplex mode and the API 20 one does not, while all three keep media size,
 * margins and color mode.
 */
package androidx.print;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.print.PrintAttributes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric supplies the android.print classes and an application context on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintHelperTest {

    @Test
    public void copyAttributesKeepsDuplexFromApi23() {
        Context context = RuntimeEnvironment.getApplication();
        PrintAttributes.Margins margins = new PrintAttributes.Margins(100, 200, 300, 400);
        PrintAttributes attrs = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "300dpi", 300, 300))
                .setMinMargins(margins)
                .setColorMode(PrintAttributes.COLOR_MODE_MONOCHROME)
                .setDuplexMode(PrintAttributes.DUPLEX_MODE_LONG_EDGE)
                .build();
        // build() is called on each copied builder so that the copied fields can be read back.
        PrintAttributes api20 = new PrintHelperApi20(context).copyAttributes(attrs).build();
        PrintAttributes api23 = new PrintHelperApi23(context).copyAttributes(attrs).build();
        PrintAttributes api24 = new PrintHelperApi24(context).copyAttributes(attrs).build();
        // 0 here means the API 20 copy carries no duplex mode.
        assertEquals(0, api20.getDuplexMode());
        assertEquals(PrintAttributes.DUPLEX_MODE_LONG_EDGE, api23.getDuplexMode());
        assertEquals(PrintAttributes.DUPLEX_MODE_LONG_EDGE, api24.getDuplexMode());
        // Resolution is set in the source too but is not checked; margins are compared with
        // equals, so a copy with the same four values passes.
        for (PrintAttributes copy : new PrintAttributes[] {api20, api23, api24}) {
            assertEquals(PrintAttributes.MediaSize.ISO_A4, copy.getMediaSize());
            assertEquals(margins, copy.getMinMargins());
            assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, copy.getColorMode());
        }
    }
}
