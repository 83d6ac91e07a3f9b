package zalroto.powerj.db;

import java.io.Serializable;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

import zalroto.powerj.util.StringMatcher;

/**
 * Describes a filter expression and parses the expression from a string.
 *
 * <p>
 * Comparison operators are {@code >= GE <= LE > GT < LT = == EQ IS != <> NE ISNOT LIKE NOTLIKE MATCHES NOTMATCHES};
 * an operator may carry options in brackets, e.g. {@code =[string,nocase,trim]}. Options are
 * {@code string}, {@code case}, {@code nocase}, {@code ignorecase}, {@code trim}, {@code space},
 * {@code notrim}, {@code ignorespace} and {@code natural}. Expressions are combined with {@code AND &&}
 * and {@code OR ||} and negated with {@code NOT !}; {@code #n} refers to a column by its index.
 */

public final class Expression implements Serializable {
    /**
     * The operation is "less than".
     */
    public final static int LT = 1;
    /**
     * The operation is "less than, string comparison".
     */
    public final static int LT_STRING = 2;

    /**
     * The operation is "less than or equal".
     */
    public final static int LE = 3;
    /**
     * The operation is "less than or equal, string comparison".
     */
    public final static int LE_STRING = 4;

    /**
     * The operation is "equal".
     */
    public final static int EQ = 5;
    /**
     * The operation is "equal, string comparison".
     */
    public final static int EQ_STRING = 6;

    /**
     * The operation is "not equal".
     */
    public final static int NE = 7;
    /**
     * The operation is "not equal, string comparison".
     */
    public final static int NE_STRING = 8;

    /**
     * The operation is "greater or equal".
     */
    public final static int GE = 9;
    /**
     * The operation is "greater or equal, string comparison".
     */
    public final static int GE_STRING = 10;

    /**
     * The operation is "greater than".
     */
    public final static int GT = 11;
    /**
     * The operation is "greater than, string comparison".
     */
    public final static int GT_STRING = 12;

    /**
     * The operation is "like".
     */
    public final static int LIKE = 13;
    /**
     * The operation is "not like".
     */
    public final static int NOTLIKE = 14;
    /**
     * The operation is "not".
     */
    public final static int NOT = 15;
    /**
     * The operation is "and".
     */
    public final static int AND = 16;
    /**
     * The operation is "or".
     */
    public final static int OR = 17;
    /**
     * The operation is "pattern matching".
     */
    public final static int MATCHES = 18;
    /**
     * The operation is "pattern not matching".
     */
    public final static int NOTMATCHES = 19;

    /**
     * Keeps instances that were already serialized readable. The serial form holds the public
     * fields below.
     */
    final static long serialVersionUID = -4580374401638878781L;

    /** Operation of this expression.
     *  @serial
     */
    public int _type;
    /** Expression or value of the left side.
     *  @serial
     */
    public Object _leftNode;
    /** Expression or value of the right side.
     *  @serial
     */
    public Object _rightNode;
    /** Index of the left column (for cached data reference).
     *  @serial
     */
    public int _leftColumnIndex;
    /** Index of the right column (for cached data reference).
     *  @serial
     */
    public int _rightColumnIndex;
    /** Case insensitive flag.
     *  @serial
     */
    public boolean _ignoreCase;
    /** Whitespace trimming flag.
     *  @serial
     */
    public boolean _trimSpaces;

    /**
     * List of supported operations.
     */
    public static final String[] tokenList = { ">=","GE","<=","LE",">","GT","<","LT","=","==","EQ","ISNOT","IS","!=","<>","NE", "LIKE", "NOTLIKE", "MATCHES", "NOTMATCHES"};

    /**
     * List of supported operation IDs.
     */
    public static final int tokenIDs[] = {GE,GE,LE,LE,GT,GT,LT,LT,EQ,EQ,EQ,NE,EQ,NE,NE,NE, LIKE, NOTLIKE, MATCHES, NOTMATCHES };


    /**
     * Default constructor.
     */
    public Expression() {
        // Type 0 is not an operation, so an expression built this way evaluates to false until
        // _type is set.
        this(0, null, 0, null, 0, false, false);
    }

    /**
     * Constructor based on a left column index, a right node and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    columnIndex   the index of the left column in a DataSource that is dealing with this filter.
     * @param    node      an Expression or a value for the right side.
     */
    public Expression(int operator, int columnIndex, Object node) {
        this(operator, null, columnIndex, node, 0, false, false);
    }

    /**
     * Constructor based on two sides and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    leftNode      an Expression or a value for the left side.
     * @param    rightColumnIndex   the index of the right column in a DataSource that is dealing with this filter.
     */
    public Expression(int operator, Object leftNode, int rightColumnIndex) {
        this(operator, leftNode, 0, null, rightColumnIndex, false, false);
    }

    /**
     * Constructor based on two sides and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    leftColumnIndex   the index of the left column in a DataSource that is dealing with this filter.
     * @param    rightColumnIndex   the index of the right column in a DataSource that is dealing with this filter.
     */
    public Expression(int operator, int leftColumnIndex, int rightColumnIndex) {
        this(operator, null, leftColumnIndex, null, rightColumnIndex, false, false);
    }

