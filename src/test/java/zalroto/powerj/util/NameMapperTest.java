/*
 * Checks NameMapper's static registry of objects under string names: several objects may share one
 * name, lookups work by exact name, prefix or suffix, and removal works per object or for a whole
 * name. Every name starts with "nmTest." because the registry is shared static state that outlives
 * each test.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class NameMapperTest {
	@Test
	void registersAndFindsNamedObjects() {
		Object a = new Object(), b = new Object(), c = new Object();
		NameMapper.add("nmTest.orders", a);
		NameMapper.add("nmTest.orders", b);
		NameMapper.add("nmTest.items", c);

		// Objects under one name come back newest first.
		assertArrayEquals(new Object[] {b, a}, NameMapper.find("nmTest.orders"));
		Object[] slots = new Object[3];
		// The array form fills from slot 0, leaves the remaining slots null and returns the count
		// found.
		assertEquals(1, NameMapper.find("nmTest.items", slots));
		assertArrayEquals(new Object[] {c, null, null}, slots);
		assertEquals(3, NameMapper.findByPrefix("nmTest.").length);
		assertArrayEquals(new Object[] {c}, NameMapper.findBySuffix(".items"));

		NameMapper.remove("nmTest.orders", b);
		assertArrayEquals(new Object[] {a}, NameMapper.find("nmTest.orders"));
		// A null object removes every object under the name; afterwards find returns null, not an
		// empty array.
		NameMapper.remove("nmTest.orders", null);
		NameMapper.remove("nmTest.items", null);
		assertNull(NameMapper.find("nmTest.orders"));
		assertNull(NameMapper.findByPrefix("nmTest."));
	}

	@Test
	void vectorsAreStoredAsObjectsAndListedPerObject() {
		Vector v = new Vector();
		v.addElement("inner");
		// A Vector is registered as one object, not spread into its elements.
		NameMapper.add("nmTest.vector", v);
		assertSame(v, NameMapper.find("nmTest.vector")[0]);
		NameMapper.add("nmTest.vector", "second");

		Vector ids = new Vector(), objects = new Vector();
		NameMapper.list(ids, objects);
		assertEquals(ids.size(), objects.size());
		assertTrue(objects.contains(v) && objects.contains("second"));
		assertEquals(ids.get(objects.indexOf(v)), "nmTest.vector");
		// Removes the entry so it does not remain in the shared registry for other tests.
		NameMapper.remove("nmTest.vector", null);
	}
}
