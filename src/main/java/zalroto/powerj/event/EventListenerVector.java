package zalroto.powerj.event;

/**
 * A vector of listeners that is copied on write while it is being enumerated:
 * a dispatcher calls reference() before and unreference() after walking it, and
 * addListener/removeListener then return a changed copy instead of changing it.
 * The caller keeps the vector that they return.
 */
public class EventListenerVector extends java.util.Vector
{
	/**
	 * The number of walks in progress; while it is above zero, changes go to a copy.
	 */
	protected int _references;

	public synchronized void reference()
	{
		_references++;
	}

	public synchronized void unreference()
	{
		_references--;
	}

	public synchronized EventListenerVector addListener(EventListener listener)
	{
		// A null listener is ignored, and no copy is made.
		if(listener == null)
			return this;
		EventListenerVector result = writable();
		result.addElement(listener);
		return result;
	}

	public synchronized EventListenerVector removeListener(EventListener listener)
	{
		// Nothing is copied when there is nothing to remove.
		if(listener == null || !contains(listener))
			return this;
		EventListenerVector result = writable();
		result.removeElement(listener);
		return result;
	}

	protected EventListenerVector writable()
	{
		// At zero or below, the vector is changed in place.
		if(_references <= 0)
			return this;
		EventListenerVector copy = new EventListenerVector();
		// The copy starts with no references, so later changes to it happen in place.
		copy.addAll(this);
		return copy;
	}
}