    /**
     * Constructor based on two sides and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    leftNode      an Expression or a DataValue for the left side.
     * @param    rightNode      an Expression or a DataValue for the right side.
     */
    public Expression(int operator, Object leftNode, Object rightNode) {
        this(operator, leftNode, 0, rightNode, 0, false, false);
    }

    /**
     * Constructor based on two sides and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    leftNode      an Expression or a DataValue for the left side.
     * @param    leftColumnIndex     the index of the left column.
     * @param    rightNode      an Expression or a DataValue for the right side.
     * @param    rightColumnIndex     the index of the right column.
     */
    public Expression(int operator, Object leftNode, int leftColumnIndex, Object rightNode, int rightColumnIndex) {
        this(operator, leftNode, leftColumnIndex, rightNode, rightColumnIndex, false, false);
    }

    /**
     * Constructor based on two sides and operation.
     *
     * @param    operator  the operation had to be applied to the node.
     * @param    leftNode      an Expression or a DataValue for the left side.
     * @param    leftColumnIndex     the index of the left column.
     * @param    rightNode      an Expression or a DataValue for the right side.
     * @param    rightColumnIndex     the index of the right column.
     * @param    ignoreCase  if true, then compare operation ignores case.
     * @param    trimSpaces     if true, then trim spaces in compare operation.
     */
    public Expression(int operator, Object leftNode, int leftColumnIndex, Object rightNode, int rightColumnIndex, boolean ignoreCase, boolean trimSpaces) {
        // The flags are copied as given. The parser changes _type and the flags later, after it
        // has read the operator options.
        _type = operator;
        _leftNode = leftNode;
        _leftColumnIndex = leftColumnIndex;
        _rightNode = rightNode;
        _rightColumnIndex = rightColumnIndex;
        _ignoreCase = ignoreCase;
        _trimSpaces = trimSpaces;
    }

    /** Fetch the value of the column's index from a data structure.
     *
     * @param    source   the DataRow/DataSource where to extract column's value components.
     * @param    index    column's index into the datasource table.
     * @return the column's value if the column's index was valid, null otherwise.
     */
    private final ConstantDataValue evaluateColumnIndex(Object source, int index) {
        DataRow fillInValues;

        if (source instanceof DataRow) {
            fillInValues = (DataRow)source;

            // Column indexes are 1-based, and 0 means "no column". An index outside the row's
            // values gives null, and the caller turns that into the false value.
            if ((index >= 1) && (index <= fillInValues.columnValues.length)) {
                return fillInValues.columnValues[index - 1];
            }
        }
        else if (source instanceof DataSource) {
            // A DataSource is asked directly with the same 1-based index.
            return ((DataSource)source).getValue(index);
        }

        return null;
    }

    /** Evaluate an expression's side.
     *
     * @param    source   the DataRow/DataSource containing column's value.
     * @param    index    column's index if the expression's side is a reference to a data column;
     *                    must be equals to zero if the side is an expression.
     * @param    node     the expression's side (a DataValue or an Expression).
     * @return the static constant value that this side is holding.
     */
    private final ConstantDataValue evaluateSubtree(Object source, int index, Object node)
          throws DataConversionException {
        ConstantDataValue firstValue = null;

        // A positive index takes precedence over the node. An Expression node that evaluates to
        // false, or any other kind of node, gives the false value, not null.
        if (index > 0) {
            firstValue = evaluateColumnIndex(source, index);
        }
        else if (node != null) {
            if (node instanceof Expression) {
                if (((Expression)node).evaluate(source)) {
                    firstValue = ConstantSimpleValue.getTrueValue();
                }
            }
            else if (node instanceof ConstantDataValue) {
                firstValue = (ConstantDataValue)node;
            }
        }

        if (firstValue != null) {
            return firstValue;
        }

        return ConstantSimpleValue.getFalseValue();
    }

    /** Evaluate an expression, but any exception thrown while evaluating is caught.
     *
     * @param    object   the DataRow/DataSource containing column's value.
     * @return true for expression's true result, false for expression's false result or an exception.
     * @see #evaluate
     */
     public final boolean evaluateNoThrow(Object object) {
         // Any exception, including a DataConversionException from a comparison, counts as false,
         // so a failing row simply does not match.
         try {
             return evaluate(object);
         }
	     catch (Exception exception) {
         }
         return false;
     }

