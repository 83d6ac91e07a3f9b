/*
 * Drives a 3 by 3 Grid through its public calls in a real frame, with an AWT Robot for clicks and
 * keys and screen captures to see what was painted. show builds the frame on the event thread and
 * waits until the first cell reads white on screen. bounds and screen turn a row and column, with
 * -1 for the headings, into pixels, so every click and capture relies on each cell being a quarter
 * of the preferred size. Each test sets values, opens the editor or adds listeners, then waits for
 * the grid's state or the focused editor to follow.
 */
package zalroto.powerj.ui.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.TextComponent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The grid through its public calls only, in a frame under the display.
 */
class GridTest
{
/**
 * Set by show and disposed after each test by close.
 */
Frame frame;
Robot robot;

@AfterEach
void close() throws Exception
{
	// The null check covers a test that fails before show has built the frame.
	if (frame != null) EventQueue.invokeAndWait(frame::dispose);
}

Grid show(Grid grid) throws Exception
{
	// A new robot for each shown grid, with 30 ms between its events.
	robot = new Robot();
	robot.setAutoDelay(30);
	// The frame is built, packed and shown on the event thread.
	EventQueue.invokeAndWait(() -> {
		frame = new Frame("grid");
		frame.add(grid);
		frame.pack();
		frame.setLocation(50, 50);
		frame.setVisible(true);
	});
	waitFor(grid::isShowing);
	// the first cell is painted white; where the frame's place was lost (it then reads 0,0), it is
	// set again
	waitFor(() -> {
		Rectangle r = screen(grid, 0, 0);
		boolean white = robot.getPixelColor(r.x + 1, r.y + 1).equals(Color.white);
		// When the first cell is not yet white, the frame is moved back to 50,50 and the next poll
		// checks again.
		if (!white) EventQueue.invokeLater(() -> frame.setLocation(50, 50));
		return white;
	});
	robot.waitForIdle();
	return grid;
}

/**
 * Polls up to 400 times, 50 ms apart (about twenty seconds); the final assert checks once more, so
 * a timeout fails the test.
 */
static void waitFor(BooleanSupplier condition) throws Exception
{
	for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
	assertTrue(condition.getAsBoolean());
}

static void edt(Runnable r) throws Exception
{
	EventQueue.invokeAndWait(r);
}

/**
 * A cell's rectangle in the grid: the preferred size holds the cells (3 rows and 3 columns in
 * every test) and one row and column of headings.
 */
static Rectangle bounds(Grid grid, int row, int column)
{
	Dimension size = grid.getPreferredSize();
	int w = size.width / 4, h = size.height / 4;
	// With a preferred size of 400 by 200, w is 100 and h is 50, so cell 0,0 starts at 100,50 and
	// heading -1,0 at 100,0.
	return new Rectangle((column + 1) * w, (row + 1) * h, w, h);
}

/** Screen rectangle of a cell, inside its border. */
Rectangle screen(Grid grid, int row, int column)
{
	Rectangle b = bounds(grid, row, column);
	Point p = grid.getLocationOnScreen();
	// Two pixels are taken off each side to keep the cell's border lines out of the rectangle.
	return new Rectangle(p.x + b.x + 2, p.y + b.y + 2, b.width - 4, b.height - 4);
}

/** Whether the painter drew text (dark pixels) in a cell. */
boolean hasText(Grid grid, int row, int column)
{
	BufferedImage img = robot.createScreenCapture(screen(grid, row, column));
	for (int x = 0; x < img.getWidth(); x++)
		for (int y = 0; y < img.getHeight(); y++)
			if ((img.getRGB(x, y) & 0xff) < 80) return true;
	return false;
}

void click(Grid grid, int row, int column)
{
	Rectangle r = screen(grid, row, column);
	robot.mouseMove(r.x + r.width / 2, r.y + r.height / 2);
	robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
	robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
}

void type(String s)
{
	for (char c : s.toCharArray()) {
		// A newline is sent as Enter, which commits an edit.
		int code = (c == '\n') ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
		robot.keyPress(code);
		robot.keyRelease(code);
	}
	robot.waitForIdle();
}

static Component focusOwner()
{
	return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
}

/** The cell editor, once it has the focus. */
static TextComponent editor() throws Exception
{
	waitFor(() -> focusOwner() instanceof TextComponent);
	return (TextComponent) focusOwner();
}

/** Opens the editor on a cell and waits until it has the focus. */
static TextComponent edit(Grid grid, int row, int column) throws Exception
{
	// editCell must return true, and it is asserted on the event thread.
	edt(() -> assertTrue(grid.editCell(row, column)));
	return editor();
}

@Test
void valuesAndLabelsAreStoredAndPainted() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	assertTrue(!hasText(grid, 0, 0) && !hasText(grid, -1, 0));
	edt(() -> {
		grid.setCellValue(0, 0, "A");
		// The asserts below expect -998 as a column to reach each cell of row 1, and as a row each
		// cell of column 2, with the later call winning at row 1 column 2.
		grid.setCellValue(1, -998, "row");
		grid.setCellValue(-998, 2, "col");
		// Row -1 is the column headings and column -1 the row headings.
		grid.setCellValue(-1, 0, "Name");
		grid.setCellValue(2, -1, "R2");
	});
	assertEquals("A", grid.getCellValue(0, 0));
	assertEquals("row", grid.getCellValue(1, 0));
	assertEquals("row", grid.getCellValue(1, 1));
	assertEquals("col", grid.getCellValue(1, 2));
	assertEquals("col", grid.getCellValue(2, 2));
	assertNull(grid.getCellValue(2, 1));
	robot.waitForIdle();
	assertTrue(hasText(grid, 0, 0) && hasText(grid, 2, 2) && hasText(grid, -1, 0) && hasText(grid, 2, -1));
	assertTrue(!hasText(grid, 2, 1) && !hasText(grid, -1, 1));

