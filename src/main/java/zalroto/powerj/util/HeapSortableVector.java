package zalroto.powerj.util;

import java.util.Enumeration;
import java.util.Vector;

/**
* The HeapSortableVector extends the Java Vector class to add getArray and setArray methods
* (no other Vector functionality is affected); a heap sort and a quick sort algorithm; and
* a binarySearch algorithm.
*/
public class HeapSortableVector extends Vector implements Cloneable, CompareRoutine {
	/**
	 * Ranges of this many elements or fewer are left to the exchange sort at the end of quickSort.
	 */
	protected final static int _quickSortThreshold = 8;
	
	/**
	* The constructor with the default capacity and size increment.
	*/
	public HeapSortableVector() {
		super();
	}

	/**
	* The constructor specifying an initial capacity.
	*
	* @param inSize The initial capacity.
	*/
	public HeapSortableVector(int inSize) {
		super(inSize);
	}

	/**
	* The constructor specifying an initial capacity and the size increment.
	*
	* @param inSize The initial capacity.
	* @param inIncrement The amount to grow the array when expanding.
	*/
	public HeapSortableVector(int inSize, int inIncrement) {
		super(inSize, inIncrement);
	}

	/**
	* This constructor populates the HeapSortableVector from the passed-in array.
	* <p>
	* @param data The array of objects to copy.
	*/
	public HeapSortableVector(Object[] data) {
		super(data.length, 0);
		for (int i = 0;i < data.length;i++)
			elementData[i] = data[i];
		elementCount = data.length;
	}
	
	/**
	* This constructor populates the HeapSortableVector from the passed-in vector.
	* <p>
	* @param data The vector of objects to copy.
	*/
	public HeapSortableVector(Vector data) {
		super(data.size(), 0);
		
		Enumeration e = data.elements();
		int i;
		
		for (i = 0;e.hasMoreElements();i++)
			elementData[i] = e.nextElement();
		elementCount = i;
	}
	
	/**
	* Compares two objects by the string order of their toString results.
	*
	* @param a first argument.
	* @param b second argument.
	* @return a negative, zero or positive value as a is less than, equal to or greater than b.
	*/
	public int compare(Object a, Object b) {
		return a.toString().compareTo(b.toString());
	}

	/**
	 * An ExtendedCompareRoutine also receives the caller's ctx and ctxData; a plain CompareRoutine
	 * ignores them.
	 */
	protected final int doCompare(CompareRoutine compareRoutine, Object a, Object b, int ctx, Object ctxData) {
		if (compareRoutine instanceof ExtendedCompareRoutine) {
			ExtendedCompareRoutine extended = (ExtendedCompareRoutine)compareRoutine;
			
			return extended.compare(a, b, ctx, ctxData);
		}

		return compareRoutine.compare(a, b);
	}

	/**
	* This is a compared binary search for a data element contained with the HeapSortableVector.  The HeapSortableVector
	* must be in ascending sorted order before enacting this search to give valid results.
	* <p>
	* @param searchData the data requested.
	* @return int the index order of the data if found.  If the data was not found a value
	* of -1 is returned.
	*/
	public synchronized int binarySearch(Object searchData, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		int index = -1;

		if (compareRoutine == null)
			compareRoutine = this;

		if (compareRoutine != null) {
			// The lower bound is the first element not less than searchData; it is a match only
			// when it compares equal.
			index = getLowerBound(searchData, compareRoutine, ctx, ctxData);
			if (index != elementCount) {
				Object a = elementData[index];
				
				if (doCompare(compareRoutine, a, searchData, ctx, ctxData) != 0)
					index = -1;
			} else
				index = -1;
		}
		
		return index;
	}

	/**
	* This is a wrapper method to enact a quick sort on the HeapSortableVector.
	*/
	public synchronized void quicksort(CompareRoutine compareRoutine, int ctx, Object ctxData) {
		if (compareRoutine == null)
			compareRoutine = this;

		if (compareRoutine != null)
			quickSort(0, elementCount, compareRoutine, ctx, ctxData);
	}

