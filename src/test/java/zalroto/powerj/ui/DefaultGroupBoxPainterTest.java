/*
 * Paints a group box into a white 200 by 100 image through DefaultGroupBoxPainter and checks
 * single pixels: an etched frame whose top line sits half a font height down, a gap in that line
 * where the caption is drawn, and an unbroken line when the caption is null. Every expected place
 * is worked out from the box's font metrics, and the frame colours from its background.
 */
package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class DefaultGroupBoxPainterTest
{
	/**
	 * Fills the whole canvas white and sets black as the graphics colour, so any black pixel found
	 * later can only come from the caption.
	 */
	private static BufferedImage paint(Panel box, String text)
	{
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.black);
		new DefaultGroupBoxPainter().paint(box, g, 0, 0, 200, 100, text);
		g.dispose();
		return image;
	}

	@Test
	void paintsAnEtchedFrameWithItsCaption()
	{
		Panel box = new Panel();
		box.setBackground(Color.gray);
		box.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		FontMetrics metrics = box.getFontMetrics(box.getFont());
		// The top line is expected half a font height down: a font 15 pixels high puts it at row
		// 7, since integer division drops the half.
		int textY = metrics.getHeight() / 2;
		// The caption is expected to start at x 7, so textEnd is the first column past its last
		// glyph.
		int textEnd = 7 + metrics.stringWidth("Caption");
		// Both frame shades come from the box's gray background, not from the graphics colour.
		int dark = Color.gray.darker().getRGB();
		int light = Color.gray.brighter().getRGB();

		BufferedImage image = paint(box, "Caption");
		// A dark line with a light one beside it: inside on the left and top, outside on the
		// right and bottom.
		assertEquals(dark, image.getRGB(0, 50));
		assertEquals(light, image.getRGB(1, 50));
		assertEquals(dark, image.getRGB(198, 50));
		assertEquals(light, image.getRGB(199, 50));
		assertEquals(dark, image.getRGB(100, 98));
		assertEquals(light, image.getRGB(100, 99));
		assertEquals(dark, image.getRGB(3, textY));
		assertEquals(light, image.getRGB(3, textY + 1));
		assertEquals(dark, image.getRGB(190, textY));

		// The top line breaks for the caption, drawn in the graphics' colour.
		int black = 0;
		for (int x = 7 ; x < textEnd ; x++)
		{
			assertNotEquals(dark, image.getRGB(x, textY), "top line under the caption at x " + x);
			for (int y = 0 ; y < metrics.getHeight() ; y++)
			{
				black += image.getRGB(x, y) == Color.black.getRGB() ? 1 : 0;
			}
		}
		// More than 20 black pixels count as a drawn caption, a loose bound because the glyph
		// shapes depend on the font in use.
		assertTrue(black > 20, "caption drawn");

		// Without a caption the top line is unbroken.
		image = paint(box, null);
		for (int x = 7 ; x < textEnd ; x++)
		{
			assertEquals(dark, image.getRGB(x, textY));
		}
	}
}
