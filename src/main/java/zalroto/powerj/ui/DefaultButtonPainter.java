package zalroto.powerj.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Paints a two-line 3-D border in the component's background brighter and darker, with black for
 * the outer shadow, and a focus rectangle inside it.
 */
public class DefaultButtonPainter implements ButtonPainter, java.io.Serializable
{
	/**
	 * Keep this value unchanged so serialized painters stay readable.
	 */
	static final long serialVersionUID = 1L;

	/**
	 * Keeps the focus rectangle clear of the two one-pixel border lines, with one pixel of gap
	 * between.
	 */
	private static final int FOCUS_INSET = 3;

	public void paintRaised(Component component, Graphics graphics, int x, int y, int width, int height, boolean hasFocus)
	{
		Color background = component.getBackground();

		// Light from the top left: bright top and left edges, dark bottom and right edges.
		paintBorder(graphics, x, y, width, height, background.brighter(), Color.black);
		// The inner ring sits one pixel inside the outer one, so the two never overlap.
		paintBorder(graphics, x + 1, y + 1, width - 2, height - 2, background, background.darker());
		paintFocus(component, graphics, x, y, width, height, hasFocus);
	}

	public void paintSunken(Component component, Graphics graphics, int x, int y, int width, int height, boolean hasFocus)
	{
		Color background = component.getBackground();

		// The raised colors swapped, so the button looks pressed in.
		paintBorder(graphics, x, y, width, height, Color.black, background.brighter());
		paintBorder(graphics, x + 1, y + 1, width - 2, height - 2, background.darker(), background);
		paintFocus(component, graphics, x, y, width, height, hasFocus);
	}

	public Point getSunkenContentsOffset()
	{
		// One pixel right and down, the width of the outer line that changes color between the two
		// states.
		return new Point(1, 1);
	}

	private void paintBorder(Graphics graphics, int x, int y, int width, int height, Color topLeft, Color bottomRight)
	{
		// For example, x = 0 and width = 10 give rightX = 9, the last pixel column inside the
		// rectangle.
		int rightX = x + width - 1;
		int bottomY = y + height - 1;

		graphics.setColor(topLeft);
		// The top and left lines stop one pixel short, so the top-right and bottom-left corner
		// pixels take the bottomRight color.
		graphics.drawLine(x, y, rightX - 1, y);
		graphics.drawLine(x, y, x, bottomY - 1);

		graphics.setColor(bottomRight);
		graphics.drawLine(x, bottomY, rightX, bottomY);
		graphics.drawLine(rightX, y, rightX, bottomY);
	}

	private void paintFocus(Component component, Graphics graphics, int x, int y, int width, int height, boolean hasFocus)
	{
		if(hasFocus)
		{
			graphics.setColor(component.getForeground());
			// drawRect covers width + 1 pixels, hence the extra -1. With width 20, the rectangle
			// spans x+3 to x+16, three pixels in from each side.
			graphics.drawRect(x + FOCUS_INSET, y + FOCUS_INSET, width - 2 * FOCUS_INSET - 1, height - 2 * FOCUS_INSET - 1);
		}
	}
}