	/**
	* This method enacts a heap sort on the HeapSortableVector.  The heap uses 1-based
	* positions into the data array.
	*/
	public synchronized void heapsort(CompareRoutine compareRoutine, int ctx, Object ctxData) {
		if (compareRoutine == null)
			compareRoutine = this;

		if (compareRoutine != null) {
			int counter;
			int i;
			Object replacement = null;

			// Runs at most once: with fewer than two elements it returns, otherwise counter keeps
			// elementCount.
			for (counter = elementCount;counter < 2;counter--)
				return;

			// Starts sifting from the last parent, position n/2, because the loop pre-decrements
			// i; for 10 elements the first sifted position is 5.
			i = (counter >> 1) + 1;
			for (;;) {
				if (i > 1)
					replacement = elementData[--i - 1];
				else {
					// Once the heap is built, each pass moves the root (the largest) to the end
					// and sifts the displaced last element down over a heap one smaller.
					replacement = elementData[counter - 1];
					elementData[counter - 1] = elementData[0];
					if (--counter == 1) {
						elementData[0] = replacement;
						return;
					}
				}

				int parent = i;
				int child = i << 1;

				for (;child <= counter;) {
					if (child < counter) {
						Object a = elementData[child - 1];
						Object b = elementData[child];
						
						// Picks the larger of the two children so the parent stays at least as
						// large as both.
						if (doCompare(compareRoutine, a, b, ctx, ctxData) < 0)
							child++;
					}

					Object a = elementData[child - 1];
					
					if (doCompare(compareRoutine, replacement, a, ctx, ctxData) < 0) {
						elementData[parent - 1] = elementData[child - 1];
						parent = child;
						child += child;
					} else
						child = counter + 1;
				}

				elementData[parent - 1] = replacement;
			}
		}
	}

	/**
	* Clones the HeapSortableVector.
	*
	* @return the cloned HeapSortableVector, or null if cloning failed.
	*/
	public synchronized Object clone() {
		try {
			// Vector.clone copies the element array, but the elements themselves are shared.
			return (HeapSortableVector)super.clone();
		} catch (Exception e) {
		}
		
		return null;
	}
	
	/**
	* This method compares HeapSortableVector as lists of objects.  The element count, element order must
	* be the same between the compared HeapSortableVector for them to check as being equal.
	*
	* @param obj The object to compare this HeapSortableVector against.
	* @return result of the comparison.
	*/
	public synchronized boolean equals(Object obj) {
		if (!(obj instanceof HeapSortableVector))
			return false;
		
		return equals((HeapSortableVector)obj);
	}

	/**
	* This method compares HeapSortableVector as lists of objects.  The element count, element order must
	* be the same between the compared HeapSortableVector for them to check as being equal.
	*
	* @param vector The HeapSortableVector to compare this HeapSortableVector Against.
	* @return result of the comparison.
	*/
	public synchronized boolean equals(HeapSortableVector vector) {
		int i;

		if (elementCount != vector.elementCount)
			return false;

		// Compares from the last element down; elements are compared with equals, and nulls match
		// only nulls.
		for (i = elementCount;i-- != 0;) {
			if (!equals(elementData[i], vector.elementAt(i)))
				return false;
		}
		
		return true;
	}
	
	/**
	* Shrinks the data array to the requested size.  The size is never made smaller than
	* the number of elements in the HeapSortableVector.
	*
	* @param size The size to make the internal data array.
	*/
	public synchronized void shrink(int size) {
		Object array[];

		// Never drops elements: a size below the count is raised to the count.
		if (size < elementCount)
			size = elementCount;

		if (elementData.length > size) {
			array = elementData;
			elementData = new Object[size];
			System.arraycopy(array, 0, elementData, 0, size);
		}
	}

	/**
	* This method is the opposite of setArray.  The data array returned is a copy sized to the
	* number of elements contained in the object.
	*
	* @return the data array containing the data elements of the HeapSortableVector, or null if empty.
	*/
	public synchronized Object[] getArray() {
		// An empty vector gives null, not an empty array.
		if (elementCount == 0)
			return null;

		Object result[] = new Object[elementCount];
		
		System.arraycopy(elementData, 0, result, 0, elementCount);
		
		return result;
	}

