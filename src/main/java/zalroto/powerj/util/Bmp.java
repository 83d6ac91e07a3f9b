package zalroto.powerj.util;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
* Reads a Windows bitmap (BMP) picture, which the default Toolkit loader does not decode.
*/
public class Bmp {
	/**
	* Decodes the BMP data of the stream; the stream is not closed.
	*
	* @exception IOException if the data cannot be read or is not a picture.
	*/
	public static Image getImage(InputStream in) throws IOException {
		// ImageIO.read returns null, not an exception, when no installed reader knows the data;
		// that case becomes the IOException.
		Image image = ImageIO.read(in);

		if (image == null)
			throw new IOException("not a readable BMP picture");
		return image;
	}
}
