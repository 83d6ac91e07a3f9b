/*
 * Each test builds a fresh H2 database with a four-row ITEM table through TransactionTest.connect,
 * and a query whose SQL reads it in ID order. The tests then drive the query's row cache through
 * sorting, filtering with listeners, searching, bookmarks, default values for an added row,
 * master/detail linking, lookup by name among owning containers, and listeners that may refuse
 * open or close. Teardown clears the query's name so the static by-name lookup does not carry
 * queries from one test into the next.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.awt.Container;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.Expression;
import zalroto.powerj.db.NearestQueryFilter;
import zalroto.powerj.db.NearestTransactionFilter;
import zalroto.powerj.db.QueryEvent;
import zalroto.powerj.db.QueryListener;
import zalroto.powerj.db.SortInfo;

/** Rows of a java_sql Query on H2: sort, filter, search, bookmarks, defaults, master/detail, names, listeners. */
class QueryRowsTest {

    /**
     * Shared by all tests and raised in fill, so each test gets its own database and query name:
     * rows1, rows2 and so on.
     */
    static int databases;
    Transaction t;
    Query q;

    @BeforeEach
    void fill() {
        // The prefix increment runs before the name is built, so the first test uses rows1 and the
        // query name below matches it.
        t = TransactionTest.connect("rows" + (++databases));
        q = (Query) t.createQuery("rows" + databases, false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
        // Pear and fig share the price 2.50, which gives the sort a tie to break by name and gives
        // price searches two matches, rows 2 and 4.
        Object[][] items = { { 1, "apple", "1.50" }, { 2, "pear", "2.50" }, { 3, "plum", "0.50" }, { 4, "fig", "2.50" } };
        for (Object[] item : items)
            run(q, "INSERT INTO ITEM VALUES (?, ?, ?)", item[0], item[1], new BigDecimal((String) item[2]));
        // The table is built through q itself, so the SELECT is set only after the inserts.
        q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
    }

    @AfterEach
    void close() {
        q.close();
        // Clearing the name takes the query out of the by-name lookup.
        q.setName(null);
        t.disconnect();
    }

    /** the values of a column, first row to last, as the cursor walks them */
    static String column(Query q, int column) throws Exception {
        Vector<String> values = new Vector<>();
        // first() returns false on an empty result, so a query with no rows yields "[]".
        for (boolean on = q.first(); on; on = q.next())
            values.add(q.getStringValue(column));
        return values.toString();
    }

    @Test
    void sortByNamesAndNumbers() throws Exception {
        assertTrue(q.open());
        // The cursor is put on pear before resorting, to check that it follows its row rather than
        // its row number.
        assertTrue(q.absolute(2));
        // Prices descending, ties by name ascending: fig and pear at 2.50 come first, then apple
        // at 1.50, then plum at 0.50.
        q.setSort("PRICE D, NAME A");
        assertTrue(q.resort());
        assertEquals("pear", q.getStringValue(2), "the cursor stays on its row");
        assertEquals(2, q.getRow());
        assertEquals("[fig, pear, apple, plum]", column(q, 2));

        // PRICE is column 3 and compares as a number; NAME compares as a string; sortType 1 is
        // what a D entry reads back as.
        SortInfo[] info = q.getSortInfo();
        assertEquals(3, info[0].columnNumber);
        assertEquals(1, info[0].sortType);
        assertFalse(info[0].sortAsStrings);
        assertTrue(info[1].sortAsStrings);
        assertEquals("#3 D, #2 A", q.buildSortString(info));
        // A sort string built from column numbers round-trips through parse and getSort unchanged.
        q.setSortInfo(q.parseSortString("#1 D"));
        assertEquals("#1 D", q.getSort());
        assertTrue(q.resort());
        assertEquals("[4, 3, 2, 1]", column(q, 1));
    }

    @Test
    void filterHidesRowsAndListenersHearEachRow() throws Exception {
        assertTrue(q.open());
        Vector<Boolean> heard = new Vector<>();
        // The listener is called once for every row, so all four decisions are recorded even
        // though only two rows stay.
        q.addFilterListener(e -> heard.add(e.isFiltered()));
        q.setFilter("PRICE > 1 AND NAME <> 'fig'");
        assertTrue(q.refilter());
        assertEquals("[apple, pear]", column(q, 2));
        assertEquals(2, q.getRowCount());
        // getFilteredRowCount counts the hidden rows: plum fails the price test and fig the name
        // test, so 2 of 4 are hidden.
        assertEquals(2, q.getFilteredRowCount());
        assertEquals(4, heard.size());
        assertEquals(2, Collections.frequency(heard, true));

        q.setFilter("");
        // The sort is set before the filter is cleared, so the refilter that brings the rows back
        // also puts them in sort order.
        q.setSort("#1 A");
        assertTrue(q.refilter());
        assertEquals("[1, 2, 3, 4]", column(q, 1), "all rows are back, sorted again");
        assertEquals(0, q.getFilteredRowCount());
    }

    @Test
    void aClearedFilterBringsTheRowsBackInReadOrder() throws Exception {
        assertTrue(q.open());
        q.setFilter("NAME = 'pear'");
        assertTrue(q.refilter());
        // A null filter clears it just as the empty string does, and the rows return in the order
        // the SQL read them.
        q.setFilter(null);
        assertTrue(q.refilter());
        assertEquals("[apple, pear, plum, fig]", column(q, 2));
    }

    @Test
    void rulesOfSortStringsFilterListenersAndBookmarks() throws Exception {
        assertTrue(q.open());
        // parseSortString returns null when a term has no direction.
        assertNull(q.parseSortString("NAME"), "a name without a direction");
        // An unknown column name becomes #0, and the term comes back ascending even though it was
        // written with d.
        assertEquals("#0 A, #1 A", q.buildSortString(q.parseSortString("NOSUCH d, ID A")));
        // The bad column name is stored as the last exception instead of being thrown, and no
        // default is set for column 1.
        q.setDefaultValue("NOSUCH", 1);
        assertInstanceOf(java.sql.SQLException.class, q.getLastExceptionThrown(), "reported, not thrown");
        assertNull(q.getDefaultValue(1));

        q.setFilter("NAME = 'pear'");
        // The listener inverts every decision, so the filter shows the rows that do not match it.
        zalroto.powerj.db.FilterListener turn = e -> e.setFiltered(!e.isFiltered());
        q.addFilterListener(turn);
        assertTrue(q.refilter());
        assertEquals("[apple, plum, fig]", column(q, 2), "the listener turns each decision round");
        // In the inverted view the rows are apple, plum and fig, so row 2 is plum.
        assertTrue(q.absolute(2));
        Object plum = q.getBookmark();
        q.removeFilterListener(turn);
        q.setFilter("NAME <> 'plum'");
        assertTrue(q.refilter());
        assertEquals("[apple, pear, fig]", column(q, 2), "rows brought back are in read order");
        // plum is now hidden, so the bookmark falls back to plum's old number, row 2, which now
        // holds pear.
        assertTrue(q.moveBookmark(plum), "the row is gone: its old number");
        assertEquals("pear", q.getStringValue(2));
    }

    @Test
    void searchFindsTheFirstMatchingRow() throws Exception {
        assertTrue(q.open());
        // The search runs over rows 1 to 4 and returns the first matching row number, 0 when no
        // row matches, and -1 for an empty expression.
        assertEquals(3, q.search("NAME = 'plum'", 1, 4));
        assertEquals(0, q.search("NAME = 'kiwi'", 1, 4), "no match");
        assertEquals(-1, q.search("", 1, 4), "no expression");
        // With from greater than to, the search goes upward: from 4 it hits fig at once, and from
        // 3 it reaches pear at row 2.
        assertEquals(4, q.search("PRICE = 2.5", 4, 1), "from the end upward");
        assertEquals(2, q.search("PRICE = 2.5", 3, 1));

        // With the option-bit form, the search starts from the cursor. Bit 1 searches downward
        // from the row after the current one, 0 searches upward, 2 includes the current row, 4
        // wraps past the end, and 8 moves the cursor onto the match.
        Expression dear = q.parseFilterString("PRICE = 2.5");
        assertTrue(q.first());
        assertEquals(2, q.search(dear, 1 | 8));
        assertEquals(2, q.getRow(), "option 8 moves the cursor");
        assertEquals(4, q.search(dear, 1));
        assertTrue(q.last());
        // From the last row there is nothing below it, so a plain downward search finds 0, while
        // adding wrap (4) goes round to pear at row 2.
        assertEquals(0, q.search(dear, 1));
        assertEquals(2, q.search(dear, 1 | 4), "wraps around");
        assertEquals(2, q.search(dear, 0), "upward");
        assertEquals(4, q.search(dear, 2), "the current row included");
    }

    @Test
    void aNumberInAFilterIsAConstant() throws Exception {
        assertTrue(q.open());
        // The 3 is compared as a number against ID, so only plum's row passes.
        q.setFilter("ID = 3");
        assertTrue(q.refilter());
        assertEquals("[plum]", column(q, 2));
    }

    @Test
    void bookmarksFindTheirRowAfterMovesAndSorts() throws Exception {
        assertTrue(q.open());
        assertTrue(q.absolute(3));
        // The bookmark is taken on row 3, plum, in read order.
        Object plum = q.getBookmark();
        assertTrue(q.first());
        assertTrue(q.moveBookmark(plum));
        assertEquals("plum", q.getStringValue(2));
        q.setSort("#3 A");
        // Sorting by price ascending moves plum, the cheapest at 0.50, to row 1.
        assertTrue(q.resort());
        assertTrue(q.last());
        assertTrue(q.moveBookmark(plum, false, false));
        assertEquals(1, q.getRow(), "the row, not its old number");
        assertEquals("plum", q.getStringValue(2));
    }

    @Test
    void defaultValuesFillAnAddedRow() throws Exception {
        // ID is declared as the key column before opening; the added row below is written back
        // with update.
        q.setPrimaryKeyColumns("ID");
        assertTrue(q.open());
        q.setDefaultValue("NAME", "kiwi");
        // One default is set by column name and one by column number; add(false) fills the new row
        // with both.
        q.setDefaultValue(3, 9.5);
        assertTrue(q.add(false));
        assertEquals("kiwi", q.getStringValue(2));
        // ID is given 5 so the new row does not clash with keys 1 to 4.
        q.setValue(1, 5);
        assertTrue(q.update());
        assertEquals(5, q.getRowCount());

        // A second query reads the row back from the database to show the defaults were stored;
        // DECIMAL(10,2) turns 9.5 into 9.50.
        Query check = (Query) t.createQuery("rowsCheck" + databases, false);
        check.setSQL("SELECT NAME, PRICE FROM ITEM WHERE ID = 5");
        assertTrue(check.open());
        assertTrue(check.first());
        assertEquals("kiwi", check.getStringValue(1));
        assertEquals(new BigDecimal("9.50"), check.getValue(2).getBigDecimal());
        check.close();
        check.setName(null);
    }

    @Test
    void detailFollowsTheMasterRow() throws Exception {
        run(q, "CREATE TABLE EMP (ID INT PRIMARY KEY, ITEM INT, NAME VARCHAR(20))");
        // The digit before the colon is the EMP.ITEM value: item 2 has two employees and item 3
        // has none.
        String[] emps = { "1:ann", "2:bob", "2:cid", "4:dan" };
        for (int i = 0; i < emps.length; i++)
            run(q, "INSERT INTO EMP VALUES (?, ?, ?)", i + 1, Integer.valueOf(emps[i].substring(0, 1)), emps[i].substring(2));
        q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
        Query detail = (Query) t.createQuery("rowsDetail" + databases, false);
        detail.setSQL("SELECT ID, NAME FROM EMP ORDER BY ID");
        // The detail's ITEM column is tied to the master's ID column, so the detail shows only the
        // employees of the master's current item.
        detail.addLink("ITEM", "ID");
        detail.setMasterQuery(q);
        assertTrue(q.open());
        assertTrue(q.first());
        // Moving the master to its first row opens the detail for item 1.
        assertTrue(detail.isOpened());
        assertEquals("[ann]", column(detail, 2));
        assertTrue(q.next());
        assertEquals("[bob, cid]", column(detail, 2));
        // After the master moves, getSQL still returns the SQL as set, without the link condition.
        assertEquals("SELECT ID, NAME FROM EMP ORDER BY ID", detail.getSQL(), "the SQL is restored");

        // While tracking is off, the master's move to item 3 leaves the detail on item 2's rows.
        detail.setTrackMasterQuery(false);
        assertTrue(q.next());
        assertEquals("[bob, cid]", column(detail, 2), "not tracking");
        // Turning tracking back on refreshes the detail for the master's current row, item 3,
        // which has no employees.
        detail.setTrackMasterQuery(true);
        assertEquals("[]", column(detail, 2), "item 3 has no detail rows");

        // With bind updates off, the link value is written into the SQL text, per the assertion
        // message below.
        detail.setBindUpdates(false);
        assertTrue(q.next());
        assertEquals("[dan]", column(detail, 2), "the value written into the SQL");
        // Of IDs 1 and 4, only dan belongs to item 4, so the OR inside the WHERE does not let ann
        // through.
        detail.setSQL("SELECT ID, NAME FROM EMP WHERE ID = 1 OR ID = 4 ORDER BY ID");
        assertTrue(detail.openDetails());
        assertEquals("[dan]", column(detail, 2), "the link holds for the whole WHERE condition");
        q.close();
        assertFalse(detail.isOpened(), "closed with the master");
        // The detail is detached and unnamed here, since teardown handles only q.
        detail.setMasterQuery(null);
        detail.setName(null);
    }

    @Test
    void queriesAndTransactionsByName() {
        // form1 and form2 sit side by side under root, with field inside form2, so field is nearer
        // to form2's owners than to form1's.
        Container root = new Container(), form1 = new Container(), form2 = new Container(), field = new Container();
        root.add(form1);
        root.add(form2);
        form2.add(field);
        t.setName("rowsApp.db");
        t.setOwner(form2);
        Transaction other = new Transaction();
        other.setName("rowsApp.db");
        other.setOwner(form1);
        Query near = (Query) t.createQuery("rowsOrders", false);
        near.setOwner(form2);
        Query far = (Query) other.createQuery("rowsOrders", false);
        far.setOwner(form1);

        // Without a filter, the query created last wins.
        assertSame(far, Query.findByName("rowsOrders", true), "the newest first");
        // From field, the nearest owner is form2, so the query owned by form2 is chosen.
        assertSame(near, Query.findByName("rowsOrders", true, new NearestQueryFilter(field)));
        assertSame(far, Query.findByName("rowsOrders", true, new NearestQueryFilter(form1)));
        // With true, a partial name finds nothing; with false, "db" finds transactions named
        // rowsApp.db.
        assertNull(Query.findByName("Orders", true));
        assertNull(Transaction.findByName("db", true));
        assertSame(t, Transaction.findByName("db", false, new NearestTransactionFilter(field)));
        assertSame(other, Query.findTransactionByName("db", false, new NearestTransactionFilter(form1)));
        assertTrue(Collections.list(Query.listNamedQueries()).containsAll(java.util.List.of(near, far, q)));

        // The transaction is found by name and nearness to field, and the new query is created on
        // it and registered as rowsMade.
        zalroto.powerj.db.Query made = Query.createFromTransaction("db", "rowsMade", false, new NearestTransactionFilter(field));
        assertSame(t, made.getTransactionObject());
        assertSame(made, Query.findByName("rowsMade", true));
        // When no transaction matches, a Query is still returned, with no transaction behind it.
        zalroto.powerj.db.Query alone = Query.createFromTransaction("rowsNoSuch", "rowsAlone", false);
        assertInstanceOf(Query.class, alone);
        assertNull(alone.getTransactionObject());

        // All names are cleared so the static lookup holds nothing from this test, which the final
        // assertion checks.
        for (zalroto.powerj.db.Query each : new zalroto.powerj.db.Query[] { near, far, made, alone })
            each.setName(null);
        other.setName(null);
        t.setName(null);
        assertNull(Query.findByName("rowsOrders", false));
    }

    @Test
    void queryListenersHearAndMayRefuse() {
        Vector<String> heard = new Vector<>();
        // An array, so the listener sees each change the test makes to the flag.
        boolean[] refuse = { true };
        q.addQueryListener(new QueryListener() {
            public void queryOpening(QueryEvent e) { heard.add("opening"); e.setOKToProceed(!refuse[0]); }
            public void queryOpened(QueryEvent e) { heard.add("opened " + e.getSQL()); }
            public void queryClosing(QueryEvent e) { heard.add("closing"); e.setOKToProceed(!refuse[0]); }
            public void queryClosed(QueryEvent e) { heard.add("closed"); }
            public void queryUpdatingDatabase(QueryEvent e) { }
        });
        // A refused opening makes open return false and sends no opened event.
        assertFalse(q.open(), "refused");
        assertFalse(q.isOpened());
        refuse[0] = false;
        assertTrue(q.open());
        refuse[0] = true;
        // A refused closing leaves the query open and sends no closed event.
        q.close();
        assertTrue(q.isOpened(), "closing refused");
        refuse[0] = false;
        q.close();
        assertFalse(q.isOpened());
        // Two refusals each leave only their opening or closing entry, followed by the one
        // successful open and close.
        assertEquals("[opening, opening, opened SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID, closing, closing, closed]", heard.toString());
    }
}
