package zalroto.powerj.ui;

import java.awt.image.RGBImageFilter;

/**
 * Paints every pixel of an image in one color, keeping its transparency, so the image becomes a
 * silhouette (for example the shadow drawn behind a disabled image).
 */
public class ColorMapperImageFilter extends RGBImageFilter {

    /**
     * The color given to every pixel, without its alpha.
     */
    protected int _rgb;

    public ColorMapperImageFilter(int rgb) {
        // The alpha is stripped here, so the OR in filterRGB never changes a pixel's transparency.
        _rgb = rgb & 0x00ffffff;
        // The result ignores x and y, so filtering only the palette of an indexed image gives the
        // same result.
        canFilterIndexColorModel = true;
    }

    public int filterRGB(int x, int y, int rgb) {
        return (rgb & 0xff000000) | _rgb;
    }
}
