/*
 * Each test builds a fresh in-memory database with two ITEM rows, opens a Query over them keyed by
 * ID, and moves the current row between the Query and a JavaBean through DataSourceMapper. Columns
 * are matched to bean properties, and NOTE, having no property, keeps its stored value. A change
 * the mapper makes puts the Query into edit mode and update writes it. The helper row then reads
 * the stored row with plain JDBC to show what reached the database.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;
import static zalroto.powerj.db.java_sql.TransactionTest.run;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;
import zalroto.powerj.db.java_sql.TransactionTest;

/** A java_sql Query's current row copied into a JavaBean and back, saved on H2. */
class DataSourceMapperTest {

    /** One property per column but NOTE; ACTIVE has an isX getter. */
    public static class Item {
        private int id, qty;
        private String name;
        private BigDecimal price;
        private boolean active;
        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public int getQty() { return qty; }
        public void setQty(int qty) { this.qty = qty; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public BigDecimal getPrice() { return price; }
        public void setPrice(BigDecimal price) { this.price = price; }
        public boolean isActive() { return active; }
        public void setActive(boolean active) { this.active = active; }
    }

    /** An Item whose name cannot be read. */
    public static class Unnamed extends Item {
        /**
         * Throwing from the getter shows how the mapper reacts when a property cannot be read.
         */
        public String getName() { throw new IllegalStateException("no name"); }
    }

    /**
     * Counts databases so each test connects to its own name and starts from an empty schema.
     */
    static int databases;
    Transaction t;
    Query q;

    @BeforeEach
    void fill() {
        t = TransactionTest.connect("dsm" + (++databases));
        q = (Query) t.createQuery("q", false);
        run(q, "CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2), QTY INT, ACTIVE BOOLEAN, NOTE VARCHAR(20))");
        run(q, "INSERT INTO ITEM VALUES (1, 'apple', 1.50, 7, TRUE, 'n1')");
        run(q, "INSERT INTO ITEM VALUES (2, 'pear', NULL, NULL, FALSE, 'n2')");
        q.setSQL("SELECT ID, NAME, PRICE, QTY, ACTIVE, NOTE FROM ITEM ORDER BY ID");
        // With ID as the key, update can locate the row to write.
        q.setPrimaryKeyColumns("ID");
    }

    @AfterEach
    void close() {
        q.close();
        t.disconnect();
    }

    /**
     * Reads straight from the connection, bypassing the Query, so it shows stored values;
     * getString of a NULL gives null, which prints as "null".
     */
    String row(int id) throws Exception {
        try (Statement st = ((Connection) t.getConnectionObject()).createStatement();
             ResultSet rs = st.executeQuery("SELECT NAME, PRICE, QTY, ACTIVE, NOTE FROM ITEM WHERE ID = " + id)) {
            assertTrue(rs.next());
            return rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5);
        }
    }

    @Test
    void rowToBeanAndBack() throws Exception {
        DataSourceMapper mapper = new DataSourceMapper(Item.class, q);
        assertTrue(q.open());
        assertTrue(q.first());
        Item item = new Item();
        assertTrue(mapper.writeToObject(item));
        assertEquals(1, item.getId());
        assertEquals("apple", item.getName());
        assertEquals(new BigDecimal("1.50"), item.getPrice());
        assertEquals(7, item.getQty());
        assertTrue(item.isActive());

        assertTrue(q.next());
        assertTrue(mapper.writeToObject(item));
        assertEquals("pear", item.getName());
        assertNull(item.getPrice());
        assertEquals(0, item.getQty(), "a NULL integer is written as 0");
        assertFalse(item.isActive());

        item.setName("quince");
        item.setQty(3);
        item.setActive(true);
        // readFromObject copies every property into the row; the nonzero edit mode shows the row
        // is now being edited.
        assertTrue(mapper.readFromObject(item));
        assertNotEquals(0, q.getEditMode());
        assertTrue(q.update());
        // PRICE stays null as it was read, and NOTE, with no property, keeps n2.
        assertEquals("quince null 3 TRUE n2", row(2));

        assertFalse(mapper.writeToObject(new Item() {}), "only the mapped class itself");
    }

    @Test
    void onlyChangedPropertiesAreRead() throws Exception {
        assertTrue(q.open());
        // Here the mapper is made after open, the reverse order of the first test.
        DataSourceMapper mapper = new DataSourceMapper(Item.class, q);
        assertTrue(q.first());
        Item item = new Item();
        assertTrue(mapper.writeToObject(item));
        // Right after writeToObject the bean matches the row, so readChangesFromObject sets
        // nothing and starts no edit.
        assertTrue(mapper.readChangesFromObject(item));
        assertEquals(0, q.getEditMode(), "nothing changed: the row is not edited");

        item.setPrice(new BigDecimal("9.99"));
        assertTrue(mapper.readChangesFromObject(item));
        // Per the SELECT order column 3 is PRICE and column 2 is NAME; only the changed property
        // marks its column.
        assertTrue(q.getColumnChanged(3));
        assertFalse(q.getColumnChanged(2));
        assertTrue(q.update());
        assertEquals("apple 9.99 7 TRUE n1", row(1));

        Unnamed unnamed = new Unnamed();
        // Writing the bean succeeds because it only calls setters; reading back calls getName,
        // which throws.
        DataSourceMapper failing = new DataSourceMapper(Unnamed.class, q);
        assertTrue(failing.writeToObject(unnamed));
        assertFalse(failing.readFromObject(unnamed), "a getter failed");
        assertEquals("apple", q.getStringValue(2), "its column keeps its value");
    }
}
