package zalroto.powerj.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;

/**
 * Paints the border of a button in its raised and sunken states.
 */
public interface ButtonPainter
{
	/**
	 * The border is drawn inside the rectangle x, y, width, height. hasFocus asks for a focus mark
	 * as well.
	 */
	public void paintRaised(Component component, Graphics graphics, int x, int y, int width, int height, boolean hasFocus);

	public void paintSunken(Component component, Graphics graphics, int x, int y, int width, int height, boolean hasFocus);

	/**
	 * Returns the distance the contents of a sunken button are moved, so they look pressed in.
	 */
	public Point getSunkenContentsOffset();
}
