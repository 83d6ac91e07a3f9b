/*
 * Tests the data-bound AWT controls DBList, DBLookupChoice and DBLookupList on java_sql Queries
 * over a fresh in-memory H2 database for each test. The controls are shown in a real frame and
 * driven with key presses from a Robot. fill creates FRUIT and ORDERS and sets the queries' SQL
 * without opening them. Each test binds a control, opens the queries through Gui.onEdt and checks
 * the items, the selection and the keys written back. Key input goes through press, which waits
 * for focus before it sends the key.
 */
package zalroto.powerj.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.DataFillEvent;
import zalroto.powerj.db.DataFillListener;
import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;

/** The data-bound lists and lookups on java_sql Queries over an in-memory H2 database, in a real frame. */
class DBControlsTest
{
	/**
	 * Gives each test its own database name: dbui1, dbui2 and so on. DB_CLOSE_DELAY=-1 keeps every
	 * database alive, so reusing a name would find the tables of an earlier test.
	 */
	static int databases;
	Transaction t;
	Query fruit, orders;
	Frame frame = new Frame("DB controls");

	static void run(Query q, String sql, Object... params)
	{
		q.setSQL(sql);
		for (int ii = 0 ; ii < params.length ; ii++)
			q.setParameter(ii + 1, params[ii]);
		assertTrue(q.execute().succeeded(), sql);
	}

	@BeforeEach
	void fill()
	{
		t = new Transaction();
		t.setDataSource("jdbc:h2:mem:dbui" + (++databases) + ";DB_CLOSE_DELAY=-1");
		t.setUserID("sa");
		t.setPassword("");
		assertTrue(t.connect());
		fruit = (Query) t.createQuery("fruit", false);
		orders = (Query) t.createQuery("orders", false);
		run(fruit, "CREATE TABLE FRUIT (ID INT PRIMARY KEY, NAME VARCHAR(20))");
		run(fruit, "CREATE TABLE ORDERS (ID INT PRIMARY KEY, FRUIT INT)");
		String [] names = { "apple", "pear", "plum" };
		for (int ii = 0 ; ii < 3 ; ii++)
		{
			run(fruit, "INSERT INTO FRUIT VALUES (?, ?)", ii + 1, names[ii]);
			// Order ii+1 points at fruit 3-ii, so order 1 is for plum, order 2 for pear and order
			// 3 for apple.
			run(fruit, "INSERT INTO ORDERS VALUES (?, ?)", ii + 1, 3 - ii);
		}
		fruit.setSQL("SELECT ID, NAME FROM FRUIT ORDER BY ID");
		orders.setSQL("SELECT ID, FRUIT FROM ORDERS ORDER BY ID");
		// orders gets ID as its key columns in every test. fruit gets key columns only in
		// listFollowsUpdatesDeletesAndInsertsOfItsRows, the test that updates, deletes and inserts
		// its rows.
		orders.setPrimaryKeyColumns("ID");
	}

	@AfterEach
	void close() throws Exception
	{
		// The queries are closed and the frame is disposed through Gui.onEdt, and only after that
		// is the transaction disconnected.
		Gui.onEdt(() -> {
			fruit.close();
			orders.close();
			frame.dispose();
		});
		t.disconnect();
	}

	/**
	 * Copies the items of a List (or, in the overload, a Choice) into a Vector, whose toString
	 * gives the form the tests compare, such as [apple, pear, plum].
	 */
	static Vector<String> items(java.awt.List list)
	{
		Vector<String> items = new Vector<>();
		for (int ii = 0 ; ii < list.getItemCount() ; ii++)
			items.add(list.getItem(ii));
		return items;
	}

	static Vector<String> items(java.awt.Choice choice)
	{
		Vector<String> items = new Vector<>();
		for (int ii = 0 ; ii < choice.getItemCount() ; ii++)
			items.add(choice.getItem(ii));
		return items;
	}

	void show(Component control) throws Exception
	{
		Gui.onEdt(() -> {
			frame.setLayout(new FlowLayout());
			frame.add(control);
		});
		Gui.show(frame, 300, 200);
	}

