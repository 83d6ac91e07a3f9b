/*
 * Checks that ConstantSQLValue holds BigDecimal and date values that read, compare and test equal
 * against ConstantSimpleValues in both directions, and converts text and numbers to DECIMAL and
 * DATE through its static convert and convertTo.
 */
package zalroto.powerj.db.java_sql;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

import zalroto.powerj.db.ConstantSimpleValue;
import zalroto.powerj.db.DataConversionException;

/** The SQL values rest on BaseValue's storage: decimals and dates beside the simple values. */
class ConstantSQLValueTest {

    @Test
    void decimalsAndDatesMixWithSimpleValues() throws Exception {
        // The cast to Object selects the constructor taking any object; a BigDecimal is typed
        // NUMERIC.
        ConstantSQLValue dec = new ConstantSQLValue((Object) new BigDecimal("2.50"));
        assertEquals(Types.NUMERIC, dec.getType());
        // Read as an int, 2.50 drops its fraction, giving 2, while the string keeps the scale,
        // "2.50".
        assertEquals(2, dec.getInt());
        assertEquals(2.5, dec.getDouble());
        assertEquals("2.50", dec.getString());
        assertEquals(0, dec.compareTo(new ConstantSimpleValue(2.5)));
        assertEquals(0, new ConstantSimpleValue(2.5).compareTo(dec));
        assertTrue(new ConstantSimpleValue(3).compareTo(dec) > 0);
        assertTrue(new ConstantSimpleValue("2.4").compareTo(dec) < 0);
        assertEquals(new ConstantSQLValue(5), new ConstantSimpleValue(5));

        ConstantSQLValue day = new ConstantSQLValue(Date.valueOf("2020-01-02"));
        assertEquals(Types.DATE, day.getType());
        assertEquals("2020-01-02", day.toString());
        assertEquals(Timestamp.valueOf("2020-01-02 00:00:00"), day.getTimestamp());
        // A date compares as midnight of its day, so 2020-01-02 comes after noon of the day
        // before.
        assertTrue(day.compareTo(new ConstantSimpleValue("2020-01-01 12:00:00")) > 0);
        assertTrue(new ConstantSimpleValue("2020-01-03 00:00:00").compareTo(day) > 0);

        // Scale 2 does not cut 12.345: all three decimals stay.
        assertEquals(new BigDecimal("12.345"),
            ConstantSQLValue.convert(new ConstantSimpleValue("12.345"), Types.DECIMAL, 2).getBigDecimal());
        // A whole number gains the scale: 7 becomes 7.00.
        assertEquals(new BigDecimal("7.00"),
            ConstantSQLValue.convert(new ConstantSimpleValue(7), Types.DECIMAL, 2).getBigDecimal());
        assertEquals(Date.valueOf("2021-05-06"), new ConstantSQLValue("2021-05-06").convertTo(Types.DATE, 0).getDate());
        // A NULL of DATE type sorts before any date.
        assertTrue(ConstantSQLValue.getNullValue(Types.DATE).compareTo(day) < 0);
        // An integer cannot be read as a date.
        assertThrows(DataConversionException.class, () -> new ConstantSQLValue(4).getDate());
    }
}
