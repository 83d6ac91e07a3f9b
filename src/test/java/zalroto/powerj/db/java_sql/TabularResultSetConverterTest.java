/*
 * Converts an open query's rows into the application server's tabular object and back into a
 * java.sql.ResultSet, and opens a Query directly on such an object. The second test shows that
 * other objects convert to null, and that a Query given one reports a DataSourceException to its
 * exception listeners instead of opening.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/** Rows of a Query to the application server's tabular form and back (jdbc11 stand-ins). */
class TabularResultSetConverterTest {

    @Test
    void roundTripAndQueryOnATable() throws Exception {
        Transaction t = TransactionTest.connect("tabular");
        Query q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
        // Row 2 has a NULL name to check that NULL survives both conversions.
        run(q, "INSERT INTO ITEM VALUES (1, 'apple', 1.50), (2, NULL, 2.50)");
        q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
        assertTrue(q.open());

        TabularResultSetConverter converter = new TabularResultSetConverter();
        // Converted while the query is open; the table stays readable after disconnect.
        Object table = converter.convertFromResultSet(q.getResultSetObject());
        assertEquals("TabularResults.ResultSet", table.getClass().getName());
        q.close();
        t.disconnect();

        ResultSet rs = (ResultSet) converter.convertToResultSet(table);
        assertEquals("PRICE", rs.getMetaData().getColumnName(3));
        assertTrue(rs.next());
        assertEquals(1, rs.getInt(1));
        assertEquals("apple", rs.getString("NAME"));
        assertEquals(new BigDecimal("1.50"), rs.getBigDecimal(3));
        assertTrue(rs.next());
        assertEquals(2, rs.getInt(1));
        assertNull(rs.getString(2));
        assertEquals(new BigDecimal("2.50"), rs.getBigDecimal(3));
        assertFalse(rs.next());

        Query onTable = (Query) t.createQuery("onTable", false);
        // Handing the query the table opens it on those rows without running any SQL.
        onTable.setResultSetObject(table);
        assertTrue(onTable.isOpened());
        assertEquals(2, onTable.getRowCount());
        assertTrue(onTable.first());
        assertEquals("apple", onTable.getStringValue(2));
        assertTrue(onTable.last());
        assertTrue(onTable.getValue("NAME").isNull());
        assertEquals(new BigDecimal("2.50"), onTable.getValue(3).getBigDecimal());
    }

    @Test
    void otherObjectsAreNotConverted() {
        TabularResultSetConverter converter = new TabularResultSetConverter();
        assertNull(converter.convertToResultSet("rows"));
        assertNull(converter.convertFromResultSet("rows"));
        assertNull(converter.convertFromResultSet(null));

        Query q = (Query) new Transaction().createQuery("q", false);
        Vector<Throwable> seen = new Vector<>();
        q.addExceptionListener(e -> seen.add(e.getException()));
        // The object is not a tabular result set, so the query stays closed and its one exception
        // listener receives a DataSourceException.
        q.setResultSetObject(new StringBuilder("rows"));
        assertFalse(q.isOpened());
        assertEquals(1, seen.size());
        assertInstanceOf(DataSourceException.class, seen.get(0));
    }
}