	static void press(Robot robot, Component control, int key) throws Exception
	{
		// The Robot's key goes to whatever component owns focus, so the key is pressed only once
		// the control reports that it owns focus.
		Gui.onEdt(control::requestFocus);
		Gui.waitFor("control focused", control::isFocusOwner);
		robot.keyPress(key);
		robot.keyRelease(key);
	}

	@Test
	void listShowsTheColumnAndTracksTheRow() throws Exception
	{
		DBList list = Gui.call(() -> new DBList(5));
		Vector<String> fills = new Vector<>();
		Gui.onEdt(() -> {
			list.setDataSource(fruit);
			list.setDataColumns("NAME");
			list.addDataFillListener(new DataFillListener() {
				public void dataFillBegin(DataFillEvent e) { fills.add("begin " + list.getItemCount()); }
				public void dataFillEnd(DataFillEvent e) { fills.add("end " + list.getItemCount()); }
			});
		});
		show(list);
		Gui.onEdt(() -> assertTrue(fruit.open()));
		assertEquals("[apple, pear, plum]", Gui.call(() -> items(list)).toString());
		// Fill events bracket the whole fill once: 0 items at the start, 3 at the end.
		assertEquals("[begin 0, end 3]", fills.toString());

		Gui.onEdt(() -> {
			list.setDataTrackRow(true);
			// Row numbers are 1-based, so row 2 is pear, and the list selects index 1, its 0-based
			// position.
			assertTrue(fruit.moveAbsolute(2));
		});
		assertEquals(1, (int) Gui.call(list::getSelectedIndex));

		// A key press selects the next item, and the query follows.
		press(Gui.robot(), list, KeyEvent.VK_DOWN);
		// The key press reaches the query later, so the test polls for row 3 instead of checking
		// at once.
		Gui.waitFor("query on plum", () -> fruit.getRow() == 3);
		assertEquals("plum", Gui.call(() -> fruit.getStringValue(2)));
	}

	@Test
	void lookupChoiceShowsLabelsAndWritesKeys() throws Exception
	{
		DBLookupChoice choice = Gui.call(() -> new DBLookupChoice());
		Gui.onEdt(() -> {
			choice.setDataLookupSource(fruit);
			// The lookup columns are key first, then label: the control shows NAME and writes ID
			// into orders' FRUIT column.
			choice.setDataLookupColumns("ID, NAME");
			choice.setDataSource(orders);
			choice.setDataColumns("FRUIT");
		});
		show(choice);
		Gui.onEdt(() -> assertTrue(orders.open()));
		assertEquals("[apple, pear, plum]", Gui.call(() -> items(choice)).toString());

		// Order 1 is for fruit 3.
		Gui.onEdt(() -> assertTrue(orders.moveFirst()));
		assertEquals("plum", Gui.call(choice::getSelectedItem));

		// Choosing pear writes its key into the row.
		Gui.onEdt(() -> assertTrue(orders.edit()));
		press(Gui.robot(), choice, KeyEvent.VK_UP);
		Gui.waitFor("pear chosen", () -> "pear".equals(choice.getSelectedItem()));
		Gui.onEdt(() -> assertTrue(orders.updateNoThrow()));
		// The key, not the label, lands in the row, so pear's ID is read back as "2" from column
		// 2.
		assertEquals("2", Gui.call(() -> orders.getStringValue(2)));

		// Order 3 is for fruit 1.
		Gui.onEdt(() -> assertTrue(orders.moveAbsolute(3)));
		assertEquals("apple", Gui.call(choice::getSelectedItem));
	}

