/*
 * Checks StringMatcher's wildcard rules: * matches any run, even an empty one, ? exactly one
 * character, the whole string must match, and case may be ignored.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StringMatcherTest {
	static boolean matches(String s, String p, boolean caseSensitive) {
		return StringMatcher.match(0, s.length(), s.toCharArray(), 0, p.length(), p.toCharArray(), caseSensitive);
	}

	@Test
	void wildcardRules() {
		assertTrue(matches("Smithson", "Sm*son", true));
		assertTrue(matches("abcbcd", "*bcd", true));
		assertTrue(matches("", "*", true));
		assertTrue(matches("cat", "c?t", true));
		assertFalse(matches("ct", "c?t", true));
		assertFalse(matches("cats", "cat", true));
		assertFalse(matches("SMITH", "sm*", true));
		assertTrue(matches("SMITH", "sm*", false));
		char[] s = "xxabyy".toCharArray(), p = "-a?-".toCharArray();
		// The offsets select "ab" in the string and "a?" in the pattern, so only those ranges are
		// compared.
		assertTrue(StringMatcher.match(2, 4, s, 1, 3, p, true));
	}
}
