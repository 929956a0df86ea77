/*
 * Measures text in a font; setFont must run before getFontHeight, since metrics starts unset.
 */
package unnamed;

import java.awt.Canvas;
import java.awt.Font;
import java.awt.FontMetrics;

final class TextMetrics
{
    private static FontMetrics metrics;

    static void setFont(final Font font) {
        TextMetrics.metrics = new Canvas().getFontMetrics(font);
    }

    static int getFontHeight() {
        return TextMetrics.metrics.getHeight();
    }
}
