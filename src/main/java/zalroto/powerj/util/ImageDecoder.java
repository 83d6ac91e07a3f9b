/*
 * Turns a database column value into an AWT Image. Binary values are sniffed by their leading
 * bytes and passed to the Bmp reader or the default Toolkit. Character values are read as a URL,
 * optionally relative to the enclosing applet's code or document base. Exceptions inside either
 * branch are caught and end in a null result, as do column types with no matching case.
 */
package zalroto.powerj.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Types;

import zalroto.powerj.db.ConstantDataValue;

public class ImageDecoder {
	public static Image decode(Component component, ConstantDataValue data) {
		if (data == null)
			return null;
		
		Image picture = null;
		
		switch (data.getType()) {
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
				try {
					byte[]		bytes	= data.getBytes();
					boolean		bmp		= false;
					boolean		gifOrJpg= false;
					
					// every header byte is read, so arrays shorter than ten bytes yield no picture
					bmp			= (bytes[0] == 0x42) && (bytes[1] == 0x4D);
					// Tests the GIF "GIF8" signature, the JFIF marker at offset 6, or the JPEG
					// start-of-image marker that all JPEG files carry.
					gifOrJpg	= ((bytes[0] == 0x47) && (bytes[1] == 0x49) && (bytes[2] == 0x46) && (bytes[3] == 0x38))
								|
								 ((bytes[6] == 0x4A) & (bytes[7] == 0x46) & (bytes[8] == 0x49) & (bytes[9] == 0x46))
								|
								 ((bytes[0] == (byte)0xFF) && (bytes[1] == (byte)0xD8));

					// The bmp flag is tested first, so bytes that match both checks take the BMP
					// path.
					if (bmp)
						picture = interpretAsBmp(bytes);
					else if (gifOrJpg)
						picture = interpretAsGifOrJpg(bytes);
				} catch (Exception e) {
				}
				
				break;

			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
				try {
					// A null string throws inside the try and leaves picture null.
					picture = interpretAsURL(component, data.getString());
				} catch (Exception e) {
				}

				break;
		}
		
		return picture;
	}
	
	/**
	 * The search begins at the parent, so a component that is itself an Applet is not returned.
	 */
	private static Applet getContainingApplet(Component component) {
		for (Component c = component.getParent();c != null;c = c.getParent())
			if (c instanceof Applet)
				return (Applet)c;

		return null;
	}

	public static Image interpretAsURL(Component component, String data) {
		URL url = null;

		// "code:" is five characters and "document:" nine, so the substrings drop exactly the
		// prefix; "code:img/a.gif" resolves "img/a.gif" against the applet's code base. Without an
		// enclosing applet these forms give null.
		if (data.startsWith("code:")) {
			Applet parent = getContainingApplet(component);

			if (parent != null) {
				try {
					url = new URL(parent.getCodeBase(), data.substring(5));
				} catch (MalformedURLException mue) {
					url = null;
				}
			} else
				url = null;
		} else if (data.startsWith("document:")) {
			Applet parent = getContainingApplet(component);

			if (parent != null) {
				try {
					url = new URL(parent.getDocumentBase(), data.substring(9));
				} catch (MalformedURLException mue) {
					url = null;
				}
			} else
				url = null;
		} else {
			// assume it is a URL itself
			try {
				url = new URL(data);
			} catch (MalformedURLException mue) {
				url = null;
			}
		}
	
		if (url != null)
			return getPicture(url);
		else
			return null;
	}
	
	private static Image interpretAsBmp(byte[] data) {
		try {
			return(Bmp.getImage(new ByteArrayInputStream(data)));
		} catch (Exception e) {
		}
		
		return null;
	}

	private static Image interpretAsGifOrJpg(byte[] data) {
		try {
			return Toolkit.getDefaultToolkit().createImage(data);
		} catch (Exception e) {
		}
		
		return null;
	}

	private static Image getPicture(URL url) {
		// The case-insensitive check on the URL's file part sends both "pic.bmp" and "PIC.BMP" to
		// the Bmp reader; other names go to the Toolkit, which returns the Image before its pixels
		// load.
		if (url.getFile().toUpperCase().endsWith(".BMP")) {
			try {
				InputStream	strmInput	= url.openStream();
				Image		image		= Bmp.getImage(new BufferedInputStream(strmInput));

				strmInput.close();
				return image;
			} catch (Exception e) {
			}
			
			return null;
		}
		
		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
