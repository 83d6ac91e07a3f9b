package zalroto.powerj.util;

/**
* Wildcard pattern matching: in the pattern, * stands for any run of characters
* (also none) and ? for any one character; every other character stands for itself.
*/
public class StringMatcher {
	/**
	* Matches the whole of str[strStart, strEnd) against the whole of pattern[patStart, patEnd).
	*/
	public static boolean match(int strStart, int strEnd, char[] str, int patStart, int patEnd, char[] pattern, boolean caseSensitive) {
		int s = strStart, p = patStart;
		// Where the last * was seen and how far the string had got then; -1 until a * appears.
		int starPat = -1, starStr = -1;

		while (s < strEnd) {
			if (p < patEnd && pattern[p] == '*') {
				// A * first matches nothing; each later mismatch widens it by one character.
				starPat = p++;
				starStr = s;
			} else if (p < patEnd && (pattern[p] == '?' || same(str[s], pattern[p], caseSensitive))) {
				s++;
				p++;
			} else if (starPat >= 0) {
				// Let the last * take one more character and try again after it.
				p = starPat + 1;
				s = ++starStr;
			} else
				return false;
		}
		// Trailing stars match the empty rest: "ab*" matches "ab".
		while (p < patEnd && pattern[p] == '*')
			p++;
		// "a*c" against "abbc": the * grows to "bb" before c matches, leaving p at the end.
		return p == patEnd;
	}

	private static boolean same(char a, char b, boolean caseSensitive) {
		return a == b || (!caseSensitive && Character.toLowerCase(a) == Character.toLowerCase(b));
	}
}
