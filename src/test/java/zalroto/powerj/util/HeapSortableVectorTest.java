/*
 * Exercises HeapSortableVector's heapsort, quicksort and binarySearch with a CompareRoutine on
 * Integer values, on vectors built from an array and from a Vector. Also checks that an
 * ExtendedCompareRoutine receives the context argument and that a null routine orders by string.
 */
package zalroto.powerj.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class HeapSortableVectorTest {
	static final CompareRoutine BY_VALUE = (a, b) -> ((Integer)a).compareTo((Integer)b);

	@Test
	void sortsAndSearchesVectorsBuiltFromArraysAndVectors() {
		HeapSortableVector v = new HeapSortableVector(new Object[] {5, 3, 9, 1, 7});
		assertEquals(5, v.size());
		v.heapsort(BY_VALUE, 0, null);
		assertArrayEquals(new Object[] {1, 3, 5, 7, 9}, v.getArray());
		assertEquals(3, v.binarySearch(7, BY_VALUE, 0, null));
		// An absent key gives -1.
		assertEquals(-1, v.binarySearch(4, BY_VALUE, 0, null));

		Vector source = new Vector();
		// Because 17 and 40 share no factor, (i*17)%40 for i from 0 to 39 is a permutation of
		// 0..39 (0, 17, 34, 11, ...), so after sorting each value sits at its own index.
		for (int i = 0; i < 40; i++)
			source.addElement((i * 17) % 40);
		HeapSortableVector w = new HeapSortableVector(source);
		assertEquals(40, w.size());
		w.quicksort(BY_VALUE, 0, null);
		for (int i = 0; i < 40; i++)
			assertEquals(i, w.elementAt(i));
		assertEquals(25, w.binarySearch(25, BY_VALUE, 0, null));
	}

	@Test
	void extendedRoutineGetsContextAndDefaultOrderIsByString() {
		ExtendedCompareRoutine descending = new ExtendedCompareRoutine() {
			public int compare(Object a, Object b) { return BY_VALUE.compare(a, b); }
			// With ctx -1 every comparison is negated, giving descending order; binarySearch must
			// be passed the same context to search that order.
			public int compare(Object a, Object b, int ctx, Object ctxData) { return ctx * BY_VALUE.compare(a, b); }
		};
		HeapSortableVector v = new HeapSortableVector(new Object[] {2, 10, 1});
		v.quicksort(descending, -1, null);
		assertArrayEquals(new Object[] {10, 2, 1}, v.getArray());
		assertEquals(1, v.binarySearch(2, descending, -1, null));

		v.heapsort(null, 0, null);
		// As strings, "1" < "10" < "2" character by character, so 10 lands before 2.
		assertArrayEquals(new Object[] {1, 10, 2}, v.getArray());
	}
}
