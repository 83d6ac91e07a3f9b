package zalroto.powerj.ui.grid;

import java.util.Vector;

/**
 * The grid's storage vector: setting an element past the end grows it with nulls.
 */
class GVector extends Vector
{
GVector()
{
	super();
}

GVector(int size)
{
	super(size);
}

void setElementAt(int index, Object value)
{
	// Grows with nulls first, so an index past the end never throws; a negative index still does.
	setMinSize(index + 1);
	setElementAt(value, index);
}

void setMinSize(int size)
{
	if (size() < size) setSize(size);
}

/**
 * Removes the trailing nulls.
 */
void strip()
{
	// An all-null vector ends empty.
	while ((size() > 0) && (lastElement() == null)) {
		removeElementAt(size() - 1);
	}
}

}
