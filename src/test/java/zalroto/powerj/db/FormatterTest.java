/*
 * Each test fills an in-memory H2 table ITEM with three rows, opens a Query over it keyed by ID,
 * and places a formatter between the Query and a bound Cell, or calls the formatter directly as a
 * data source. Formatters change values on the way out (getStringValue and the cell's text) and on
 * the way in (setStringValue), for the columns named in setFormattedColumns when those are set,
 * and pass the rest through to the source. Tests then update the Query and read the stored rows
 * with plain JDBC to show what reached the database. Formatters can also be chained, or expose a
 * subset of columns, and they relay navigation and open and close events to their targets.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.Locale;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.DataTargetHelperTest.Cell;
import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;
import zalroto.powerj.db.java_sql.TransactionTest;

/** Formatters between a java_sql Query on H2 and a bound cell; what they write is saved and read back. */
class FormatterTest {

    /**
     * Numbers the databases so each test connects to a fresh one.
     */
    static int databases;
    Transaction t;
    Query q;
    /**
     * One bound cell per test; its helper's setDataColumns picks the column it shows.
     */
    Cell cell = new Cell(DataTargetHelper.CELL);

    @BeforeEach
    void fill() {
        t = TransactionTest.connect("fmt" + (++databases));
        q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, CODE CHAR(5), NAME VARCHAR(20), PRICE DECIMAL(10,2), MADE DATE, STATE VARCHAR(10))");
        run(q, "INSERT INTO ITEM VALUES (1, 'AB', ' apple ', 1234.5, DATE '2001-02-03', 'A')");
        run(q, "INSERT INTO ITEM VALUES (2, 'XYZ', 'pear', 2.5, DATE '2002-03-04', 'i')");
        run(q, "INSERT INTO ITEM VALUES (3, 'Q', 'plum', 3, DATE '2003-04-05', 'x')");
        q.setSQL("SELECT ID, CODE, NAME, PRICE, MADE, STATE FROM ITEM ORDER BY ID");
        q.setPrimaryKeyColumns("ID");
    }

    @AfterEach
    void close() {
        q.close();
        t.disconnect();
    }

    /** The first row of a statement, its columns joined by '|', read with plain JDBC. */
    String row(String sql) throws Exception {
        // Reads through the Transaction's own JDBC connection, so values come from the table and
        // not from the Query's rows.
        try (Statement st = ((Connection) t.getConnectionObject()).createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            assertTrue(rs.next());
            StringBuilder s = new StringBuilder(rs.getString(1));
            for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
                s.append('|').append(rs.getString(i));
            return s.toString();
        }
    }

    @Test
    void trimAndPad() throws Exception {
        // The trim formatter sits between q and the cell, so the cell shows NAME trimmed while the
        // Query row keeps " apple ".
        TrimFormatter trim = new TrimFormatter(q, cell);
        cell.helper.setDataColumns("NAME");
        assertTrue(q.open());
        assertTrue(q.first());
        assertEquals("apple", cell.getText());
        assertEquals(" apple ", q.getStringValue(3), "the row keeps its value");
        // A write goes through untrimmed; only reads are trimmed here.
        trim.setStringValue(3, " fig ");
        assertEquals(" fig ", q.getStringValue(3));
        // Once formatted columns are named, NAME is no longer among them and its reads pass
        // through untrimmed.
        trim.setFormattedColumns("CODE");
        assertEquals(" fig ", trim.getStringValue(3), "only formatted columns are trimmed");

        PaddingFormatter pad = new PaddingFormatter();
        pad.setDataSource(q);
        assertEquals("AB", pad.getStringValue(2));
        // CODE is CHAR(5): a written value is padded with blanks to width 5, "CD" to "CD   ",
        // while a read gives "AB" without its trailing blanks.
        pad.setStringValue(2, "CD");
        assertEquals("CD   ", q.getStringValue(2));
        assertTrue(q.update());
        assertTrue(q.next());
        // "TOOLONG" is cut to the width of 5, "TOOLO"; NAME is VARCHAR, so "pea" is stored as
        // written.
        pad.setStringValue(2, "TOOLONG");
        pad.setStringValue(3, "pea");
        assertTrue(q.update());
        // Row 1 holds both the padded code and the untrimmed " fig " written through the trim
        // formatter earlier.
        assertEquals("CD   | fig ", row("SELECT CODE, NAME FROM ITEM WHERE ID = 1"));
        assertEquals("TOOLO|pea", row("SELECT CODE, NAME FROM ITEM WHERE ID = 2"));
    }

    @Test
    void paddingLearnsTheWidthFromTheFirstValue() throws Exception {
        // With this constructor no width is known up front; the test shows it is learned from a
        // value read, whose trailing blanks reveal the column width.
        PaddingFormatter pad = new PaddingFormatter(true, true, false);
        pad.setDataSource(q);
        assertTrue(q.open());
        assertTrue(q.first());
        // No value has been read through the formatter yet, so "Z" is stored unpadded.
        pad.setStringValue(2, "Z");
        assertEquals("Z", q.getStringValue(2), "width not known yet");
        assertTrue(q.next());
        assertEquals("XYZ", pad.getStringValue(2), "read as 'XYZ  ': width 5");
        pad.setStringValue(2, "W");
        assertEquals("W    ", q.getStringValue(2));
    }

    @Test
    void localize() throws Exception {
        // The German locale uses a decimal comma, a dot for thousands, and day.month.year dates.
        LocalizingFormatter loc = new LocalizingFormatter(Locale.GERMANY, q, cell);
        cell.helper.setDataColumns("PRICE");
        assertTrue(q.open());
        assertTrue(q.first());
        // 1234.5 shows with grouping and two decimals: "1.234,50".
        assertEquals("1.234,50", cell.getText());
        assertEquals("03.02.2001", loc.getStringValue(5));
        // The integer ID shows as a plain "1".
        assertEquals("1", loc.getStringValue(1));
        // The localized PRICE column reports VARCHAR, since the formatter hands it out as text.
        assertEquals(Types.VARCHAR, loc.getColumn(4).getColumnType());

        // Writes are parsed back from localized text: "2.345,75" becomes 2345.75 and "24.12.2004"
        // the date 2004-12-24.
        loc.setStringValue(4, "2.345,75");
        loc.setStringValue(5, "24.12.2004");
        assertTrue(q.update());
        assertEquals("2345.75|2004-12-24", row("SELECT PRICE, MADE FROM ITEM WHERE ID = 1"));

        loc.setLocale(Locale.US);
        // After the locale change resetIndices is called before reading, and the date then renders
        // in the US form.
        loc.resetIndices();
        assertEquals("Dec 24, 2004", loc.getStringValue(5));
    }

    @Test
    void mapCodesToLabels() throws Exception {
        StringMappingFormatter map = new StringMappingFormatter(q, cell);
        map.setFormattedColumns("STATE");
        // Mappings are code=label pairs separated by ';'; blanks around codes and labels are
        // dropped, and a quoted label can hold a space.
        map.setMappings("A=Active; I = 'In active'");
        cell.helper.setDataColumns("STATE");
        assertTrue(q.open());
        assertTrue(q.first());
        assertEquals("Active", cell.getText());
        assertTrue(q.next());
        assertEquals("In active", cell.getText(), "codes are matched ignoring case");
        // A write maps a label back to its code, here ignoring case and surrounding blanks, so "
        // in ACTIVE " becomes "I".
        map.setStringValue(6, " in ACTIVE ");
        assertEquals("I", q.getStringValue(6));
        assertEquals("pear", map.getStringValue(3), "other columns pass through");
        assertTrue(q.next());
        assertEquals("x", map.getStringValue(6), "unknown codes pass through");

        // With case significant, "active" matches no label and is stored as written, while "
        // Active " still trims to the label Active and becomes "A".
        map.setIgnoreCases(false);
        map.setStringValue(6, "active");
        assertEquals("active", q.getStringValue(6));
        map.setStringValue(6, " Active ");
        assertEquals("A", q.getStringValue(6));
        assertTrue(q.update());
        // Row 2 was changed before q.next() without its own update call, yet the table holds its
        // "I"; GROUP_CONCAT joins the three states in ID order.
        assertEquals("A|I|A", row("SELECT GROUP_CONCAT(STATE ORDER BY ID SEPARATOR '|') FROM ITEM"));
    }

    @Test
    void customFormatterRewritesReadsAndWrites() throws Exception {
        CustomFormatter custom = new CustomFormatter(q, cell);
        cell.helper.setDataColumns("NAME");
        // The listener brackets the trimmed text of every value read and lower-cases every value
        // written.
        custom.addDataFormatterListener(new DataFormatterListener() {
            public void dataFormatterRead(DataFormatterEvent e) {
                e.setValue(new ConstantSimpleValue("<" + e.getValue().toString().trim() + ">"));
            }
            public void dataFormatterWrite(DataFormatterEvent e) {
                e.setValue(new ConstantSimpleValue(e.getValue().toString().toLowerCase()));
            }
        });
        assertTrue(q.open());
        assertTrue(q.last());
        assertEquals("<plum>", cell.getText());
        // Writing through the cell passes the listener's write hook, so "DAMSON" is stored
        // lower-cased.
        cell.helper.setString("DAMSON");
        assertEquals("damson", q.getStringValue(3));
        assertTrue(q.update());
        assertEquals("damson", row("SELECT NAME FROM ITEM WHERE ID = 3"));
    }

    @Test
    void listenersDecideByTheRowAndTheColumnOfTheirEvents() throws Exception {
        // columnValues[5] is the sixth column, STATE; rows whose state is "i" are marked filtered.
        q.addFilterListener(e -> e.setFiltered("i".equals(e.getDataRow().columnValues[5].getStringNoThrow())));
        CustomFormatter custom = new CustomFormatter(q, cell);
        custom.setFormattedColumns("NAME");
        custom.addDataFormatterListener(new DataFormatterListener() {
            public void dataFormatterRead(DataFormatterEvent e) {
                // The event carries its column, so the listener itself limits the rewrite to
                // formatted columns; ID reads plainly as "3".
                if (custom.isFormattedColumn(e.getColumn()))
                    e.setValue(new ConstantSimpleValue("<" + e.getValue() + ">"));
            }
            public void dataFormatterWrite(DataFormatterEvent e) { }
        });
        assertTrue(q.open());
        // refilter applies the filter listener to the rows already read.
        assertTrue(q.refilter());
        assertEquals(2, q.getRowCount(), "pear, in state i, is dropped");
        assertTrue(q.last());
        assertEquals("3 <plum>", custom.getStringValue(1) + " " + custom.getStringValue(3));
    }

    @Test
    void columnSubsetMovesWithItsSource() throws Exception {
        CustomFormatter sub = new CustomFormatter(q, cell);
        // The formatter exposes only NAME and ID, in that order, as its columns 1 and 2, so the
        // cell's "2" is ID.
        sub.setDataColumns("NAME, ID");
        cell.helper.setDataColumns("2");
        // Before the source opens, the subset has no columns.
        assertEquals(0, sub.getColumnCount(), "closed: no columns yet");
        assertTrue(q.open());
        assertEquals(2, sub.getColumnCount());
        assertEquals("NAME", sub.getColumn(1).getColumnName());
        // A table-qualified name matches regardless of case and gives ID's position 2 in the
        // subset.
        assertEquals(2, sub.findColumn("item.id"));
        assertArrayEquals(new int[] { 1, 2 }, sub.findColumns("*"));
        // PRICE exists in q but not in the subset, so the lookup throws.
        assertThrows(Exception.class, () -> sub.findColumn("PRICE"));

        // Moving the subset moves q itself.
        assertTrue(sub.absolute(2));
        assertEquals(2, q.getRow());
        assertEquals("2", cell.getText());
        // Moving q moves the subset too, and the cell follows.
        assertTrue(q.next());
        assertEquals("plum", sub.getStringValue(1));
        assertEquals(3, sub.getValue(2).getInt());
        assertEquals("3", cell.getText());
        assertNull(sub.getValue(3), "no third column");
    }

    @Test
    void chainedFormattersRelayEventsAndLateTargets() throws Exception {
        // map starts with no source; making it trim's target below gives it trim as its source, as
        // the last assertion shows.
        StringMappingFormatter map = new StringMappingFormatter(null, cell);
        map.setMappings("apple = Apfel");
        // The chain runs q to trim to map to cell: " apple " is trimmed to "apple", then mapped to
        // "Apfel".
        TrimFormatter trim = new TrimFormatter(q, map);
        cell.helper.setDataColumns("NAME");
        assertTrue(q.open());
        assertTrue(q.first());
        // The cell received the open event and then two available events, relayed through both
        // formatters.
        assertEquals("open;available 0;available 1;", cell.log.toString());
        assertEquals("Apfel", cell.getText());

        Cell late = new Cell(DataTargetHelper.CELL);
        late.helper.setDataColumns("ID");
        // A target attached after open receives the open event and the current row at once.
        late.setDataSource(map);
        assertEquals("open;available 1;", late.log.toString());
        assertEquals("1", late.getText());
        q.close();
        // Closing q is relayed down the chain to the late target as well, and the first cell is
        // emptied.
        assertTrue(late.log.toString().endsWith("close;"));
        assertEquals("", cell.getText());
        assertSame(trim, map.getDataSource());
    }
}
