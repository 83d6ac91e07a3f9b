/*
 * Checks that a ConstantSimpleValue holding text, a number, bytes or NULL can be read as other
 * Java types, compared across types, matched with LIKE patterns and converted to another SQL type.
 * The first test covers the ordinary paths. The second covers range limits, the
 * DataConversionException thrown when a value cannot be read as the asked type, and the NoThrow
 * variants that return a fallback instead.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Types;

import org.junit.jupiter.api.Test;

class ConstantSimpleValueTest {

    @Test
    void constantValuesReadCompareAndConvert() throws Exception {
        // The digits have blanks around them, yet getInt still yields 42, so reading text as a
        // number tolerates surrounding spaces.
        ConstantSimpleValue text = new ConstantSimpleValue(" 42 ");
        ConstantSimpleValue seven = new ConstantSimpleValue(7);
        byte[] data = { 1, 2, 3 };
        ConstantSimpleValue bin = new ConstantSimpleValue(data);
        // getNullValue is asserted below to return the same instance for the same type, so NULL
        // values of one type are shared.
        ConstantSimpleValue nul = ConstantSimpleValue.getNullValue(Types.INTEGER);

        // read as other types
        assertEquals(Types.VARCHAR, text.getType());
        assertEquals(42, text.getInt());
        assertEquals("7", seven.getString());
        assertEquals(7.0, seven.getDouble());
        assertEquals(2.5, new ConstantSimpleValue("2.5").getDouble());
        assertTrue(new ConstantSimpleValue("TRUE").getBoolean());
        assertFalse(new ConstantSimpleValue(0).getBoolean());
        assertSame(data, bin.getBytes());
        assertArrayEquals("ab".getBytes(), new ConstantSimpleValue("ab").getBytes());
        assertSame(nul, ConstantSimpleValue.getNullValue(Types.INTEGER));
        assertTrue(nul.isNull());
        assertNull(nul.getString());
        assertEquals(0, nul.getInt());
        // A NULL reads as null from getString and 0 from getInt, while its toString is the empty
        // string.
        assertEquals("", nul.toString());

        // compare: a number against text compares as numbers, NULL comes first
        assertTrue(seven.compareTo(new ConstantSimpleValue("10")) < 0);
        // Both directions of 7 against "10" order by number; compared as text, "10" would sort
        // before "7".
        assertTrue(new ConstantSimpleValue("10").compareTo(seven) > 0);
        assertTrue(nul.compareTo(seven) < 0);
        // An integer 7 equals a double 7.0, so equality goes by numeric value and not by the Java
        // type held.
        assertEquals(seven, new ConstantSimpleValue(7.0));
        // With both flags set, " Abc " and "abc" compare equal; clearing the first flag makes "
        // Abc " sort before "abc".
        assertEquals(0, new ConstantSimpleValue(" Abc ").compareToString(new ConstantSimpleValue("abc"), true, true));
        assertTrue(new ConstantSimpleValue(" Abc ").compareToString(new ConstantSimpleValue("abc"), false, true) < 0);
        // The Java literal is the pattern 1_0\%%: '_' matches the middle '0', the escaped '%' must
        // be a literal percent, and the final '%' matches the rest, " sure".
        assertTrue(new ConstantSimpleValue("100% sure").like("1_0\\%%", '\\', false, false));
        // The space stands where the escaped literal percent is required, so the pattern fails.
        assertFalse(new ConstantSimpleValue("100 % sure").like("1_0\\%%", '\\', false, false));
        // The two true flags let "  Hello " match "h%O" despite its blanks and mixed case.
        assertTrue(new ConstantSimpleValue("  Hello ").like("h%O", '\\', true, true));

        // convert
        ConstantDataValue d = text.convertTo(Types.DOUBLE, 0);
        assertEquals(Types.DOUBLE, d.getType());
        assertEquals(42.0, d.getDouble());
        assertEquals("7", seven.convertTo(Types.VARCHAR, 0).getString());
        // Converting to the type already held returns the very same object.
        assertSame(seven, seven.convertTo(Types.INTEGER, 0));
        // Converting binary to BINARY, by contrast, gives an array other than the one passed in.
        assertNotSame(data, bin.convertTo(Types.BINARY, 0).getBytes());
        // convertTo returns null for text that is no number, while the static convert throws for
        // the same input.
        assertNull(new ConstantSimpleValue("abc").convertTo(Types.INTEGER, 0));
        assertThrows(DataConversionException.class,
            () -> ConstantSimpleValue.convert(new ConstantSimpleValue("abc"), Types.INTEGER, 0));
    }

    @Test
    void conversionLimitsAndErrors() throws Exception {
        // out of range for the smaller integer types, not a number, not binary
        assertThrows(DataConversionException.class, () -> new ConstantSimpleValue(300).getByte());
        // 300 is beyond a byte's range of -128..127 but fits a short.
        assertEquals(300, new ConstantSimpleValue(300).getShort());
        // 1L << 40 is 1099511627776, beyond int range; the next line reads that number back from
        // text as a long.
        assertThrows(DataConversionException.class, () -> new ConstantSimpleValue(1L << 40).getInt());
        assertEquals(1L << 40, new ConstantSimpleValue("1099511627776").getLong());
        // A double is cut toward zero: 2.9 reads as 2 rather than being rounded to 3.
        assertEquals(2, new ConstantSimpleValue(2.9).getInt());
        assertThrows(DataConversionException.class, () -> new ConstantSimpleValue("x").getBoolean());
        assertThrows(DataConversionException.class, () -> new ConstantSimpleValue(5).getBytes());
        // getIntNoThrow gives 0 for text that is no number, and compareToNoThrow returns the
        // caller's fallback, -9 here, when the comparison fails.
        assertEquals(0, new ConstantSimpleValue("x").getIntNoThrow());
        assertEquals(-9, new ConstantSimpleValue(5).compareToNoThrow(new ConstantSimpleValue("x"), -9));
        // longs compare exactly, beyond what a double holds
        assertTrue(new ConstantSimpleValue(Long.MAX_VALUE).compareTo(new ConstantSimpleValue(Long.MAX_VALUE - 1)) > 0);
        // binary values compare bytewise, unsigned
        assertTrue(new ConstantSimpleValue(new byte[] { 1, (byte) 0x80 })
            .compareTo(new ConstantSimpleValue(new byte[] { 1, 2, 3 })) > 0);
    }
}
