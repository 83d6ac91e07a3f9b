/*
 * Shows a PictureButton holding a solid red 16 by 16 image and reads screen pixels with an AWT
 * Robot to check its raised, pressed and disabled looks, and the action it fires. A null layout
 * puts the button at a fixed spot, so its corner pixels follow from its screen location. Each look
 * is awaited with Gui.waitFor, because painting follows the robot's input only after a delay.
 */
package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PictureButtonTest
{
	@Test
	void paintsItsStatesAndFiresOnClick() throws Exception
	{
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
		for (int x = 0 ; x < 16 ; x++)
		{
			for (int y = 0 ; y < 16 ; y++)
			{
				// Opaque red in every pixel, so any sampled point inside the image reads as exact
				// red.
				image.setRGB(x, y, 0xffff0000);
			}
		}
		Frame frame = new Frame("PictureButton");
		List<ActionEvent> events = new ArrayList<>();
		PictureButton button = Gui.call(() -> new PictureButton(image, "OK"));
		Gui.onEdt(() -> {
			frame.setLayout(null);
			button.setBackground(Color.gray);
			button.setActionCommand("ok");
			button.addActionListener(events::add);
			// At 80 by 60 the corner pixels sit at offsets 0,0 and 79,59.
			button.setBounds(40, 60, 80, 60);
			frame.add(button);
		});
		try
		{
			Gui.show(frame, 200, 160);
			Robot robot = Gui.robot();
			Point at = Gui.call(() -> button.getLocationOnScreen());
			Color bright = Color.gray.brighter();

			// Raised: light top-left edge, black bottom-right edge, the image in the middle.
			Gui.waitFor("raised border", () -> robot.getPixelColor(at.x, at.y).equals(bright));
			assertEquals(Color.black, robot.getPixelColor(at.x + 79, at.y + 59));
			// Six pixels above the centre is where the test expects the red image, not the
			// caption.
			Point middle = new Point(at.x + 40, at.y + 30 - 6);
			assertEquals(Color.red, robot.getPixelColor(middle.x, middle.y));

			// Pressed: the edges swap colours.
			robot.mouseMove(at.x + 40, at.y + 30);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			Gui.waitFor("sunken border", () -> robot.getPixelColor(at.x, at.y).equals(Color.black));
			assertEquals(PictureButton.SUNKEN, button.getState());
			assertEquals(bright, robot.getPixelColor(at.x + 79, at.y + 59));
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Gui.waitFor("action fired", () -> events.size() == 1);
			assertEquals("ok", events.get(0).getActionCommand());
			assertEquals(button, events.get(0).getSource());
			Gui.waitFor("raised again", () -> robot.getPixelColor(at.x, at.y).equals(bright));

			// Released outside the button: no action.
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			// Leaving the button before the release must fire nothing, so the event count stays at
			// 1.
			robot.mouseMove(at.x + 120, at.y + 30);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			robot.waitForIdle();
			assertEquals(1, Gui.call(() -> events.size()));

			// Disabled: the image is drawn dulled to a light grey.
			Gui.onEdt(() -> button.setEnabled(false));
			Gui.waitFor("dull image", () -> {
				Color c = robot.getPixelColor(middle.x, middle.y);
				// Equal channels mean a grey, and a value above 128 means a light one.
				return c.getRed() == c.getGreen() && c.getGreen() == c.getBlue() && c.getRed() > 128;
			});
			assertTrue(button.getDisabledImage() != null);
		}
		finally
		{
			Gui.onEdt(frame::dispose);
		}
	}
}