	@Test
	void lookupChoicePickIsSavedWithoutAnEdit() throws Exception
	{
		DBLookupChoice choice = Gui.call(() -> new DBLookupChoice());
		Gui.onEdt(() -> {
			choice.setDataLookupSource(fruit);
			choice.setDataLookupColumns("ID, NAME");
			choice.setDataSource(orders);
			choice.setDataColumns("FRUIT");
		});
		show(choice);
		Gui.onEdt(() -> assertTrue(orders.open() && orders.moveFirst()));
		press(Gui.robot(), choice, KeyEvent.VK_UP);
		Gui.waitFor("pear chosen", () -> "pear".equals(choice.getSelectedItem()));
		// Here update runs without the explicit edit of the previous test, and a separate query
		// reads the stored value 2 straight from the table.
		assertTrue(Gui.call(orders::update));
		Query check = (Query) t.createQuery("check", false);
		check.setSQL("SELECT FRUIT FROM ORDERS WHERE ID = 1");
		assertEquals(2, check.execute().getResultSetValueInt(0));
	}

	@Test
	void lookupListShowsLabelsAndWritesKeys() throws Exception
	{
		DBLookupList list = Gui.call(() -> new DBLookupList());
		Gui.onEdt(() -> {
			list.setDataLookupSource(fruit);
			list.setDataLookupColumns("ID, NAME");
			list.setDataSource(orders);
			list.setDataColumns("FRUIT");
		});
		show(list);
		Gui.onEdt(() -> assertTrue(orders.open()));
		assertEquals("[apple, pear, plum]", Gui.call(() -> items(list)).toString());

		// Order 2 is for fruit 2.
		Gui.onEdt(() -> assertTrue(orders.moveAbsolute(2)));
		assertEquals("pear", Gui.call(list::getSelectedItem));

		Gui.onEdt(() -> assertTrue(orders.edit()));
		press(Gui.robot(), list, KeyEvent.VK_DOWN);
		Gui.waitFor("plum chosen", () -> "plum".equals(list.getSelectedItem()));
		Gui.onEdt(() -> assertTrue(orders.updateNoThrow()));
		assertEquals("3", Gui.call(() -> orders.getStringValue(2)));

		Gui.onEdt(() -> assertTrue(orders.moveAbsolute(3)));
		assertEquals("apple", Gui.call(list::getSelectedItem));
	}

	@Test
	void reopeningRefillsWithoutDuplicates() throws Exception
	{
		DBList names = Gui.call(() -> new DBList(5));
		DBLookupList lookup = Gui.call(() -> new DBLookupList());
		Query other = (Query) t.createQuery("other", false);
		Gui.onEdt(() -> {
			other.setSQL("SELECT ID, NAME FROM FRUIT ORDER BY ID");
			names.setDataSource(other);
			names.setDataColumns("NAME");
			lookup.setDataLookupSource(fruit);
			lookup.setDataLookupColumns("ID, NAME");
			lookup.setDataSource(orders);
			lookup.setDataColumns("FRUIT");
			frame.add(names);
		});
		show(lookup);
		Gui.onEdt(() -> {
			assertTrue(other.open());
			assertTrue(orders.open());
			// fig is inserted through another query, and every query is reopened; the controls
			// must then hold four items, with no old rows left in front of the refill.
			run((Query) t.createQuery("change", false), "INSERT INTO FRUIT VALUES (?, ?)", 4, "fig");
			assertTrue(other.open());
			assertTrue(fruit.open());
			assertTrue(orders.open());
			assertTrue(orders.moveFirst());
		});
		assertEquals("[apple, pear, plum, fig]", Gui.call(() -> items(names)).toString());
		assertEquals("[apple, pear, plum, fig]", Gui.call(() -> items(lookup)).toString());
		assertEquals("plum", Gui.call(lookup::getSelectedItem));
		Gui.onEdt(other::close);
	}

