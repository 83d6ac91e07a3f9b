/*
 * Tests MaskedTextField in three ways: real keys sent by an AWT Robot to a shown field, a field
 * built with starting text that is checked against its mask, and the static format helpers. The
 * typing test needs the frame on screen and the focus in the field before any key is sent. It
 * waits on the event thread for each expected display, because the robot's events arrive later.
 * Moving the focus to the second field is what shows the first field's output pattern.
 */
package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class MaskedTextFieldTest
{
	/** The text the field shows, which getText() does not return. */
	private static String shown(MaskedTextField field)
	{
		// While the flag is set, getText returns the text on display; the finally clears it again,
		// so later getText calls return the bare characters, such as "12252024".
		field._selecting = true;
		try
		{
			return field.getText();
		}
		finally
		{
			field._selecting = false;
		}
	}

	/**
	 * Each key is pressed and released on its own with no modifier, so a caller that needs a
	 * capital holds Shift around the call.
	 */
	private static void type(Robot robot, int... keys)
	{
		for (int key : keys)
		{
			robot.keyPress(key);
			robot.keyRelease(key);
		}
	}

	@Test
	void typedKeysFollowTheMaskAndFocusLossFormats() throws Exception
	{
		Frame frame = new Frame("MaskedTextField");
		MaskedTextField field = Gui.call(() -> new MaskedTextField("##/##/####", 12));
		MaskedTextField other = Gui.call(() -> new MaskedTextField("***", 5));
		Gui.onEdt(() -> {
			// The "d:" prefix picks date formatting, as in the static format cases below.
			field.setOutputPattern("d:yyyy-MM-dd");
			frame.setLayout(new FlowLayout());
			frame.add(field);
			frame.add(other);
		});
		try
		{
			Gui.show(frame, 300, 100);
			Robot robot = Gui.robot();
			// The robot types into whatever has the focus, so the field must own it before any key
			// is sent.
			Gui.onEdt(field::requestFocus);
			Gui.waitFor("field focused", field::isFocusOwner);

			// The letter and the lone Shift are refused; the slashes are skipped over.
			type(robot, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_A, KeyEvent.VK_2, KeyEvent.VK_5, KeyEvent.VK_SHIFT,
				KeyEvent.VK_2, KeyEvent.VK_0, KeyEvent.VK_2, KeyEvent.VK_4);
			Gui.waitFor("date typed", () -> shown(field).equals("12/25/2024"));
			assertEquals("12/25/2024", field.getMaskedText());
			assertEquals("12252024", Gui.call(() -> field.getText()));

			type(robot, KeyEvent.VK_BACK_SPACE);
			// Backspace blanks the last digit with a space and leaves the slashes in place, so the
			// text stays ten characters long.
			Gui.waitFor("last digit cleared", () -> shown(field).equals("12/25/202 "));
			// The 5 fills the blank again; Home goes to the start and Delete blanks the first
			// digit.
			type(robot, KeyEvent.VK_5, KeyEvent.VK_HOME, KeyEvent.VK_DELETE);
			Gui.waitFor("first digit cleared", () -> shown(field).equals(" 2/25/2025"));
			type(robot, KeyEvent.VK_1);
			Gui.waitFor("first digit typed", () -> shown(field).equals("12/25/2025"));

			Gui.onEdt(other::requestFocus);
			// On focus loss the field shows the output pattern, while getMaskedText still gives
			// the masked form.
			Gui.waitFor("date formatted", () -> shown(field).equals("2025-12-25"));
			assertEquals("12/25/2025", field.getMaskedText());

			// Any character goes at *, but not Shift on its own.
			robot.keyPress(KeyEvent.VK_SHIFT);
			type(robot, KeyEvent.VK_H);
			robot.keyRelease(KeyEvent.VK_SHIFT);
			type(robot, KeyEvent.VK_I);
			// The mask has three places, so two typed characters leave one space.
			Gui.waitFor("Hi typed", () -> shown(other).equals("Hi "));
		}
		finally
		{
			Gui.onEdt(frame::dispose);
		}
	}

	@Test
	void maskCharactersAcceptOnlyTheirKind() throws Exception
	{
		// Characters that do not fit the current place are skipped: a is not upper case, ! fits no
		// place and Z is no digit, which leaves B C, d 2, x y and 5.
		MaskedTextField field = Gui.call(() -> new MaskedTextField("UU-??-LL#\\#", "aBC!d2xyZ5"));
		// U takes upper case, ? letters and digits, L lower case, # digits; an escaped # is text.
		assertEquals("BC-d2-xy5#", field.getMaskedText());
		assertEquals("BCd2xy5", Gui.call(() -> field.getText()));
	}

	@Test
	void staticFormatsByPattern()
	{
		Locale locale = Locale.getDefault();
		// The US locale fixes the comma grouping and the "PM" marker expected below.
		Locale.setDefault(Locale.US);
		try
		{
			assertEquals("2024-12-25", MaskedTextField.format("12/25/2024", "d:yyyy-MM-dd", false, false));
			assertEquals("13.45", MaskedTextField.format("13:45", "t:HH.mm", false, false));
			assertEquals("1,234.50", MaskedTextField.format("1234.5", "n:#,##0.00", false, false));
			assertEquals("ABC-123", MaskedTextField.format("abc123", "s:U3-M*", false, false));
			assertEquals("(ab)", MaskedTextField.format("ab", "(M*)", false, false));
			assertEquals("2024", MaskedTextField.formatDate("12/25/2024", "yyyy"));
			assertEquals("07 PM", MaskedTextField.formatTime("19:05", "hh a"));
			assertEquals("0.50", MaskedTextField.formatNumber(".5", "0.00"));
			assertEquals("Ab", MaskedTextField.formatString("aB", "UL".toCharArray()));

			// Input that does not parse gives "" or, when asked for, ERROR.
			assertEquals("", MaskedTextField.format("no date", "d:yyyy", false, false));
			// With the third argument true an unparsable date gives ERROR, yet the unparsable
			// number on the next line still gives "".
			assertTrue(MaskedTextField.format("no date", "d:yyyy", true, false).startsWith("ERROR"));
			assertEquals("", MaskedTextField.format("none", "n:0.0", true, false));
		}
		finally
		{
			Locale.setDefault(locale);
		}
	}
}
