package zalroto.powerj.ui;

import java.awt.Component;
import java.awt.Graphics;

/**
 * Paints the frame and title of a group box in the given component's colors and font.
 */
public interface GroupBoxPainter
{
	/**
	 * Colors and font are read from component at each call.
	 */
	public void paint(Component component, Graphics graphics, int x, int y, int width, int height, String text);
}
