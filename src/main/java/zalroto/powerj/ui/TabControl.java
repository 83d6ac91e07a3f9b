package zalroto.powerj.ui;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * A panel of pages with one tab each; clicking a tab shows its page. Tabs that do not fit in
 * the width go to further rows, drawn by a TabWindow along the top. A tab picked by the user is
 * announced to the ItemListeners with its index.
 */
public class TabControl extends java.awt.Panel implements ItemSelectable
{
	static final long serialVersionUID = 1L;

	protected TabWindow _tabWindow;
	protected TabItem [] _tabItems = new TabItem [0];
	protected Component [] _pages = new Component [0];
	protected int _selected = -1;
	protected ItemListener _itemListener;

	public TabControl()
	{
		// With no layout manager, doLayout and resizeChildren place every child.
		super(null);
		_tabWindow = new TabWindow(this);
		add(_tabWindow);
	}

	/**
	 * Adds a tab with the given text, showing the given component as its page. The first tab
	 * added is selected.
	 */
	public synchronized void addTab(String text, Component page)
	{
		// New arrays replace the old ones, so an array already returned by getTabItems is left
		// unchanged.
		int count = _tabItems.length;
		TabItem [] tabItems = new TabItem [count + 1];
		Component [] pages = new Component [count + 1];
		System.arraycopy(_tabItems, 0, tabItems, 0, count);
		System.arraycopy(_pages, 0, pages, 0, count);
		tabItems[count] = new TabItem(text);
		pages[count] = page;
		_tabItems = tabItems;
		_pages = pages;

		// page must not be null. It stays hidden until its tab is selected.
		page.setVisible(false);
		add(page);
		if (_selected == -1)
		{
			// The first tab is selected without notifying the ItemListeners.
			doSetSelected(count, false);
		}
		invalidate();
	}

	public int getSelected()
	{
		return _selected;
	}

	/**
	 * Selects the tab at the given index and shows its page.
	 */
	public void setSelected(int index)
	{
		// A selection made in code never notifies the ItemListeners.
		doSetSelected(index, false);
	}

	public synchronized void addItemListener(ItemListener l)
	{
		_itemListener = AWTEventMulticaster.add(_itemListener, l);
	}

	public synchronized void removeItemListener(ItemListener l)
	{
		_itemListener = AWTEventMulticaster.remove(_itemListener, l);
	}

	/**
	 * The index of the selected tab, or null when no tab is selected.
	 */
	public Object [] getSelectedObjects()
	{
		return (_selected == -1) ? null : new Object [] { Integer.valueOf(_selected) };
	}

	TabItem [] getTabItems()
	{
		return _tabItems;
	}

	/**
	 * Shows the page of the tab at index and moves the tab's row next to the pages. notify is
	 * true when the user picked the tab, and the ItemListeners then hear of it.
	 */
	synchronized void doSetSelected(int index, boolean notify)
	{
		// An index that is out of range, or already selected, is ignored without notice.
		if (index == _selected || index < 0 || index >= _tabItems.length)
		{
			return;
		}

		// The area to repaint is measured before the rows move.
		Rectangle rect = null;
		// On the first selection there is no old tab, so rect stays null and the whole strip is
		// repainted.
		if (_selected != -1)
		{
			rect = _tabWindow.getRepaintRect(_tabItems[_selected], _tabItems[index]);
			_pages[_selected].setVisible(false);
		}
		_selected = index;
		_pages[index].setVisible(true);

		_tabWindow.setNewSelection();
		// A true result means the rows moved, so only the whole strip can be repainted correctly.
		if (_tabWindow.positionTabs() || rect == null)
		{
			_tabWindow.repaint();
		}
		else
		{
			_tabWindow.repaint(rect.x, rect.y, rect.width, rect.height);
		}
		if (notify && _itemListener != null)
		{
			// The item is the Integer index, the same form that getSelectedObjects returns.
			_itemListener.itemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(index), ItemEvent.SELECTED));
		}
	}

	public void doLayout()
	{
		// Forces the rows to be recomputed for the new size.
		_tabWindow.setRepositionTabs();
		// positionTabs lays out the children itself when the tab area height changes.
		if (!_tabWindow.positionTabs())
		{
			resizeChildren();
		}
	}

	/**
	 * Gives the tab strip the height of its rows and the pages the room below it, inside the
	 * border.
	 */
	void resizeChildren()
	{
		Dimension sz = getSize();
		// Guards against a negative height before the strip has been sized.
		int tabAreaHeight = Math.max(_tabWindow.getHeight(), 0);

		_tabWindow.setBounds(0, 0, sz.width, tabAreaHeight);
		for (int ii = 0 ; ii < _pages.length ; ++ii)
		{
			// The pages stay clear of the two-pixel right and bottom border. For example, a
			// 200x150 panel with a 24-pixel tab area gives pages at 2, 25 of size 196x123.
			_pages[ii].setBounds(2, tabAreaHeight + 1, sz.width - 4, sz.height - tabAreaHeight - 3);
		}
		_tabWindow.repaint();
	}

	/**
	 * Draws the border of the page area; its top edge is the bottom line of the tab strip.
	 */
	public void paint(Graphics g)
	{
		Dimension sz = getSize();
		Color bg = getBackground();
		// The same height as in resizeChildren, so the border meets the pages.
		int top = Math.max(_tabWindow.getHeight(), 0);

		g.setColor(bg.brighter());
		g.drawLine(0, top, 0, sz.height - 1);

		g.setColor(Color.black);
		g.drawLine(sz.width - 1, top, sz.width - 1, sz.height - 1);
		g.drawLine(0, sz.height - 1, sz.width - 1, sz.height - 1);

		g.setColor(bg.darker());
		g.drawLine(sz.width - 2, top, sz.width - 2, sz.height - 2);
		g.drawLine(1, sz.height - 2, sz.width - 2, sz.height - 2);

		// Called last, so lightweight children paint over the border.
		super.paint(g);
	}
}
