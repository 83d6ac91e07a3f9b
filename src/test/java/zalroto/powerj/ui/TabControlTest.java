package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class TabControlTest
{
	@Test
	void aClickedTabShowsItsPageAndIsAnnounced() throws Exception
	{
		Frame frame = new Frame("TabControl");
		TabControl tabs = Gui.call(() -> new TabControl());
		Color [] colors = { Color.red, Color.green };
		Panel [] pages = new Panel [2];
		Vector<ItemEvent> heard = new Vector<>();
		Gui.onEdt(() -> {
			for (int ii = 0 ; ii < 2 ; ii++)
			{
				pages[ii] = new Panel();
				pages[ii].setBackground(colors[ii]);
				tabs.addTab("The tab of page number " + (ii + 1) + " of this control", pages[ii]);
			}
			tabs.addItemListener(heard::addElement);
			frame.add(tabs, BorderLayout.CENTER);
		});
		try
		{
			// Narrow enough that each tab takes a row of its own, the selected one next to the pages.
			Gui.show(frame, 260, 200);
			Robot robot = Gui.robot();
			assertEquals(0, tabs.getSelected());
			assertTrue(pages[0].isVisible());
			Component strip = tabs.getComponent(0);
			Point at = Gui.call(() -> strip.getLocationOnScreen());
			int height = (strip.getHeight() - 3) / 2;
			assertTrue(height > 0);

			// Click the second tab, in the upper row: its page shows and the pick is announced.
			robot.mouseMove(at.x + strip.getWidth() / 2, at.y + 2 + height / 2);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Gui.waitFor("second tab selected", () -> tabs.getSelected() == 1);
			assertTrue(pages[1].isVisible());
			assertFalse(pages[0].isVisible());
			Point page = Gui.call(() -> pages[1].getLocationOnScreen());
			Gui.waitFor("green page shown", () -> robot.getPixelColor(page.x + 10, page.y + 10).equals(Color.green));
			assertEquals(1, heard.size());
			assertSame(tabs, heard.elementAt(0).getItemSelectable());
			assertEquals(ItemEvent.SELECTED, heard.elementAt(0).getStateChange());
			assertEquals(1, heard.elementAt(0).getItem());

			// A program's own pick shows the page and announces nothing.
			Gui.onEdt(() -> tabs.setSelected(0));
			Gui.waitFor("first page shown", () -> robot.getPixelColor(page.x + 10, page.y + 10).equals(Color.red));
			assertEquals(0, tabs.getSelected());
			assertEquals(1, heard.size());

			// A bigger font keeps the two rows but makes them taller: the strip and the pages follow.
			int before = Gui.call(strip::getHeight);
			Gui.onEdt(() -> {
				tabs.setFont(new Font(Font.DIALOG, Font.PLAIN, 30));
				frame.validate();
			});
			int after = Gui.call(strip::getHeight);
			assertTrue(after > before + 20, before + " -> " + after);
			assertEquals(after + 1, (int) Gui.call(pages[0]::getY));
		}
		finally
		{
			Gui.onEdt(frame::dispose);
		}
	}
}
