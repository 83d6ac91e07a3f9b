/*
 * A drop-down choice of strings tied to two data sources: a bound source whose current string
 * picks the selected entry, and a lookup source whose rows supply the entries. Entries come either
 * from addLookupItem calls, which also give _lookup a key, the display text and the position, or
 * from fillList, which appends each non-null row that _lookup returns. resetContents clears and
 * refills the entries and then reselects the entry that _lookup.findRow gives for the bound
 * string, and dataAvailable repeats that reselection. User selections set the helper's changed
 * flag through itemStateChanged, and dataRequest then writes back the selected entry's key, not
 * its display text. Registered fill listeners hear of each fill before it starts and after it
 * ends.
 */
package zalroto.powerj.ui;

import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import zalroto.powerj.db.DataFillEvent;
import zalroto.powerj.db.DataFillListener;
import zalroto.powerj.db.DataSource;
import zalroto.powerj.db.DataTarget;
import zalroto.powerj.db.DataTargetEvent;
import zalroto.powerj.db.DataTargetHelper;
import zalroto.powerj.event.EventListenerVector;

// DataSource(S), DataTarget(A) support for Choice (of String)

public class DBLookupChoice extends Choice
                             implements DataTarget, ItemListener
{
	static final long serialVersionUID = 9222878236365974142L;

	/**
	 * _dataHelper serves the bound source and columns, the string read by dataAvailable and
	 * written by dataRequest, and the changed flag; _lookup serves the lookup source, its columns
	 * and the recorded key/item/position entries.
	 */
	protected DataTargetHelper _dataHelper = new DataTargetHelper(this, 1);
	protected DBLookup _lookup = new DBLookup(this);
	/**
	 * Set only by the two lookup setters and never cleared, even when null is passed;
	 * resetContents fills from the lookup source only when both are true.
	 */
	protected boolean _haveDataLookupSource;
	protected boolean _haveDataLookupColumns;
	/**
	 * True once fillList has run, even if prepareLookup failed and nothing was added; transient,
	 * so a deserialized instance starts unfilled and fills again on its next reset.
	 */
	protected transient boolean _filled;

	// ------------------------------------------------------------------------
	// Public and protected members not in the DataTarget interface.

	public DBLookupChoice()
	{
		super();

		// Listening to its own item events lets each user selection mark the bound data as
		// changed, which dataRequest checks before writing back.
		addItemListener(this);
	}

	// addLookupItem
	//
	// If either parameter is null, this method does nothing. Adding the item
	// using two parameters allows the list box displayed to the user (supplied
	// by the item parameter) to be a different string than the one used to
	// perform the lookup (supplied by the key parameter).

	public void addLookupItem(String key, String item)
	{
		if(key == null || item == null)
		{
			return;
		}

		addItem(item);

		// The item goes into the widget first so getItemCount() - 1 is its position; e.g. with two
		// entries present the new one is recorded at index 2.
		_lookup.addLookupItem(key, item, getItemCount() - 1);
	}

	// addLookupItem
	//
	// Same as addLookupItem(item, item). If item is null, this method
	// does nothing.

	public void addLookupItem(String item)
	{
		if(item == null)
		{
			return;
		}

		addItem(item);

		// The display text is recorded as its own key.
		_lookup.addLookupItem(item, item, getItemCount() - 1);
	}

	public String getSelectedItemKey()
	{
		try
		{
			// The displayed text is mapped back to its key by _lookup; any exception from the
			// lookup yields null.
			return(_lookup.findKey(getSelectedItem()));
		}
		catch(Exception e)
		{
		}

		return(null);
	}

	public String getItemKey(int index)
	{
		try
		{
			// getItem throws for an index out of range; that and any lookup failure are caught, so
			// the caller gets null.
			return(_lookup.findKey(getItem(index)));
		}
		catch(Exception e)
		{
		}

		return(null);
	}

	public void resetContents()
	{
		// Equivalent to !_keepDataOnReset || !_filled: with keep-on-reset set and the entries
		// already filled, the call does nothing, not even reselecting; otherwise every entry in
		// the widget is removed, including ones added by addLookupItem.
		if(!_keepDataOnReset || _keepDataOnReset && !_filled)
		{
			removeAll();

			// Must be cleared here, or fillList would skip its work.
			_filled = false;

			if(_haveDataLookupSource && _haveDataLookupColumns)
			{
				fillList();
			}

			try
			{
				// Reselects from the bound string; an exception from the lookup or from select
				// with an index out of range is caught and the selection stays as it is.
				select(_lookup.findRow(_dataHelper.getString()));
			}
			catch(Exception e)
			{
			}
		}
	}

	private void fillList()
	{
		if(!_filled)
		{
			DataFillEvent dataFillEvent = null;

			// The event is built, and begin and end are sent, only when listeners exist at the
			// start; a listener added during the fill gets neither.
			if(_dataFillList != null && _dataFillList.size() > 0)
			{
				dataFillEvent = new DataFillEvent(this);

				handleDataFillBegin(dataFillEvent);
			}

			// Rows are added as display text only, with no key or position recorded; if
			// prepareLookup reports failure nothing is added, yet the list still counts as filled
			// below.
			if(_lookup.prepareLookup())
			{
				while(_lookup.hasMoreRows())
				{
					String item;

					item = _lookup.getNextRow();

					if(item != null)
					{
						addItem(item);
					}
				}
			}

			_filled = true;

			if(dataFillEvent != null)
			{
				// End is sent after _filled is set, so listeners already see the filled state.
				handleDataFillEnd(dataFillEvent);
			}
		}
	}

	// ------------------------------------------------------------------------
	// DataSource methods.

	public DataSource getDataSource()
	{
		return(_dataHelper.getDataSource());
	}

	public DataSource getDataLookupSource()
	{
		return(_lookup.getDataSource());
	}

	public void setDataSource(DataSource dataSource)
	{
		_dataHelper.setDataSource(dataSource);
	}

	public void setDataLookupSource(DataSource dataLookupSource)
	{
		_lookup.setDataSource(dataLookupSource);

		_haveDataLookupSource = true;
	}

	// ------------------------------------------------------------------------
	// DataTarget methods.

	public String getDataColumns()
	{
		return(_dataHelper.getDataColumns());
	}

	public String getDataLookupColumns()
	{
		return(_lookup.getDataColumns());
	}

	public void setDataColumns(String dataColumns)
	{
		_dataHelper.setDataColumns(dataColumns);
	}

	public void setDataLookupColumns(String dataLookupColumns)
	{
		_lookup.setDataColumns(dataLookupColumns);

		_haveDataLookupColumns = true;
	}

	public Object getTargetObject()
	{
		return(this);
	}

	protected transient EventListenerVector _dataFillList = null;

	protected boolean _keepDataOnReset;

	public void setKeepDataOnReset(boolean keep)
	{
		_keepDataOnReset = keep;
	}

	public boolean getKeepDataOnReset()
	{
		return(_keepDataOnReset);
	}

	public void setInitialListSize(int initialListSize)
	{
		_lookup.setInitialListSize(initialListSize);
	}

	public int getInitialListSize()
	{
		return(_lookup.getInitialListSize());
	}

	// convenience methods

	public void addLookupItems(String[] keys, String[] items)
	{
		int count;

		if(keys == null || items == null) return;

		// Pairs run up to the shorter array; e.g. 3 keys and 2 items add 2 entries, and pairs with
		// a null are skipped by addLookupItem.
		count = keys.length < items.length ? keys.length : items.length;

		for(int i = 0; i < count; i++)
		{
			addLookupItem(keys[i], items[i]);
		}
	}

	public void addLookupItems(Vector keys, Vector items)
	{
		int count;

		if(keys == null || items == null) return;

		count = keys.size() < items.size() ? keys.size() : items.size();

		for(int i = 0; i < count; i++)
		{
			// Elements are turned into strings with toString, so each must be non-null.
			addLookupItem(keys.elementAt(i).toString(),
						  items.elementAt(i).toString());
		}
	}

	public void addLookupItems(String[] items)
	{
		if(items == null) return;

		for(int i = 0; i < items.length; i++)
		{
			// Each string is its own key; null entries are skipped.
			addLookupItem(items[i], items[i]);
		}
	}

	public void addLookupItems(Vector items)
	{
		if(items == null) return;

		for(int i = 0; i < items.size(); i++)
		{
			addLookupItem(items.elementAt(i).toString(),
						  items.elementAt(i).toString());
		}
	}

	// ================================================================================
	// ItemListener methods.

	public void itemStateChanged(ItemEvent event)
	{
		// AWT sends item events for user selections, not for select calls made in code, so
		// reselection by resetContents or dataAvailable leaves the flag alone.
		_dataHelper.setDataChanged(true);
	}

	// ------------------------------------------------------------------------
	// DataTarget methods.


	public void dataOpen(DataTargetEvent event)
	{
		_dataHelper.defaultDataOpen(event);
	}

	public void dataAvailable(DataTargetEvent event)
	{
		switch(event.getSuggestedAction())
		{
			case 1:
				// select the row matching the bound value
				try
				{
					select(_lookup.findRow(_dataHelper.getString()));
				}
				catch(Exception e)
				{
				}
				break;

			case 4:
				// clear the selection; a Choice refuses -1 since JDK 1.2, so it keeps its item
				try
				{
					select(-1);
				}
				catch(Exception e)
				{
				}
				break;

			default:

				break;
		}
	}

	public void dataRequest(DataTargetEvent event)
	{
		// Nothing is written unless a selection changed; the key written is null when no key can
		// be found for the selected text.
		if(_dataHelper.getDataChanged())
		{
			_dataHelper.setString(getSelectedItemKey());
		}
	}

	public void dataClose(DataTargetEvent event)
	{
		_dataHelper.defaultDataClose(event);
	}

	public void dataGuardRow(DataTargetEvent event)
	{
	}

	public void addDataFillListener(DataFillListener obj)
	{
		// Created lazily; also null after deserialization because the field is transient.
		if(_dataFillList == null)
		{
			_dataFillList = new EventListenerVector();
		}

		// The field is replaced by whatever addListener returns.
		_dataFillList = _dataFillList.addListener(obj);
	}

	public void removeDataFillListener(DataFillListener obj)
	{
		if(_dataFillList == null)
		{
			// Removing with no listeners still creates an empty vector first.
			_dataFillList = new EventListenerVector();
		}

		_dataFillList = _dataFillList.removeListener(obj);
	}

	protected synchronized void handleDataFillBegin(DataFillEvent event)
	{
		EventListenerVector evl;
		Enumeration enm;

		// The local copy is used for the whole dispatch, so add or remove reassigning the field
		// meanwhile does not change which listeners are called.
		if((evl = _dataFillList) == null || evl.size() == 0)
		{
			return;
		}

		try
		{
			// finally keeps reference and unreference paired even when a listener throws.
			evl.reference();

			for(enm = evl.elements(); enm.hasMoreElements(); )
			{
				((DataFillListener)enm.nextElement()).dataFillBegin(event);
			}
		}
		finally
		{
			evl.unreference();
		}
	}

	protected synchronized void handleDataFillEnd(DataFillEvent event)
	{
		EventListenerVector evl;
		Enumeration enm;

		// Same guarded dispatch as handleDataFillBegin, calling dataFillEnd instead.
		if((evl = _dataFillList) == null || evl.size() == 0)
		{
			return;
		}

		try
		{
			evl.reference();

			for(enm = evl.elements(); enm.hasMoreElements(); )
			{
				((DataFillListener)enm.nextElement()).dataFillEnd(event);
			}
		}
		finally
		{
			evl.unreference();
		}
	}
} // DBLookupChoice
