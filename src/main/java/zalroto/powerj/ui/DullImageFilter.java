package zalroto.powerj.ui;

import java.awt.image.RGBImageFilter;

/**
 * Turns an image into a light grey version of itself, as shown on a disabled control.
 * Transparency is kept.
 */
public class DullImageFilter extends RGBImageFilter {

    public DullImageFilter() {
        // The result ignores x and y, so filtering only the palette of an indexed image gives the
        // same result.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        // Luminance from the red, green and blue weights 0.30, 0.59 and 0.11, then moved halfway
        // to white.
        int gray = (77 * ((rgb >> 16) & 0xff) + 150 * ((rgb >> 8) & 0xff) + 29 * (rgb & 0xff)) >> 8;
        // The weights 77, 150 and 29 sum to 256, so the shift keeps gray within 0 to 255. This
        // line then moves it halfway to white: 0 becomes 128, and 255 stays 255.
        gray = 255 - (255 - gray) / 2;
        return (rgb & 0xff000000) | (gray << 16) | (gray << 8) | gray;
    }
}