	@Test
	void listFollowsUpdatesDeletesAndInsertsOfItsRows() throws Exception
	{
		DBList list = Gui.call(() -> new DBList(5));
		Gui.onEdt(() -> {
			fruit.setPrimaryKeyColumns("ID");
			list.setDataSource(fruit);
			list.setDataColumns("NAME");
			list.setDataTrackRow(true);
		});
		show(list);
		Gui.onEdt(() -> {
			assertTrue(fruit.open());
			assertTrue(fruit.moveAbsolute(2));
			assertTrue(fruit.edit());
			fruit.setStringValue(2, "kiwi");
			assertTrue(fruit.updateNoThrow());
		});
		assertEquals("[apple, kiwi, plum]", Gui.call(() -> items(list)).toString());
		assertEquals(1, (int) Gui.call(list::getSelectedIndex));

		assertTrue(Gui.call(fruit::delete));
		assertEquals("[apple, plum]", Gui.call(() -> items(list)).toString());
		// After pear is deleted, index 1 now holds plum.
		assertEquals(1, (int) Gui.call(list::getSelectedIndex), "the row that took its place");

		// An added row shows as an empty item at the end, its committed value replaces it.
		Gui.onEdt(() -> assertTrue(fruit.add(false)));
		assertEquals("[apple, plum, ]", Gui.call(() -> items(list)).toString());
		// The new empty item is the third, at index 2, and it stays selected after the update.
		assertEquals(2, (int) Gui.call(list::getSelectedIndex));
		Gui.onEdt(() -> {
			fruit.setValue(1, 4);
			fruit.setStringValue(2, "fig");
			assertTrue(fruit.updateNoThrow());
		});
		assertEquals("[apple, plum, fig]", Gui.call(() -> items(list)).toString());
		assertEquals(2, (int) Gui.call(list::getSelectedIndex));

		// A rejected insert takes its item away again.
		Gui.onEdt(() -> {
			assertTrue(fruit.add(false));
			fruit.cancelAddOrEdit();
		});
		assertEquals("[apple, plum, fig]", Gui.call(() -> items(list)).toString());
	}

	@Test
	void lookupWithOneColumnKeepsItsDataAndTakesItemsByHand() throws Exception
	{
		DBLookupChoice choice = Gui.call(() -> new DBLookupChoice());
		Query names = (Query) t.createQuery("names", false);
		Vector<String> fills = new Vector<>();
		Gui.onEdt(() -> {
			names.setSQL("SELECT NAME FROM FRUIT ORDER BY NAME DESC");
			choice.setDataLookupSource(names);
			// With a single lookup column, NAME serves as both key and label, so the selected key
			// is the name itself.
			choice.setDataLookupColumns("NAME");
			choice.setDataSource(fruit);
			choice.setDataColumns("NAME");
			choice.setKeepDataOnReset(true);
			choice.addDataFillListener(new DataFillListener() {
				public void dataFillBegin(DataFillEvent e) { fills.add("begin " + choice.getItemCount()); }
				public void dataFillEnd(DataFillEvent e) { fills.add("end " + choice.getItemCount()); }
			});
		});
		show(choice);
		Gui.onEdt(() -> {
			assertTrue(fruit.open());
			assertTrue(fruit.moveAbsolute(2));
		});
		assertEquals("[plum, pear, apple]", Gui.call(() -> items(choice)).toString());
		assertEquals("pear", Gui.call(choice::getSelectedItemKey), "one column is key and text");
		assertEquals("[begin 0, end 3]", fills.toString());

		// Kept data is not filled again on reopening.
		Gui.onEdt(() -> {
			run((Query) t.createQuery("change", false), "INSERT INTO FRUIT VALUES (?, ?)", 4, "fig");
			assertTrue(names.open());
			assertTrue(fruit.open());
		});
		assertEquals("[plum, pear, apple]", Gui.call(() -> items(choice)).toString());
		// fills still holds only the begin and end of the first fill.
		assertEquals(2, fills.size());

		// Pairs up to the shorter array; a null key is skipped.
		Gui.onEdt(() -> {
			// Three keys against four labels gives three pairs, so six is dropped, and skipping
			// the null key leaves nine at index 3 and seven at index 4.
			choice.addLookupItems(new String [] { "9", null, "7" }, new String [] { "nine", "eight", "seven", "six" });
			choice.select("seven");
		});
		assertEquals("[plum, pear, apple, nine, seven]", Gui.call(() -> items(choice)).toString());
		assertEquals("7", Gui.call(choice::getSelectedItemKey));
		assertEquals("9", Gui.call(() -> choice.getItemKey(3)));
		Gui.onEdt(names::close);
	}
}