	// clearing a value clears the cell on screen
	edt(() -> grid.setCellValue(0, 0, null));
	robot.waitForIdle();
	assertNull(grid.getCellValue(0, 0));
	assertTrue(!hasText(grid, 0, 0));
}

@Test
void typedTextIsCommittedByEnterAndByAClickElsewhere() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	edt(() -> grid.setCellValue(1, 1, "old"));
	assertEquals("old", edit(grid, 1, 1).getText());
	type("plum\n");
	// The editor keeps the old text and appends to it; Enter stores the result.
	waitFor(() -> "oldplum".equals(grid.getCellValue(1, 1)));

	type("x");
	// Without Enter the typed x is not stored yet.
	assertEquals("oldplum", grid.getCellValue(1, 1));
	// A click on another cell stores the pending text and moves the editor there, where it opens
	// empty at that cell's place.
	click(grid, 2, 0);
	waitFor(() -> "oldplumx".equals(grid.getCellValue(1, 1)));
	TextComponent text = editor();
	assertEquals(bounds(grid, 2, 0).getLocation(), text.getLocation());
	assertEquals("", text.getText());
}

@Test
void aValidateCellListenerRefusesOrReplacesTypedValues() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	Vector<String> seen = new Vector<>();
	grid.setValidatePolicy(2);
	grid.addValidateCellListener(e -> {
		seen.addElement(e.getRow() + "," + e.getColumn() + "=" + e.getValue());
		// Refusing keeps both the stored value and the editor text at "ok".
		if ("okbad".equals(e.getValue())) e.setDoit(false);
		if ("low".equals(e.getValue())) e.setValue("LOW");
	});
	edt(() -> grid.setCellValue(0, 1, "ok"));
	TextComponent text = edit(grid, 0, 1);
	type("bad\n");
	waitFor(() -> seen.size() == 1);
	assertEquals("0,1=okbad", seen.elementAt(0));
	assertEquals("ok", grid.getCellValue(0, 1));
	assertEquals("ok", text.getText());

	edit(grid, 2, 2);
	type("low\n");
	waitFor(() -> "LOW".equals(grid.getCellValue(2, 2)));
	assertEquals("2,2=low", seen.elementAt(1));
}

@Test
void anEnterCellListenerHearsTheEditorArrive() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	Vector<String> heard = new Vector<>();
	grid.addEnterCellListener(e -> heard.addElement(e.getRow() + "," + e.getColumn() + " " + e.getAction()));
	edit(grid, 2, 1);
	click(grid, 0, 2);
	waitFor(() -> heard.size() == 2);
	// A call to editCell gives a null action; a mouse click gives POINTER.
	assertEquals("2,1 null", heard.elementAt(0));
	assertEquals("0,2 POINTER", heard.elementAt(1));
	// a click on a heading moves nothing
	click(grid, -1, 0);
	robot.waitForIdle();
	assertEquals(2, heard.size());
}

@Test
void aKeyTypedOnTheGridOpensTheEditorOnTheEditCell() throws Exception
{
	Grid grid = new Grid(3, 3);
	// Set before the grid is shown, from the test thread.
	grid.setCellValue(1, 2, "ab");
	// not yet shown: only the edit cell is recorded
	assertTrue(grid.editCell(1, 2));
	show(grid);
	// Showing the grid does not open the editor; a key typed on the focused grid does.
	assertTrue(!(focusOwner() instanceof TextComponent));
	edt(grid::requestFocus);
	waitFor(() -> focusOwner() == grid);
	type("c");
	TextComponent text = editor();
	waitFor(() -> "abc".equals(text.getText()));
	type("\n");
	waitFor(() -> "abc".equals(grid.getCellValue(1, 2)));
}

}
