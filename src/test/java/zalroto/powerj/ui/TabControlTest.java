package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;

import org.junit.jupiter.api.Test;

class TabControlTest
{
	@Test
	void clickingOrSelectingATabShowsItsPage() throws Exception
	{
		Frame frame = new Frame("TabControl");
		TabControl tabs = Gui.call(() -> new TabControl());
		Color [] colors = { Color.red, Color.green, Color.blue };
		Panel [] pages = new Panel [3];
		Gui.onEdt(() -> {
			for (int ii = 0 ; ii < 3 ; ii++)
			{
				pages[ii] = new Panel();
				pages[ii].setBackground(colors[ii]);
				tabs.addTab("Tab page number " + (ii + 1), pages[ii]);
			}
			frame.add(tabs, BorderLayout.CENTER);
		});
		try
		{
			// Narrow enough that the tabs take more than one row.
			Gui.show(frame, 260, 200);
			Robot robot = Gui.robot();
			TabItem [] items = tabs.getTabItems();
			assertEquals(0, tabs.getSelected());
			assertTrue(pages[0].isVisible());
			assertTrue(tabs._tabWindow._numRows > 1, "tabs wrapped to more rows");
			assertEquals(0, items[0].row);
			int row = items[2].row;
			assertTrue(row > 0);

			// Click the third tab, in an upper row: its page shows and its row moves to the front.
			TabWindow strip = tabs._tabWindow;
			Point at = Gui.call(() -> strip.getLocationOnScreen());
			int height = strip._realTabHeight;
			robot.mouseMove(at.x + items[2].x + items[2].width / 2, at.y + 2 + (strip._numRows - row - 1) * height + height / 2);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Gui.waitFor("third tab selected", () -> tabs.getSelected() == 2);
			assertTrue(pages[2].isVisible());
			assertFalse(pages[0].isVisible());
			assertEquals(0, items[2].row);
			Point page = Gui.call(() -> pages[2].getLocationOnScreen());
			Gui.waitFor("blue page shown", () -> robot.getPixelColor(page.x + 10, page.y + 10).equals(Color.blue));

			tabs.setSelected(1);
			Gui.waitFor("second page shown", () -> robot.getPixelColor(page.x + 10, page.y + 10).equals(Color.green));
			assertEquals(1, tabs.getSelected());
			assertFalse(pages[2].isVisible());
		}
		finally
		{
			Gui.onEdt(frame::dispose);
		}
	}
}
