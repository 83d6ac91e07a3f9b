/*
 * Paints a group box: an etched rectangle whose top edge runs through the middle of the caption
 * line and is broken by a gap that holds the caption. The non-empty caption is drawn first, in the
 * current graphics color when the component is enabled or embossed when it is disabled. Each edge
 * is then drawn twice, first in a brighter shade of the component background, then in a darker
 * shade shifted one pixel, which gives the etched look.
 */
package zalroto.powerj.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

public class DefaultGroupBoxPainter implements GroupBoxPainter, java.io.Serializable
{
	static final long serialVersionUID = -2441744671989843042L;

	/**
	 * The gap in the top edge starts this many pixels right of x.
	 */
	private static final int TEXT_X_INSET = 7;
	private static final int TEXT_Y_INSET = 0;

	public void paint(Component component, Graphics graphics, int x, int y, int width, int height, String text)
	{
		int rightX;
		int bottomY;
		int textY;
		int textWidth = 0;
		int stringWidth;
		Color background;
		FontMetrics metrics;
		boolean haveText;

		//Cache some frequently used values.
		background = component.getBackground();
		metrics = component.getFontMetrics(component.getFont());

		// Last drawable column and row; e.g. x = 0, width = 100 gives rightX = 99.
		rightX = x + width - 1;
		bottomY = y + height - 1;
		// The top edge sits half a font height below y, so it crosses the caption's middle.
		textY = y + metrics.getHeight() / 2;

		haveText = (text != null && text.compareTo("") != 0);

		if(haveText)
		{
			stringWidth = metrics.stringWidth(text);

			// Gap in the top border: the text plus one average character width.
			textWidth = stringWidth + (metrics != null ?
				metrics.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz") / "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".length() : 0);

			// Text is centered in the gap; when disabled it is drawn embossed.
			if(component.isEnabled())
			{
				// E.g. a caption 40 pixels wide and an average character width of 6 give textWidth
				// 46, so the caption starts at x + 7 + 23 - 20 = x + 10, leaving 3 pixels on each
				// side of it in the gap.
				graphics.drawString(text,
									x + TEXT_X_INSET + textWidth / 2 - stringWidth / 2,
									textY + metrics.getAscent() / 2 - metrics.getLeading());
			}
			else
			{
				int textX;
				int baselineY;
				Color disabledCompColor;
				Color highlightCompColor;

				textX = x + TEXT_X_INSET + textWidth / 2 - stringWidth / 2;
				baselineY = textY + metrics.getAscent() / 2 - metrics.getLeading();

				// Saved so the caller's color is restored after the two embossed passes.
				disabledCompColor = graphics.getColor();
				highlightCompColor = component.getBackground();

				graphics.setColor(highlightCompColor.brighter());
				graphics.drawString(text, textX + 1, baselineY + 1);

				graphics.setColor(highlightCompColor.darker());
				graphics.drawString(text, textX, baselineY);

				graphics.setColor(disabledCompColor);
			}
		}

		//Draw shadow.
		graphics.setColor(background.brighter());

		if(haveText)
		{
			graphics.drawLine(x + 1, textY + 1, x + TEXT_X_INSET - 1, textY + 1);
			graphics.drawLine(x + TEXT_X_INSET + textWidth, textY + 1, rightX, textY + 1);
		}
		else
		{
			graphics.drawLine(x + 1, textY + 1, rightX, textY + 1);
		}

		// The brighter lines sit one pixel inside the left and top edges but on the outer right
		// and bottom edges.
		graphics.drawLine(x + 1, textY + 1, x + 1, bottomY);
		graphics.drawLine(x, bottomY, rightX, bottomY);
		graphics.drawLine(rightX, bottomY, rightX, textY);

		//Draw groupbox border.
		graphics.setColor(background.darker());

		// Pulling right and bottom in by one puts the darker lines just inside the brighter outer
		// ones, while the darker top and left lines take the outer edge.
		rightX--;
		bottomY--;

		if(haveText)
		{
			graphics.drawLine(x, textY, x + TEXT_X_INSET - 1, textY);
			graphics.drawLine(x + TEXT_X_INSET + textWidth, textY, rightX, textY);
		}
		else
		{
			graphics.drawLine(x, textY, rightX, textY);
		}

		graphics.drawLine(x, textY, x, bottomY);
		graphics.drawLine(x, bottomY, rightX, bottomY);
		graphics.drawLine(rightX, bottomY, rightX, textY);
	}

}
