/*
 * Parses filter expressions with Expression.parseExpression, evaluates them against three-column
 * DataRows and checks the text that toString renders. Columns are named by #n position, or by name
 * when a DataSource is passed; the helper columns builds such a source as a dynamic proxy that
 * answers only three calls. The second test checks which inputs fail to parse, giving null, and
 * how evaluation handles values that cannot be compared or columns beyond the row.
 */
package zalroto.powerj.db;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.sql.Types;

import org.junit.jupiter.api.Test;

class ExpressionTest {

    /**
     * Builds a row of name, age and code; a null code becomes a VARCHAR NULL value rather than a
     * Java null.
     */
    private static DataRow row(String name, int age, String code) {
        DataRow row = new DataRow(3);
        row.columnValues[0] = new ConstantSimpleValue(name);
        row.columnValues[1] = new ConstantSimpleValue(age);
        row.columnValues[2] = code == null ? ConstantSimpleValue.getNullValue(Types.VARCHAR) : new ConstantSimpleValue(code);
        return row;
    }

    /** A data source that knows only its columns NAME (VARCHAR) and AGE (INTEGER). */
    private static DataSource columns() {
        String[] names = { "NAME", "AGE" };
        int[] types = { Types.VARCHAR, Types.INTEGER };
        // Any DataSource method other than these three throws, so an unexpected call fails the
        // test.
        return (DataSource) Proxy.newProxyInstance(DataSource.class.getClassLoader(), new Class<?>[] { DataSource.class },
            (proxy, method, args) -> {
                switch (method.getName()) {
                case "findColumn":
                    // The name is upper-cased first, which is how "name" in an expression finds
                    // NAME; an unknown name gives indexOf -1, so findColumn returns 0.
                    return java.util.Arrays.asList(names).indexOf(((String) args[0]).toUpperCase()) + 1;
                case "getColumn":
                    int i = (Integer) args[0];
                    // Positions are 1-based; anything outside 1..2 yields no column.
                    if (i < 1 || i > names.length)
                        return null;
                    DataColumn column = new DataColumn();
                    column.setColumnName(names[i - 1]);
                    column.setColumnType(types[i - 1]);
                    return column;
                case "createDataValue":
                    return new SimpleValue();
                default:
                    throw new UnsupportedOperationException(method.getName());
                }
            });
    }

    @Test
    void filterExpressionsParseEvaluateAndRender() throws Exception {
        DataRow smith = row("Smith ", 42, "a%b");
        DataRow jones = row("jones", 30, "axb");

        Expression e = Expression.parseExpression("#2 >= 40 AND #1 =[string,nocase,trim] 'smith'", null);
        assertTrue(e.evaluate(smith));
        assertFalse(e.evaluate(jones));
        String text = e.toString();
        // Rendering wraps every comparison and AND in parentheses, writes AND as &&, and puts each
        // constant in double quotes, even the number 40.
        assertEquals("( ( #2 >= \"40\" ) && ( #1 =[string,nocase,trim] \"smith\" ) )", text);
        // Reparsing the rendered text must render the same text again.
        assertEquals(text, Expression.parseExpression(text, null).toString());

        // options after a not-equal sign, and an empty quoted text
        Expression ne = Expression.parseExpression("#1 <>[string,nocase,trim] 'SMITH'", null);
        assertFalse(ne.evaluate(smith));
        assertEquals("( #1 <>[string,nocase,trim] \"SMITH\" )", ne.toString());
        assertTrue(Expression.parseExpression("#1 = ''", null).evaluate(row("", 0, null)));
        // An empty quoted constant works on either side of the comparison.
        assertTrue(Expression.parseExpression("'' = #1", null).evaluate(row("", 0, null)));

        // NOT, OR, LIKE with the backslash escape, MATCHES through StringMatcher
        Expression like = Expression.parseExpression("#1 MATCHES[nocase] 'J*S' || NOT (#3 LIKE 'a\\%b')", null);
        // In the Java literal, 'a\\%b' is the pattern a\%b, with % a literal percent. For smith,
        // "Smith " does not fit J*S and "a%b" matches a\%b, so both sides of || are false.
        assertFalse(like.evaluate(smith));
        // "jones" fits J*S once case is ignored.
        assertTrue(like.evaluate(jones));
        // "x" fails MATCHES, but "zz" fails LIKE, so the NOT side is true.
        assertTrue(like.evaluate(row("x", 0, "zz")));
        assertTrue(Expression.parseExpression("#1 NOTMATCHES 'J*S'", null).evaluate(jones));
        // '_' needs exactly one character between a and b, so "ab" does not match.
        assertTrue(Expression.parseExpression("#3 NOTLIKE 'a_b'", null).evaluate(row("", 0, "ab")));

        // names through a data source: a text column compares as text, ignoring case and spaces
        DataSource source = columns();
        // Through the source, names resolve regardless of case, and the comparison on the VARCHAR
        // column NAME gets the string, nocase and trim options by itself, as the rendering below
        // shows; that is why "Smith " matches 'SMITH'.
        Expression named = Expression.parseExpression("name = 'SMITH' and AGE > 9", source);
        assertTrue(named.evaluate(smith));
        assertEquals("( ( NAME =[string,nocase,trim] \"SMITH\" ) && ( AGE > \"9\" ) )", named.toString(source));

        // NULL, IS and ISNOT
        assertTrue(Expression.parseExpression("#3 IS null", null).evaluate(row("x", 1, null)));
        assertTrue(Expression.parseExpression("#3 ISNOT null", null).evaluate(smith));
        assertFalse(Expression.parseExpression("#3 ISNOT null", null).evaluate(row("x", 1, null)));
    }

    @Test
    void malformedExpressionsAndFailingComparisons() throws Exception {
        // Each input is malformed: empty, no right side, an unclosed parenthesis, an unknown
        // operator, a dangling AND, a column number that is no number, and NOT with no operand.
        for (String bad : new String[] { "", "#1 =", "(#1 = 5", "#1 ?? 5", "#1 = 5 AND", "#x = 5", "NOT" })
            assertNull(Expression.parseExpression(bad, null), bad);
        // a number against text that is no number: evaluate throws, evaluateNoThrow says false
        Expression e = Expression.parseExpression("#2 > abc", null);
        // The unquoted abc still parses as a constant; comparing the age 1 with it as numbers
        // throws.
        assertThrows(DataConversionException.class, () -> e.evaluate(row("x", 1, "y")));
        assertFalse(e.evaluateNoThrow(row("x", 1, "y")));
        // a column beyond the row reads as false
        assertFalse(Expression.parseExpression("#9 = 1", null).evaluate(row("x", 1, "y")));
        // The missing column compares equal to 0, so the false above comes from 0 = 1.
        assertTrue(Expression.parseExpression("#9 = 0", null).evaluate(row("x", 1, "y")));
    }
}
