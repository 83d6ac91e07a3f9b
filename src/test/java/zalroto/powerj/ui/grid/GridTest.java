package zalroto.powerj.ui.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class GridTest
{
Frame frame;
Robot robot;

@AfterEach
void close() throws Exception
{
	if (frame != null) EventQueue.invokeAndWait(frame::dispose);
}

Grid show(Grid grid) throws Exception
{
	robot = new Robot();
	robot.setAutoDelay(30);
	EventQueue.invokeAndWait(() -> {
		frame = new Frame("grid");
		frame.add(grid);
		frame.pack();
		frame.setLocation(50, 50);
		frame.setVisible(true);
	});
	waitFor(() -> grid.isShowing() && grid.getVisibleCells() != null);
	// the first cell is painted white
	waitFor(() -> {
		Rectangle r = screen(grid, 0, 0);
		return robot.getPixelColor(r.x + 1, r.y + 1).equals(Color.white);
	});
	robot.waitForIdle();
	return grid;
}

static void waitFor(BooleanSupplier condition) throws Exception
{
	for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) Thread.sleep(50);
	assertTrue(condition.getAsBoolean());
}

static void edt(Runnable r) throws Exception
{
	EventQueue.invokeAndWait(r);
}

/** Screen rectangle of a cell, inside its border. */
Rectangle screen(Grid grid, int row, int column)
{
	Rectangle b = new Rectangle();
	grid.getBoundsInternal(row, column, b);
	Point p = grid.clip_list[0].getLocationOnScreen();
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
		int code = (c == '\n') ? KeyEvent.VK_ENTER : KeyEvent.getExtendedKeyCodeForChar(c);
		robot.keyPress(code);
		robot.keyRelease(code);
	}
	robot.waitForIdle();
}

/** Opens the editor on a cell and waits until it has the focus. */
void edit(Grid grid, int row, int column) throws Exception
{
	edt(() -> assertTrue(grid.editCell(row, column)));
	waitFor(() -> grid.hasText() && grid.text.hasFocus());
}

@Test
void valuesAndLabelsAreStoredAndPainted() throws Exception
{
	Grid grid = show(new Grid(4, 3));
	assertTrue(!hasText(grid, 0, 0) && !hasText(grid, -1, 0));
	edt(() -> {
		grid.setCellValue(0, 0, "A");
		grid.setCellValue(1, -998, "row");
		grid.setCellValue(-998, 2, "col");
		grid.setCellValue(3, 0, new GString("gs"));
		grid.setCellValue(-1, 0, "Name");
		grid.setCellValue(2, -1, "R2");
	});
	assertEquals("A", Text.getString(grid, 0, 0));
	assertEquals("row", Text.getString(grid, 1, 0));
	assertEquals("row", Text.getString(grid, 1, 1));
	assertEquals("col", Text.getString(grid, 1, 2));
	assertEquals("col", Text.getString(grid, 3, 2));
	assertEquals("gs", Text.getString(grid, 3, 0));
	assertNull(Text.getString(grid, 2, 1));
	assertEquals("Name", grid.column_labels.elementAt(0));
	assertEquals("R2", grid.row_labels.elementAt(2));
	robot.waitForIdle();
	assertTrue(hasText(grid, 0, 0) && hasText(grid, 3, 2) && hasText(grid, -1, 0) && hasText(grid, 2, -1));
	assertTrue(!hasText(grid, 2, 1) && !hasText(grid, -1, 1));

	// clearing a value clears the cell on screen
	edt(() -> grid.setCellValue(0, 0, null));
	robot.waitForIdle();
	assertNull(Text.getString(grid, 0, 0));
	assertTrue(!hasText(grid, 0, 0));
}

@Test
void typedTextIsCommittedByEnterAndByAClickElsewhere() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	edt(() -> grid.setCellValue(1, 1, "old"));
	edit(grid, 1, 1);
	assertEquals("old", grid.text.getText());
	type("plum\n");
	waitFor(() -> "oldplum".equals(Text.getString(grid, 1, 1)));

	type("x");
	assertEquals("oldplum", Text.getString(grid, 1, 1));
	click(grid, 2, 0);
	waitFor(() -> grid.edit_row == 2 && grid.edit_column == 0);
	assertEquals("oldplumx", Text.getString(grid, 1, 1));
	Rectangle b = new Rectangle();
	grid.getBoundsInternal(2, 0, b);
	assertEquals(b.getLocation(), grid.text.getLocation());
	assertEquals("", grid.text.getText());
}

@Test
void aValidateCellListenerRefusesOrReplacesTypedValues() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	Vector<String> seen = new Vector<>();
	grid.validate_policy = 2;
	grid.validateCellListeners.addElement((ValidateCellListener) e -> {
		seen.addElement(e.row + "," + e.column + "=" + e.value);
		if ("okbad".equals(e.value)) e.doit = false;
		if ("low".equals(e.value)) e.value = "LOW";
	});
	edt(() -> grid.setCellValue(0, 1, "ok"));
	edit(grid, 0, 1);
	type("bad\n");
	waitFor(() -> seen.size() == 1);
	assertEquals("0,1=okbad", seen.elementAt(0));
	assertEquals("ok", Text.getString(grid, 0, 1));
	assertEquals("ok", grid.text.getText());

	edit(grid, 2, 2);
	type("low\n");
	waitFor(() -> "LOW".equals(Text.getString(grid, 2, 2)));
	assertEquals("2,2=low", seen.elementAt(1));
}

@Test
void anEnterCellListenerHearsTheEditorArrive() throws Exception
{
	Grid grid = show(new Grid(3, 3));
	Vector<String> heard = new Vector<>();
	grid.enterCellListeners.addElement((EnterCellListener) e ->
		heard.addElement(e.row + "," + e.column + " " + e.action + " " + grid.hasText()));
	edit(grid, 2, 1);
	click(grid, 0, 2);
	waitFor(() -> heard.size() == 2);
	assertEquals("2,1 null true", heard.elementAt(0));
	assertEquals("0,2 POINTER true", heard.elementAt(1));
	// a click on a heading moves nothing
	click(grid, -1, 0);
	robot.waitForIdle();
	assertEquals(2, heard.size());
	assertEquals(0, grid.edit_row);
}

@Test
void maxLengthAndStringCaseActOnTypedKeys() throws Exception
{
	Grid grid = show(new Grid(2, 2) {
		int getMaxLength(int row, int column) { return 3; }
		int getStringCase(int row, int column) { return 2; }
	});
	edit(grid, 0, 0);
	type("abcde\n");
	waitFor(() -> "ABC".equals(Text.getString(grid, 0, 0)));
}

}
