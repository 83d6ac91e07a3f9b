/*
 * Checks that the text DataColumn.encode produces decodes into a fresh column that encodes back to
 * the same text, in both the full-name and short forms, and spot-checks the type and nullability
 * names.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class DataColumnTest {

    @Test
    void columnEncodesAndDecodesBack() {
        DataColumn column = new DataColumn(true, false, true, false, DataColumn.columnNoNulls, true, 11,
            "Order id", "ORDER_ID", "APP", 10, 0, "ORDERS", "SHOP", Types.INTEGER, "INTEGER", false, true, true);
        column.setPrimaryKey(true);

        // Each form must survive the round trip exactly: re-encoding the decoded column gives the
        // identical string.
        for (boolean fullNames : new boolean[] { true, false }) {
            String text = column.encode(fullNames);
            DataColumn decoded = new DataColumn();
            decoded.decode(text);
            assertEquals(text, decoded.encode(fullNames));
        }
        // The full form shows the type number with its name in parentheses; the short form uses
        // shorter keys, NU here.
        assertTrue(column.encode(true).contains("Type=4(INTEGER),PrimaryKey=true,"));
        assertTrue(column.encode(false).contains("NU=0(no),"));
        assertEquals("TIMESTAMP", DataColumn.typeName(Types.TIMESTAMP));
        // ARRAY has no name of its own and falls back to "OTHER".
        assertEquals("OTHER", DataColumn.typeName(Types.ARRAY));
        assertEquals("unknown", DataColumn.nullableName(DataColumn.columnNullableUnknown));
    }
}