    /** Evaluate an expression.
     *
     * @param    object   the DataRow/DataSource containing column's value.
     * @return true for expression's true result, false for expression's false result.
     */
    public final boolean evaluate(Object object) throws DataConversionException {
        ConstantDataValue masterValue;
        ConstantDataValue slaveValue = null;
        boolean returnValue = false;
        int expIndex = _leftColumnIndex;
        Object expSubtree = _leftNode;

        // The left side is resolved in this order: column index, then a nested expression turned
        // into the true or false constant, then a constant value. Anything else is replaced by the
        // false value, so masterValue is never null below.
        if (expIndex > 0) {
            masterValue = evaluateColumnIndex(object, expIndex);
        }
        else if (expSubtree != null) {
            if (expSubtree instanceof Expression) {
                if (((Expression)expSubtree).evaluate(object)) {
                    masterValue = ConstantSimpleValue.getTrueValue();
                }
                else {
                    masterValue = ConstantSimpleValue.getFalseValue();
                }
            }
            else if (expSubtree instanceof ConstantDataValue) {
                masterValue = (ConstantDataValue)expSubtree;
            }
            else {
                masterValue = null;
            }
        }
        else {
            masterValue = null;
        }

        if (masterValue == null) {
            masterValue = ConstantSimpleValue.getFalseValue();
        }

        // The right side is read up front only for the comparison, LIKE and MATCHES operations (LT
        // through NOTLIKE and MATCHES through NOTMATCHES). NOT uses the left side alone, and AND
        // and OR read the right side later only when they need it.
        if (((_type >= LT) && (_type <= NOTLIKE)) || ((_type >= MATCHES) && (_type <= NOTMATCHES))) {
            expIndex = _rightColumnIndex;
            expSubtree = _rightNode;

            if (expIndex > 0) {
                slaveValue = evaluateColumnIndex(object, expIndex);
            }
            else if (expSubtree != null) {
                if (expSubtree instanceof Expression) {
                    if (((Expression)expSubtree).evaluate(object)) {
                        slaveValue = ConstantSimpleValue.getTrueValue();
                    }
                    else {
                        slaveValue = ConstantSimpleValue.getFalseValue();
                    }
                }
                else if (expSubtree instanceof ConstantDataValue) {
                    slaveValue = (ConstantDataValue)expSubtree;
                }
                else {
                    slaveValue = null;
                }
            }
            else {
                slaveValue = null;
            }

            // A missing right side compares as the false value, not as null.
            if (slaveValue == null) {
                slaveValue = ConstantSimpleValue.getFalseValue();
            }
        }

        switch (_type) {
        case LT:
            returnValue = masterValue.compareTo(slaveValue) < 0;
            break;

        case LT_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) < 0;
            break;

        case LE:
            returnValue = masterValue.compareTo(slaveValue) <= 0;
            break;

        case LE_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) <= 0;
            break;

        case EQ:
            returnValue = masterValue.compareTo(slaveValue) == 0;
            break;

