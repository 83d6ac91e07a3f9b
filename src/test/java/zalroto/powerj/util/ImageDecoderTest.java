/*
 * Writes small RGB pictures with ImageIO, then checks that ImageDecoder.decode turns a column
 * value into an Image, either from raw BMP or GIF bytes or from a file URI string, and returns
 * null for values it cannot use. BMP results are checked at once. GIF results go through width(),
 * which polls because toolkit images load in the background.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import zalroto.powerj.db.ConstantSimpleValue;

class ImageDecoderTest {

    private static byte[] picture(String format, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // setRGB at (1,1) needs a width and height of at least 2, which every call here meets.
        image.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ImageIO.write returns false when no writer exists for the format, so this stops a test
        // from running on empty bytes.
        assertTrue(ImageIO.write(image, format, out));
        return out.toByteArray();
    }

    /** Toolkit images load in the background: wait, bounded, for the width. */
    private static int width(Image image) throws InterruptedException {
        // Up to 200 waits of 25 ms, about 5 seconds, while getWidth still reports -1 for a size
        // not yet known.
        for (int i = 0; i < 200 && image.getWidth(null) < 0; i++)
            Thread.sleep(25);
        return image.getWidth(null);
    }

    @Test
    void decodesPicturesFromColumnValues(@TempDir Path dir) throws Exception {
        Image bmp = ImageDecoder.decode(null, new ConstantSimpleValue(picture("bmp", 5, 4)));
        assertEquals(5, bmp.getWidth(null));
        assertEquals(4, bmp.getHeight(null));

        Image gif = ImageDecoder.decode(null, new ConstantSimpleValue(picture("gif", 6, 3)));
        assertEquals(6, width(gif));

        // The file name uses an upper-case .BMP extension and must still decode.
        File bmpFile = dir.resolve("p.BMP").toFile();
        Files.write(bmpFile.toPath(), picture("bmp", 7, 2));
        assertEquals(7, ImageDecoder.decode(null, new ConstantSimpleValue(bmpFile.toURI().toString())).getWidth(null));

        File gifFile = dir.resolve("p.gif").toFile();
        Files.write(gifFile.toPath(), picture("gif", 8, 2));
        assertEquals(8, width(ImageDecoder.decode(null, new ConstantSimpleValue(gifFile.toURI().toString()))));

        // other types, unknown or short data, applet paths outside an applet: no picture
        assertNull(ImageDecoder.decode(null, new ConstantSimpleValue(42)));
        // Three bytes that start with "BM" are too short to be a bitmap.
        assertNull(ImageDecoder.decode(null, new ConstantSimpleValue(new byte[] { 'B', 'M', 0 })));
        assertNull(ImageDecoder.decode(null, new ConstantSimpleValue(new byte[12])));
        assertNull(ImageDecoder.decode(null, new ConstantSimpleValue("code:p.gif")));
        // A null value also yields null rather than throwing.
        assertNull(ImageDecoder.decode(null, null));
    }
}
