package zalroto.powerj.db;

import zalroto.powerj.event.EventData;

public
class
	BatchUpdateEvent

	extends EventData
	{
			//
			// Public event identifiers
			//
		public static final int 	BATCHUPDATE_FIRST = 150;

		/**
		 * INITIALIZING shares the value of BATCHUPDATE_FIRST, so FIRST..LAST covers the ids 150 to
		 * 153. Any new id must stay inside that range or LAST must move with it.
		 */
		public static final int 	BATCHUPDATE_INITIALIZING = BATCHUPDATE_FIRST;
		public static final int 	BATCHUPDATE_STARTED = 151;
		public static final int 	BATCHUPDATE_FINISHED = 152;
		public static final int 	BATCHUPDATE_DEINITIALIZING = 153;

		public static final int 	BATCHUPDATE_LAST = BATCHUPDATE_DEINITIALIZING;

											// Transient values

		private transient boolean 	_proceed;
		/**
		 * The transient fields are not serialized. They are reset by reinitialize() each time the
		 * event is taken from the cache.
		 */
		private transient Query 		_queryObject;
		private transient TableInfo 	_tableInfo[];
		private transient boolean 	_batchUpdateHandled;

			//
			// Cached events
			//
		protected static BatchUpdateEvent _cachedEvent;


//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ CONSTRUCTION AND CONFIGURATION

public
BatchUpdateEvent(
	Object source)
	{
		super(source);
	}


//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ TRANSIENT PROPERTY METHODS

/**
 * Indicates whether the operation will proceed. Listeners can
 * prevent it by setting this property to false.
 *
 * @return whether the operation should proceed
 */
public boolean
isOKToProceed()
	{
		return _proceed;
	}

/**
 * Sets whether the operation should proceed.
 * Listeners can prevent it by setting this property to false.
 *
 * @param continueFlag whether the operation should proceed
 */
public void
setOKToProceed(
	boolean continueFlag)
	{
		_proceed = continueFlag;
	}


/**
 * Returns whether the batch update was handled by a listener.
 *
 * @return whether the update was handled by a listener
 */
public boolean
getBatchUpdateHandled()
	{
		return _batchUpdateHandled;
	}

/**
 * Sets whether the batch update was handled by a listener.
 *
 * @param state whether the update was handled by a listener
 */
public void
setBatchUpdateHandled(
	boolean state)
	{
		_batchUpdateHandled = state;
	}


///////////////////////////////////////////////////////////////////////
//
// Method:   getQueryObject
//
// Summary:  This method returns the Query object attached to this
//           event
//
///////////////////////////////////////////////////////////////////////
public Query
getQueryObject()
	{
		return _queryObject;
	}


///////////////////////////////////////////////////////////////////////
//
// Method:   setQueryObject
//
// Summary:  This method accepts a Query or subclass of a Query to be
//           attached to this event.
//
///////////////////////////////////////////////////////////////////////
public void
setQueryObject(
	Query queryObject)
	{
		_queryObject = queryObject;
		return;
	}


///////////////////////////////////////////////////////////////////////
//
// Method:   getTableInfo
//
// Summary:  This method returns the array of TableInfo structures
//           attached to this event.
//
///////////////////////////////////////////////////////////////////////
public TableInfo[]
getTableInfo()
	{
		return _tableInfo;
	}


///////////////////////////////////////////////////////////////////////
//
// Method:   setTableInfo
//
// Summary:  This method accepts an array of TableInfo structures to be
//           attached to this event.
//
///////////////////////////////////////////////////////////////////////
public void
setTableInfo(
	TableInfo		tableInfo[])
	{
		_tableInfo = tableInfo;
		return;
	}


//}}}
////////////////////////////////////////////////////////////////////////////////
//{{{ EVENT CACHING
////////////////////////////////////////////////////////////////////////////////

public void
reinitialize(
	Object 		newSource)
	{
		setSource(newSource);

		_proceed 		= true;
		_queryObject 	= null;
		_tableInfo 		= null;
		_batchUpdateHandled = false;
	}

/**
 * Hands out the single cached instance if there is one, else builds a new one. The cache slot is
 * cleared first so two callers never share an event. reinitialize() then sets proceed to true and
 * clears the query, the tables and the handled flag.
 */
public static synchronized BatchUpdateEvent
allocate(
	Object 		source)
	{
		BatchUpdateEvent obj;

		obj = _cachedEvent;
		_cachedEvent = null;

		if (obj == null)
			obj = new BatchUpdateEvent(source);

		obj.reinitialize(source);
		return obj;
	}

/**
 * Clears the event's source and state, then keeps it only if the cache slot is empty. A second
 * deallocated event is dropped. Null is ignored. The caller must not use the event after this
 * call.
 */
public static synchronized void
deallocate(
	BatchUpdateEvent event)
	{
		if (event != null)
			{
			event.reinitialize(null);

			if (_cachedEvent == null)
				_cachedEvent = event;
			}
	}


//}}}
}