        case EQ_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) == 0;
            break;

        case NE:
            returnValue = masterValue.compareTo(slaveValue) != 0;
            break;

        case NE_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) != 0;
            break;

        case GE:
            returnValue = masterValue.compareTo(slaveValue) >= 0;
            break;

        case GE_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) >= 0;
            break;

        case GT:
            returnValue = masterValue.compareTo(slaveValue) > 0;
            break;

        case GT_STRING:
            returnValue = masterValue.compareToString(slaveValue, _ignoreCase, _trimSpaces) > 0;
            break;

        case LIKE:
            // The LIKE pattern is taken from the right side's text, with backslash as the escape
            // character.
            returnValue = masterValue.like(slaveValue.toString(), '\\', _ignoreCase, _trimSpaces);
            break;

        case NOTLIKE:
            returnValue = !masterValue.like(slaveValue.toString(), '\\', _ignoreCase, _trimSpaces);
            break;

        // NOT negates the boolean value of the left side. The right side is never looked at.
        case NOT:
            returnValue = !masterValue.getBoolean();
            break;

        case AND:
            // Short-circuit: the right side is evaluated only when the left side is true, so a
            // false left side returns without reading it.
            returnValue = masterValue.getBoolean();

            if (returnValue) {
                expIndex = _rightColumnIndex;
                expSubtree = _rightNode;

                ConstantDataValue vv;
                if (expIndex > 0) {
                    vv = evaluateColumnIndex(object, expIndex);
                }
                else if (expSubtree != null) {
                    if (expSubtree instanceof Expression) {
                        if (((Expression)expSubtree).evaluate(object)) {
                            vv = ConstantSimpleValue.getTrueValue();
                        }
                        else {
                            vv = ConstantSimpleValue.getFalseValue();
                        }
                    }
                    else if (expSubtree instanceof ConstantDataValue) {
                        vv = (ConstantDataValue)expSubtree;
                    }
                    else {
                        vv = null;
                    }
                }
                else {
                    vv = null;
                }

                if (vv == null) {
                    vv = ConstantSimpleValue.getFalseValue();
                }

                if (vv != null) {
                    returnValue = vv.getBoolean();
                }
            }
            break;

        case OR:
            // Short-circuit: the right side is evaluated only when the left side is false.
            returnValue = masterValue.getBoolean();
            if (!returnValue) {
                expIndex = _rightColumnIndex;
                expSubtree = _rightNode;

                ConstantDataValue vv;
                if (expIndex > 0) {
                    vv = evaluateColumnIndex(object, expIndex);
                }
                else if (expSubtree != null) {
                    if (expSubtree instanceof Expression) {
                        if (((Expression)expSubtree).evaluate(object)) {
                            vv = ConstantSimpleValue.getTrueValue();
                        }
                        else {
                            vv = ConstantSimpleValue.getFalseValue();
                        }
                    }
                    else if (expSubtree instanceof ConstantDataValue) {
                        vv = (ConstantDataValue)expSubtree;
                    }
                    else {
                        vv = null;
                    }
                }
                else {
                    vv = null;
                }

                if (vv == null) {
                    vv = ConstantSimpleValue.getFalseValue();
                }

                if (vv != null) {
                    returnValue = vv.getBoolean();
                }
            }
            break;

        case MATCHES:
            {
                String masterString = masterValue.toString();
                String slaveString = slaveValue.toString();

                // Trimming applies to the value and to the pattern, so "  abc " matches "abc" only
                // when _trimSpaces is set.
                if (_trimSpaces) {
                    masterString = masterString.trim();
                    slaveString = slaveString.trim();
                }

                boolean sensitive = !_ignoreCase;

                char[] str = masterString != null ? masterString.toCharArray() : null;
                char[] pattern = slaveString != null ? slaveString.toCharArray() : null;

                if (str == null) {
                    str = new char[0];
                }

                if (pattern == null) {
                    pattern = new char[0];
                }

                // The whole text and the whole pattern are matched. Case sensitivity is the
                // inverse of _ignoreCase.
                returnValue = StringMatcher.match(0, str.length, str, 0, pattern.length, pattern, sensitive);
            }
            break;

        case NOTMATCHES:
            {
                String masterString = masterValue.toString();
                String slaveString = slaveValue.toString();

                if (_trimSpaces) {
                    masterString = masterString.trim();
                    slaveString = slaveString.trim();
                }

                boolean sensitive = !_ignoreCase;

                char[] str = masterString != null ? masterString.toCharArray() : null;
                char[] pattern = slaveString != null ? slaveString.toCharArray() : null;

                if (str == null) {
                    str = new char[0];
                }

                if (pattern == null) {
                    pattern = new char[0];
                }

                returnValue = !StringMatcher.match(0, str.length, str, 0, pattern.length, pattern, sensitive);
            }
            break;

        default:
            // Type 0, as set by the default constructor, and any unknown type always evaluate to
            // false.
            returnValue = false;
        }

        return returnValue;
    }

    /** Parse an expression into a list of tokens.
     *
     * @param    inString      Expression's string.
     * @return the Vector containing the token elements; if the expression's string was null or empty, the value null
     *         is returned.
     */
    public final static Vector parseFilterTokens(String inString) {
        // Null or all-whitespace input gives null, not an empty Vector.
        if (inString == null) {
            return null;
        }

        inString = inString.trim();

        if (inString.length() == 0) {
            return null;
        }

        char[] str = inString.toCharArray();

        int lastPos = str.length;
        int fromPos = 0;
        int currPos = 0;
        Vector vec = new Vector();

        while (currPos < lastPos) {
            switch (str[currPos]) {
            case ' ':
            case '\n':
            case '\t':
            case '\r':
                ++currPos;
                break;

            // '#' is a token of its own. The number after it is read as the next token and becomes
            // a 1-based column index.
            case '#':
                ++currPos;
                vec.addElement("#");
                break;

            // A quoted token keeps its quotes so the value parsers can tell it from a column name.
            // An unterminated quote runs to the end of the input.
            case '\'':
            case '\"':
                fromPos = currPos;

                char lastChar = str[currPos++];
                char closingString = lastChar;

                // stop at the closing quote unless it is escaped by a backslash
                while ((currPos < lastPos) && ((str[currPos] != closingString) || (lastChar == '\\'))) {
                    lastChar = str[currPos++];
                }

                if (currPos < lastPos) {
                    currPos++;
                }

                if (fromPos < str.length) {
                    vec.addElement(new String(str, fromPos, currPos - fromPos));
                }

                break;

            default:
                // Letters, digits, brackets, commas and dots form one word, so names such as
                // "t.col" and operators such as "EQ[nocase]" come out as single tokens.
                if (Character.isJavaLetterOrDigit(str[currPos]) || (str[currPos] == '[') || (str[currPos] == ']') || (str[currPos] == ',') || (str[currPos] == '.')) {  // for string with [string,nocase]
                    fromPos = currPos;
                    ++currPos;

                    while ((currPos < lastPos) && (Character.isJavaLetterOrDigit(str[currPos]) || (str[currPos] == '[') || (str[currPos] == ']') || (str[currPos] == ',') || (str[currPos] == '.'))) {
                        ++currPos;
                    }

                    if (fromPos < str.length) {
                        vec.addElement(new String(str, fromPos, currPos - fromPos));
                    }
                }
                else { // a non-alphanumeric character
                    fromPos = currPos;
                    String delim = null;

                    // At the last character nextChar is 0, which matches none of the two-character
                    // operators checked below.
                    char nextChar = (currPos < (str.length-1)) ? str[currPos+1] : 0;

                    if (str[currPos] == '(') {
                       ++currPos;

                    }
                    else if (str[currPos] == ')') {
                        ++currPos;
                    }
                    else if ((str[currPos] == '&') && (nextChar == '&')) {
                        currPos += 2;
                    }
                    else  if ((str[currPos] == '|') && (nextChar == '|')) {
                        currPos += 2;
                    }
                    else  if (str[currPos] == '!' || str[currPos] == '~') {
                        if (nextChar == '=') {
                            // '~' is treated like '!': "~=" gives "!=" and a lone '~' gives "!".
                            delim = new String("!=");
                            currPos++;
                        }
                        else {
                            delim = new String("!");
                        }
                        ++currPos;
                    }
                    else  if (str[currPos] == '>') {
                        if (nextChar == '=') {
                            ++currPos;
                        }
                        ++currPos;
                    }
                    else  if (str[currPos] == '<') {
                        if (nextChar == '=') {
                            ++currPos;
                        }
                        else {
                            if (nextChar == '>') {
                                // "<>" is turned into "!=", and any options that follow it are
                                // kept.
                                delim = new String("!=");
                                ++currPos;
                            }
                        }
                        ++currPos;
                    }
                    else  if (str[currPos] == '=') {
                        // For "==" the start moves past the first '=', so "==[nocase]" becomes the
                        // token "=[nocase]" and matches the "=" entry.
                        if (nextChar == '=') {
                            ++currPos;
                            fromPos++;
                        }
                        ++currPos;
                    }
                    else {
                        ++currPos;
                    }

                    // An operator symbol takes in the letters, brackets, commas and dots that
                    // follow it, so ">=[string,nocase]" stays a single token.
                    int optionsPos = currPos;
                    while ((currPos < lastPos) && (Character.isJavaLetterOrDigit(str[currPos]) || (str[currPos] == '[') || (str[currPos] == ']') || (str[currPos] == ',') || (str[currPos] == '.'))) {  // for string with [string,nocase]
                        ++currPos;
                    }

                    if (delim == null) {
                        delim = new String(str, fromPos, currPos - fromPos);

                    }
                    else if (delim.equals("!=")) {
                        delim = delim + new String(str, optionsPos, currPos - optionsPos);
                    }

                    vec.addElement(delim);
                }

                break;
            }
        }

        return vec;
    }

    /**
     * Returns null when the text yields no tokens or does not form a complete expression.
     */
    public final static Expression parseExpression(String inString, DataSource source) {
        Vector vec = parseFilterTokens(inString);

        if ((vec == null) || (vec.size() == 0)) {
            return null;
        }

        return parseExpression(vec, source);
    }

    /**
     * The value comes from the source's createDataValue when a source is given, and is a
     * SimpleValue otherwise.
     */
    private final static DataValue allocateString(String inString, DataSource source, boolean caseMarker) {
        DataValue leftValue;

        if (source != null) {
            leftValue = source.createDataValue();
        }
        else {
            leftValue = new SimpleValue();
        }

        if (caseMarker && (inString != null) && (inString.length() > 0)) {
        }

        leftValue.setString(inString);

        return leftValue;
    }


    /**
     * Consumes tokens from the front of inTokens. Sets _leftColumnIndex when the token is "#n" or
     * the name of a column in masterSource, and sets _leftNode when it is a quoted text, null, or
     * a literal word.
     */
    static final void parseLeftColumnExpression(Expression expression, Vector inTokens, DataSource masterSource) {
        if ((inTokens == null) || (inTokens.size() == 0)) {
            return;
        }

        String token = (String)inTokens.firstElement();
        inTokens.removeElementAt(0);

        if (token.equals("#")) {  // column index
            if (inTokens.size() == 0) {
                return;
            }

            String numberString = (String)inTokens.firstElement();
            inTokens.removeElementAt(0);

            try {
                // A number that cannot be parsed leaves the index at 0, and the caller rejects the
                // expression when no left node is set.
                expression._leftColumnIndex = Integer.parseInt(numberString);
            }
            catch (Exception e) {  // the filter is corrupt
                return;
            }
            return;
        }

        if (token.length() > 0) {
            char firstChar = token.charAt(0);

            if ((token.length() >= 2) && ((firstChar == '\'') || (firstChar == '\"'))) {
                String name = token.substring(1, token.length() - 1);

                expression._leftNode = allocateString(name, masterSource, ((firstChar == '\'') ? true : false));
            }
            else {
                try {
                    if ((masterSource != null) && !Character.isDigit(firstChar)) {
                        // A positive result from findColumn means the word names a column.
                        // Otherwise it falls through and is treated as a literal, so an unknown
                        // column name becomes a text constant; so does a number ("#n" names a
                        // column by position).
                        expression._leftColumnIndex = masterSource.findColumn(token); // column name
                        if (expression._leftColumnIndex > 0) {
                            return;
                        }
                    }
                }
                catch (Exception e) {
                }

                expression._leftColumnIndex = 0;

                // The word null, in any case, becomes the null constant instead of the text
                // "null".
                if (token.equalsIgnoreCase("null")) {
                    expression._leftNode = ConstantSimpleValue.getNullValue();
                }
                else {
                    expression._leftNode = allocateString(token, masterSource, true);
                }
            }
        }
    }

    /**
     * Mirrors parseLeftColumnExpression for the right side.
     */
    private final static void parseRightColumnExpression(Expression expression, Vector inTokens, DataSource masterSource) {
        if ((inTokens == null) || (inTokens.size() == 0)) {
            return;
        }

        String token = (String)inTokens.firstElement();
        inTokens.removeElementAt(0);

        if (token.equals("#")) {  // column index
            if (inTokens.size() == 0) {
                return;
            }

            String numberString = (String)inTokens.firstElement();
            inTokens.removeElementAt(0);

            try {
                expression._rightColumnIndex = Integer.parseInt(numberString);
            }
            catch (Exception e) {  // the filter is corrupt
                return;
            }
            return;
        }

        if (token.length() > 0) {
            char firstChar = token.charAt(0);

            if ((token.length() >= 2) && ((firstChar == '\'') || (firstChar == '\"'))) {
                String name = token.substring(1, token.length() - 1);

                expression._rightNode = allocateString(name, masterSource, ((firstChar == '\'') ? true : false));
            }
            else {
                try {
                    if ((masterSource != null) && !Character.isDigit(firstChar)) {
                        expression._rightColumnIndex = masterSource.findColumn(token); // column name
                        if (expression._rightColumnIndex > 0) {
                            return;
                        }
                    }
                }
                catch (Exception e) {
                }

                expression._rightColumnIndex = 0;

                if (token.equalsIgnoreCase("null")) {
                    expression._rightNode = ConstantSimpleValue.getNullValue();
                }
                else {
                    expression._rightNode = allocateString(token, masterSource, true);
                }
            }
        }
    }

    /**
     * Only CHAR, VARCHAR and LONGVARCHAR count as character types.
     */
    private final static boolean isCharType(int type) {
        if (type == Types.CHAR) {
            return true;
        }

        if (type == Types.LONGVARCHAR) {
            return true;
        }

        if (type == Types.VARCHAR) {
            return true;
        }

        return false;
    }

    /**
     * For the comparison to be a string comparison, a column must be compared with a non-column
     * value of char type, or both sides must be char-type constants. Two columns never give a
     * string comparison here.
     */
    private final static boolean isString(int leftType, int leftColumnIndex, int rightType, int rightColumnIndex) {
        boolean leftTypeIsString = isCharType(leftType);
        boolean rightTypeIsString = isCharType(rightType);

        // A column compared with a non-column value decides by the column's own type; two non-column
        // values must both be strings.

        if ((leftColumnIndex > 0) && leftTypeIsString && (rightColumnIndex == 0)) {
            return true;
        }

        if ((rightColumnIndex > 0) && rightTypeIsString && (leftColumnIndex == 0)) {
            return true;
        }

        if (leftTypeIsString && rightTypeIsString && (leftColumnIndex == 0) && (rightColumnIndex == 0)) {
            return true;
        }

        return false;
    }

    /**
     * Recursive descent that consumes tokens from the front of the shared Vector. Nested calls
     * leave the tokens they did not use for the caller, so ")" and AND/OR are checked after they
     * return.
     */
    public final static Expression parseExpression(Vector inTokens, DataSource masterSource) {
        if ((inTokens == null) || (inTokens.size() == 0)) {
            return null;
        }

        String token = (String)inTokens.firstElement();
        inTokens.removeElementAt(0);

        Expression expression = null;
        Object parsedExpressionTree = null;
        String nextToken = null;

        if (inTokens.size() > 0) {
            nextToken = (String)inTokens.elementAt(0);
        }

        // For a parenthesised group, the matching ")" must be the next token once the inner parse
        // has returned, or the result is null.
        if (token.equals("(")) {
            expression = parseExpression(inTokens, masterSource);

            if (inTokens.size() == 0) {
                return null;
            }

            String nextValue = (String)inTokens.firstElement();
            inTokens.removeElementAt(0);

            if (!nextValue.equals(")")) {
                return null;
            }
        }
        else if (token.equals("!") || token.equalsIgnoreCase("NOT")) {
            if (nextToken == null) {
                return null;
            }

            expression = new Expression();
            expression._type = NOT;

            // "NOT (" parses a whole sub-expression. Otherwise NOT takes a single column or value.
            if (nextToken.equals("(")) {
                expression._leftNode = parseExpression(inTokens, masterSource);
            }
            else {
                parseLeftColumnExpression(expression, inTokens, masterSource);
            }
        }
        else {
            if (nextToken == null) {
                return null;
            }

            expression = new Expression();

            if (nextToken.equals("(")) {
                expression._leftNode = parseExpression(inTokens, masterSource);
            }
            else { // e.g. a form like "a == ..."
                // The token taken earlier is put back so parseLeftColumnExpression can read the
                // left operand, for example "a" in "a == 5".
                inTokens.insertElementAt(token, 0);
                parseLeftColumnExpression(expression, inTokens, masterSource);
            }

            if ((expression._leftNode == null) && (expression._leftColumnIndex == 0)) {
                return null;
            }

            if (inTokens.size() == 0) {
                return null;
            }

            String openingOperator = (String)inTokens.firstElement();
            inTokens.removeElementAt(0);

            if (inTokens.size() == 0) {
                return null;
            }

            String sqlToken = openingOperator.toUpperCase();
            String parentheseToken = (String)inTokens.elementAt(0);

            if (parentheseToken.equals("(")) {
                expression._rightNode = parseExpression(inTokens, masterSource);
            }
            else {
                parseRightColumnExpression(expression, inTokens, masterSource);
            }

            String optionString = "";
            int rightColumnType = 0;
            int leftColumnType = 0;

            boolean isStringComparison = false;
            boolean isCaseSensitive = false;

            // When either column is case sensitive, the comparison defaults to "case". Otherwise
            // string comparisons default to "nocase".
            if ((masterSource != null) && (expression._leftColumnIndex > 0)) {
                DataColumn leftColumn = masterSource.getColumn(expression._leftColumnIndex);

                if (leftColumn != null) {
                    leftColumnType = leftColumn.getColumnType();

                    if (leftColumn.isCaseSensitive()) {
                        isCaseSensitive = true;
                    }
                }
            }
            else if (expression._leftNode != null) {
                // For a constant side, its own SQL type is used to decide whether the comparison
                // is a string comparison.
                if (expression._leftNode instanceof ConstantDataValue) {
                    leftColumnType = ((ConstantDataValue)expression._leftNode).getType();
                }
            }

            if ((masterSource != null) && (expression._rightColumnIndex > 0)) {
                DataColumn rightColumn = masterSource.getColumn(expression._rightColumnIndex);

                if (rightColumn != null) {
                    rightColumnType = rightColumn.getColumnType();

                    if (rightColumn.isCaseSensitive()) {
                        isCaseSensitive = true;
                    }
                }
            }
            else if (expression._rightNode != null) {
                if (expression._rightNode instanceof ConstantDataValue) {
                    rightColumnType = ((ConstantDataValue)expression._rightNode).getType();
                }
            }

            isStringComparison = isString(leftColumnType, expression._leftColumnIndex, rightColumnType, expression._rightColumnIndex);

            if (isStringComparison) {
                // These automatic options go before any options typed on the operator, so a typed
                // "case" or "notrim" overrides the ones derived from the column type.
                optionString = optionString + "string,";

                if ((leftColumnType != Types.CHAR) && (rightColumnType != Types.CHAR)) {
                    // "trimspaces" matches the "trim" option below and turns trimming on. It is
                    // left out when either side is of type CHAR.
                    optionString = optionString + "trimspaces,";
                }

                if (isCaseSensitive) {
                    optionString = optionString + "case,";
                }
                else {
                    optionString = optionString + "nocase,";
                }
            }

            // Operators are matched with startsWith, so a longer symbol must come before its
            // prefix in tokenList (">=" before ">", "<=" before "<"). Whatever follows the matched
            // text, such as "[nocase]", is parsed as options.
            for (int i = 0; i < tokenList.length; i++) {
                if (sqlToken.startsWith(tokenList[i])) {
                    expression._type = tokenIDs[i];

                    int sqlTokenLen = sqlToken.length();
                    int tokenListStringLen = tokenList[i].length();

                    if (sqlTokenLen > tokenListStringLen) {
                        optionString = optionString + sqlToken.substring(tokenListStringLen);
                    }

                    // Brackets and commas are all delimiters, so "=[string,nocase]" yields the
                    // option words "string" and "nocase". A missing bracket makes no difference.
                    StringTokenizer tok = new StringTokenizer(optionString, "[],", false);

                    while (tok.hasMoreTokens()) { // for relational operator
                        String subtoken = tok.nextToken().toLowerCase();

                        boolean changed = false;

                        if (subtoken.startsWith("nocase") || subtoken.startsWith("ignorecase")) {
                            expression._ignoreCase = true;
                            changed = true;
                        }
                        else if (subtoken.startsWith("case")) {
                            expression._ignoreCase = false;
                            changed = true;
                        }
                        else if (subtoken.startsWith("trim") || subtoken.startsWith("space")) {
                            expression._trimSpaces = true;
                            changed = true;
                        }
                        else if (subtoken.startsWith("notrim") || subtoken.startsWith("ignorespace")) {
                            expression._trimSpaces = false;
                            changed = true;
                        }
                        else if (subtoken.startsWith("string")) {
                            changed = true;
                        }
                        else if (subtoken.startsWith("natural")) {
                            if ((expression._type == LT_STRING) || (expression._type == LE_STRING) || (expression._type == GT_STRING) || (expression._type == GE_STRING) || (expression._type == EQ_STRING) || (expression._type == NE_STRING)) {
                                // This relies on every string variant being exactly one above its
                                // plain operation (LT=1 and LT_STRING=2, up to GT=11 and
                                // GT_STRING=12). "natural" steps back down, so "=[natural]" on a
                                // char column goes from EQ_STRING (6) to EQ (5). Renumbering the
                                // constants breaks this.
                                expression._type--; // back to the non-string comparison
                            }
                        }

                        if (changed) {
                            if ((expression._type == LT) || (expression._type == LE) || (expression._type == GT) || (expression._type == GE) || (expression._type == EQ) || (expression._type == NE)) {
                                // Only a plain operation is raised, so several options in a row
                                // such as "string,nocase,trim" move EQ (5) to EQ_STRING (6) once
                                // and never on to NE (7). An option given after "natural" raises
                                // the operation back to its string form.
                                expression._type++;
                            }
                        }
                    }

                    break;
                }
            }

            // A type of 0 means no entry in tokenList matched the operator token, so the whole
            // expression is rejected.
            if (expression._type == 0) {
                return null;
            }

        }

        if ((expression == null) || (inTokens.size() == 0)) {
            return expression;
        }

        String nextValue = (String)inTokens.firstElement();

        // AND and OR join the expression parsed so far to a recursive parse of everything that
        // follows. Chains therefore nest to the right with no precedence: "a && b || c" becomes
        // AND(a, OR(b, c)).
        if (nextValue.equals("&&") || nextValue.equalsIgnoreCase("AND")) {
            inTokens.removeElementAt(0);
            parsedExpressionTree = new Expression(AND, expression, 0);
        }
        else if (nextValue.equals("||") || nextValue.equalsIgnoreCase("OR")) {
            inTokens.removeElementAt(0);
            parsedExpressionTree = new Expression(OR, expression, 0);
        }
        else {
            return expression;
        }

        Object tempNode = parseExpression(inTokens, masterSource);
        ((Expression)parsedExpressionTree)._rightNode = tempNode;

        // A combined expression is returned only if both of its sides were parsed. If the
        // right-hand parse fails, the whole result is null.
        if ((((Expression)parsedExpressionTree)._leftNode == null) && (((Expression)parsedExpressionTree)._leftColumnIndex <= 0)) {
            return null;
        }

        if ((((Expression)parsedExpressionTree)._type != NOT) && (((Expression)parsedExpressionTree)._rightNode == null) && (((Expression)parsedExpressionTree)._rightColumnIndex <= 0)) {
            return null;
        }

        return (Expression)parsedExpressionTree;
    }

    public final String toString() {
        return toString(null);
    }

    /**
     * Writes each node in parentheses, using column names when masterSource can supply them and
     * "#n" otherwise. Char constants are written in double quotes so the text can be parsed again.
     */
    public final String toString(DataSource masterSource) {
        StringBuffer s = new StringBuffer();

        s.append('(').append(' ');

        if (_type == NOT) {
            s.append("NOT ");
        }

        if (_leftNode != null) {
            if (_leftNode instanceof ConstantDataValue) {
                ConstantDataValue constant = (ConstantDataValue)_leftNode;

                switch (constant.getType()) {
                case Types.CHAR:
                case Types.LONGVARCHAR:
                case Types.VARCHAR:
                    s.append('\"').append(constant.toString()).append('\"');
                    break;

                default:
                    s.append(constant.toString());
                    break;
                }
            }
            else if (_leftNode instanceof Expression) {
                s.append(((Expression)_leftNode).toString(masterSource));
            }
            else {
                s.append(_leftNode.toString());
            }
        }
        else {
            // A left side with no node is a column reference. An empty name, or no source, gives
            // "#n".
            boolean printedColName = false;

            if (masterSource != null) {
                DataColumn found = masterSource.getColumn(_leftColumnIndex);

                if (found != null) {
                    if (found.getColumnName().length() > 0) {
                        s.append(found.getColumnName());
                        printedColName = true;
                    }
                }
            }

            if (printedColName == false) {
                s.append('#').append(_leftColumnIndex);
            }
        }

        if (_type != NOT) {
            s.append(' ');

            switch (_type) {
            case LT:
            case LT_STRING:
                s.append('<');
                break;

            case LE:
            case LE_STRING:
                s.append("<=");
                break;

            case GT:
            case GT_STRING:
                s.append('>');
                break;

            case GE:
            case GE_STRING:
                s.append(">=");
                break;

            case EQ:
            case EQ_STRING:
                s.append('=');
                break;

            case NE:
            case NE_STRING:
                // Not-equal is written as "<>", which the parser reads as "!=".
                s.append("<>");
                break;

            case LIKE:
                s.append("LIKE");
                break;

            case NOTLIKE:
                s.append("NOTLIKE");
                break;

            case AND:
                s.append("&&");
                break;

            case OR:
                s.append("||");
                break;

            case MATCHES:
                s.append("MATCHES");
                break;

            case NOTMATCHES:
                s.append("NOTMATCHES");
                break;

            default:
                break;
            }

            // String operations always write all three options, such as "[string,nocase,trim]", so
            // the flags can be read back exactly.
            if ((_type == LT_STRING) || (_type == LE_STRING) || (_type == GT_STRING) || (_type == GE_STRING) || (_type == EQ_STRING) || (_type == NE_STRING) || (_type == LIKE) || (_type == NOTLIKE) || (_type == MATCHES) || (_type == NOTMATCHES)) {
                s.append('[');
                s.append("string");

                if (_ignoreCase) {
                    s.append(",nocase");
                }
                else {
                    s.append(",case");
                }

                if (_trimSpaces) {
                    s.append(",trim");
                }
                else {
                    s.append(",notrim");
                }

                s.append(']');
            }

            s.append(' ');

            if (_rightNode != null) {
                if (_rightNode instanceof ConstantDataValue) {
                    ConstantDataValue constant = (ConstantDataValue)_rightNode;

                    switch (constant.getType()) {
                    case Types.CHAR:
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:
                        s.append('\"').append(constant.toString()).append('\"');
                        break;

                    default:
                        s.append(constant.toString());
                        break;
                    }
                }
                else if (_rightNode instanceof Expression) {
                    s.append(((Expression)_rightNode).toString(masterSource));
                }
                else {
                    s.append(_rightNode.toString());
                }
            }
            else {
                boolean printedColName = false;

                if (masterSource != null) {
                    DataColumn found = masterSource.getColumn(_rightColumnIndex);

                    if (found != null) {
                        if (found.getColumnName().length() > 0) {
                            s.append(found.getColumnName());
                            printedColName = true;
                        }
                    }
                }

                if (printedColName == false) {
                    s.append('#').append(_rightColumnIndex);
                }
            }
        }

        s.append(' ').append(')');

        return s.toString();
    }
}