	/**
	* This method is the opposite of getArray.
	*
	* @param data The array containing the data which will be held in the HeapSortableVector.
	* Passing a null value will erase the contents of the HeapSortableVector.
	*/
	public synchronized void setArray(Object[] data) {
		removeAllElements();

		if (data == null)
			return;
		
		ensureCapacity(data.length);
		
		// The caller's array is copied, so later changes to it do not affect this vector.
		System.arraycopy(data, 0, elementData, 0, data.length);
		elementCount = data.length;
	}
	
	/**
	* Returns the number of elements.
	*
	* @return The number of elements in the object.
	*/
	public int getCount() {
		return size();
	}

	protected boolean equals(Object a, Object b) {
		if (a == null) {
			if (b != null)
				return false;

			return true;
		} else
			return a.equals(b);
	}
	
	protected int getLowerBound(Object searchData, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		int begin = 0;
		int length = elementCount;
		
		// Halves the search range each step; the result lies in 0..elementCount, and equals
		// elementCount when every element is smaller.
		while (length > 0) {
			int pivot = length / 2;
			int index = begin + pivot;
			Object a = elementData[index];

			// Return position of object bigger or equal to searchData
			if (doCompare(compareRoutine, a, searchData, ctx, ctxData) < 0) {
				begin = index + 1;
				length -= pivot + 1;
			} else
				length = pivot;
		}

		return begin;
	}

	protected int partition(int low, int high, Object median, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		for (;;) {
			Object a = elementData[low];
			
			// Stops without a bound check because the median is one of the range's elements, which
			// ends the scan.
			while (doCompare(compareRoutine, a, median, ctx, ctxData) < 0) {
				low++;

				a = elementData[low];
			}
			
			// high is exclusive on entry and one past the last swapped slot later, so it is
			// decremented before reading.
			high--;

			Object b = elementData[high];
			
			while (doCompare(compareRoutine, median, b, ctx, ctxData) < 0) {
				high--;

				b = elementData[high];
			}
			
			if (low >= high) break;
			
			Object temp = elementData[low];
			elementData[low++] = elementData[high];
			elementData[high] = temp;
		}
		
		return low;
	}

	protected Object getMedian(Object a, Object b, Object c, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		if (doCompare(compareRoutine, a, b, ctx, ctxData) < 0)
			if (doCompare(compareRoutine, b, c, ctx, ctxData) < 0)
				return b;
			else if (doCompare(compareRoutine, a, c, ctx, ctxData) < 0)
				return c;
			else
				return a;
		else if (doCompare(compareRoutine, a, c, ctx, ctxData) < 0)
			return a;
		else if (doCompare(compareRoutine, b, c, ctx, ctxData) < 0)
			return c;
		else
			return b;
	}

	protected void sortTwo(int index, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		int next = index + 1;
		Object a = elementData[index];
		Object b = elementData[next];

		if (doCompare(compareRoutine, a, b, ctx, ctxData) <= 0)
			return;

		Object temp = elementData[index];
		elementData[index] = elementData[next];
		elementData[next] = temp;
	}

	protected void quickSort(int low, int high, CompareRoutine compareRoutine, int ctx, Object ctxData) {
		int length;

		for (;;) {
			length = high - low;

			if (length <= _quickSortThreshold)
				break;

			Object median;
			int i;

			// Median of first, middle and last reduces worst-case splits on already sorted data.
			median = getMedian(elementData[low], elementData[low + length / 2], elementData[high - 1], compareRoutine, ctx, ctxData);

			i = partition(low, high, median, compareRoutine, ctx, ctxData);

			// Recurses into the smaller part and loops on the larger, keeping recursion depth
			// logarithmic.
			if (i - low < high - i) {
				quickSort(low, i, compareRoutine, ctx, ctxData);
				low = i;
			} else {
				quickSort(i, high, compareRoutine, ctx, ctxData);
				high = i;
			}
		}

		// Small ranges are finished with a simple exchange sort
		for (int i = length;--i > 0;) {
			for (int j = 0;j < i;j++)
				sortTwo(low + j, compareRoutine, ctx, ctxData);
		}
	}
}
