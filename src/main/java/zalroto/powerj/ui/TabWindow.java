package zalroto.powerj.ui;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * Strip of tab rows drawn above a TabControl's content; row 0 is the bottom row, next to the
 * content, and the selected tab's row is kept there.
 */
class TabWindow extends Canvas implements MouseListener
{
	static final long serialVersionUID = 3742760465337193719L;

	protected TabControl _parent;
	protected int _tabAreaWidth = -1;
	protected int _tabAreaHeight = -1;
	protected Rectangle _repaintRect = new Rectangle();

	protected static final int SEL_OVERSIZE = 2;
	protected static final int CHAMFER_SIZE = 2;
	protected static final int MAX_POINTS = 4;

	// Sample text used to measure the average character width
	private static final String TEST_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	protected int _tabHeight = -1;
	protected int _realTabHeight = -1;
	protected int _tabTextYOffset = -1;

	/**
	 * Scratch point arrays reused by every drawTab call; MAX_POINTS covers the four-point left and
	 * top outline.
	 */
	protected int [] _xPoints = new int [MAX_POINTS];
	protected int [] _yPoints = new int [MAX_POINTS];

	protected int _numRows;

	protected boolean _repositionTabs;
	protected boolean _newSelection;
	
	TabWindow(TabControl parent)
	{
		super();
		addMouseListener(this);
		_parent = parent;
	}

	/**
	 * Returns the tab area height, which stays -1 until buildTabRows first runs.
	 */
	public int getHeight()
	{
		return _tabAreaHeight;
	}

	void setNewSelection()
	{
		_newSelection = true;
	}

	void setRepositionTabs()
	{
		_repositionTabs = true;
	}

	/**
	 * Only the tab height is kept, and it is returned in the width field.
	 */
	Dimension getTabSize()
	{
		return new Dimension(_tabHeight, 0);
	}
	
	void setTabSize(int w, int h)
	{
		_tabHeight = h;
	}

	public void mousePressed(MouseEvent e)
	{
		// Same lock as paint, so the selection is not changed while a paint is reading it.
		synchronized (_parent)
		{
			int ptx = e.getX();
			int pty = e.getY();
			int item = getClickedTab(ptx, pty);
			if (item != -1)
			{
				_parent.doSetSelected(item, true);
			}
		}
		_parent.requestFocus();

		// A copy of the press is passed on to the parent container, so its own mouse handling
		// still sees presses on the tabs.
		MouseEvent evt = new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiers(), e.getX(), e.getY(), e.getClickCount(), e.isPopupTrigger());
		Component comp = e.getComponent();
		Container panel = comp.getParent();
		panel.dispatchEvent(evt);
	}

	public void mouseReleased(MouseEvent e)
	{
		/* do nothing on release */
	}

	public void mouseEntered(MouseEvent e)
	{
		/* do nothing */
	}

	public void mouseExited(MouseEvent e)
	{
		/* do nothing */
	}
	
	public void mouseClicked(MouseEvent e)
	{
		/* do nothing */
	}

	public void paint(Graphics g)
	{
		Color c = g.getColor();			// preserve system color
		Color bg;
		Dimension sz;
		TabItem [] tabs;

		int selected;
		synchronized (_parent)
		{
			bg = _parent.getBackground();
			selected = _parent.getSelected();
			tabs = _parent.getTabItems();
			sz = getSize();
		}

		// Fill background color
		g.setColor(bg);
		g.fillRect(getBounds().x, getBounds().y, getBounds().width, getBounds().height);

		// Draw bottom etch
		g.setColor(bg.brighter());
		g.drawLine(0, sz.height - 1, sz.width - 1, sz.height - 1);

		// Draw tab items
		for (int ii = 0 ; ii < tabs.length ; ++ii)
		{
			final TabItem item = tabs[ii];
			if (item == null)
			{
				continue;
			}

			// A y of 0 or less marks a position not yet computed, since buildTabRows and shiftTabs
			// reset y to 0. With 2 rows of height 21, row 0 gets y 23 and row 1 gets y 2.
			if (item.y <= 0)
			{
				// Compute the vertical position from the tab's row
				item.y = 2 + (_numRows - item.row - 1) * _realTabHeight;
			}

			g.setColor(c);
			g.drawString(item.text, item.textX, item.y + _tabTextYOffset);

			// The selected tab is drawn after the loop, grown by SEL_OVERSIZE on each side, so it
			// overlaps its neighbours.
			if (ii != selected)
			{
				drawTab(g, item.x, item.y, item.x + item.width - 1, item.y + _realTabHeight - 1, bg);
			}
		}
		
		if (selected != -1)
		{
			// Selected tab
			final TabItem item = tabs[selected];

			// Clear away etched edge line
			g.setColor(bg);
			g.drawRect(item.x - SEL_OVERSIZE + 1, item.y - SEL_OVERSIZE + 1, item.width + SEL_OVERSIZE * 2 - 4, _realTabHeight + SEL_OVERSIZE - 1);

			drawTab(g, item.x - SEL_OVERSIZE, item.y - SEL_OVERSIZE, item.x + item.width - 1 + SEL_OVERSIZE, item.y + _realTabHeight + SEL_OVERSIZE, bg);
		}
	}

	/**
	 * Draws the top, both sides and the chamfered top corners only, leaving the bottom open so the
	 * tab joins the area below.
	 */
	private void drawTab(Graphics g, int sx, int sy, int ex, int ey, Color bg)
	{
		// Draw right edge
		g.setColor(Color.black);
		_xPoints[0] = ex - CHAMFER_SIZE;
		_yPoints[0] = sy;
		_xPoints[1] = ex;
		_yPoints[1] = sy + CHAMFER_SIZE;
		_xPoints[2] = ex;
		_yPoints[2] = ey;
		g.drawLine(_xPoints[0], _yPoints[0], _xPoints[1], _yPoints[1]);
		g.drawLine(_xPoints[1], _yPoints[1], _xPoints[2], _yPoints[2]);

		// Draw etched right edge
		g.setColor(bg.darker());
		_xPoints[0] = ex - 1;
		_yPoints[0] = sy + CHAMFER_SIZE;
		_xPoints[1] = ex - 1;
		_yPoints[1] = ey;
		g.drawLine(_xPoints[0], _yPoints[0], _xPoints[1], _yPoints[1]);

		// Draw left edge
		g.setColor(bg.brighter());
		_xPoints[0] = sx;
		_yPoints[0] = ey;
		_xPoints[1] = sx;
		_yPoints[1] = sy + CHAMFER_SIZE;
		_xPoints[2] = sx + CHAMFER_SIZE;
		_yPoints[2] = sy;
		_xPoints[3] = ex - CHAMFER_SIZE;
		_yPoints[3] = sy;
		g.drawLine(_xPoints[0], _yPoints[0], _xPoints[1], _yPoints[1]);
		g.drawLine(_xPoints[1], _yPoints[1], _xPoints[2], _yPoints[2]);
		g.drawLine(_xPoints[2], _yPoints[2], _xPoints[3], _yPoints[3]);
	}

	/**
	 * The local width holds the right edge and is turned into a width at the end. The same
	 * rectangle object is returned and overwritten on every call.
	 */
	protected Rectangle getRepaintRect(TabItem st, TabItem lt)
	{
		Dimension sz = getSize();
		int sx, sy, width, height;

		if (_numRows <= 0)
		{
			/* No rows yet - repaint the whole area */
			sx = 0;
			sy = 0;
			width = sz.width;
		}
		else
		{
			sy = (_numRows - lt.row - 1) * _realTabHeight;
			if (lt.row == 0)
			{
				sx = Math.min(st.x, lt.x) - SEL_OVERSIZE;
				width = Math.max(st.x + st.width, lt.x + lt.width) + SEL_OVERSIZE;
			}
			else
			{
				// Rows above row 0 change order when a selection moves, so the full width is
				// repainted.
				sx = 0;
				width = sz.width;
				if (lt.row > 0)
				{
					sy += SEL_OVERSIZE;
				}
			}
		}
		height = sz.height - sy;

		_repaintRect.x = sx;
		_repaintRect.y = sy;
		_repaintRect.width = width - sx;
		_repaintRect.height = height;

		return _repaintRect;
	}


	private boolean buildTabRows(FontMetrics fm)
	{
		int row = 0;           // Current row
		int numElem = 0;       // Number of tabs in the current row
		int startelem = 0;	   // First element of the current row
		boolean resizeRequired = false;
		int len;
		
		// Assumes '_tabAreaWidth' set prior to entry
		
		len = 0;
		int er;

		// Determine placement of tabs into rows and assign size for each tab.
		int remaining;
		TabItem [] tabs = _parent.getTabItems();
		for (remaining = 0 ; remaining < tabs.length ; remaining++)
		{
			final TabItem item = tabs[remaining];
			if (item == null)
			{
				continue;
			}
			
			item.baseWidth = fm.stringWidth(item.text);
			// Padding of one average character width per side, measured from TEST_STRING.
			item.baseWidth += 2 * (int)((fm != null) ? fm.stringWidth(TEST_STRING) / TEST_STRING.length() : 0.0);

			if (item.baseWidth > _tabAreaWidth)
			{
				item.baseWidth = _tabAreaWidth;
			}

			// When a tab would overflow, the row is closed. numElem is at least 1 here because a
			// tab is clamped to the area width and so always fits an empty row.
			if (len + item.baseWidth > _tabAreaWidth)
			{
				/* this row is full: spread the remaining space over its tabs */
				er = _tabAreaWidth - len;
				// Integer division. For example, 10 spare pixels over 3 tabs gives 3 each, and the
				// leftover pixel is taken up by stretching the last tab below.
				int extra = er / numElem;
				int endelem = remaining - 1;

				int start = 2 /*HORZ_BORDER*/;

				TabItem lastTabItem = null;

				for (int n = startelem; n <= endelem; n++)
				{
					final TabItem checkItem = tabs[n];

					if (checkItem == null)
					{
						continue;
					}

					checkItem.x = start;
					checkItem.width = (checkItem.baseWidth + extra);
					checkItem.textX = checkItem.width/2 - fm.stringWidth(checkItem.text)/2 + start;
					checkItem.y = 0;

					start += checkItem.width;
					lastTabItem = checkItem;
				}

				// Make sure the row right aligns exactly with the right side of its parent
				if (extra > 0 && (lastTabItem.x+lastTabItem.width-CHAMFER_SIZE) < _tabAreaWidth)
				{
					// Stretches the last tab CHAMFER_SIZE past the area width so that its right
					// edge lines up with the parent's right side.
					lastTabItem.width = _tabAreaWidth - lastTabItem.x + CHAMFER_SIZE;
				}
				
				++row;
				numElem = 1;
				len = item.baseWidth;
				startelem = remaining;
			}
			else
			{
				/* we have just added another tab to the row */
				++numElem;
				len += item.baseWidth;
			}
			item.row = row;
		}

		// Size the last row; with a single row the tabs keep their base widths
		int extra;
		if (row > 0)
		{
			er = _tabAreaWidth - len;
			extra = er / numElem;
		}
		else
		{
			extra = 0;
		}
		int endelem = remaining - 1;

		int start = 2; /*HORZ_BORDER;*/

		TabItem lastTabItem = null;

		for (int n = startelem; n <= endelem; n++)
		{
			final TabItem checkItem = tabs[n];

			if (checkItem == null)
			{
				continue;
			}

			checkItem.x = start;
			checkItem.width = (checkItem.baseWidth + extra);
			checkItem.textX = checkItem.width/2 - fm.stringWidth(checkItem.text)/2 + start;
			checkItem.y = 0;

			start += checkItem.width;
			lastTabItem = checkItem;
		}

		//  Make sure the row right aligns exactly with the right side of its parent
		//  for multiple row case
		if (extra > 0 && (lastTabItem.x+lastTabItem.width-CHAMFER_SIZE) < _tabAreaWidth)
		{
			lastTabItem.width = _tabAreaWidth - lastTabItem.x + CHAMFER_SIZE;
		}
		++row;
		if (_numRows != row)
		{
			/* The number of rows has changed */
			resizeRequired = true;
			_numRows = row;
		}
		// Also a new tab height changes the area height. For example, 2 rows of height 21 give
		// 2 + 42 + 1 = 45.
		_tabAreaHeight = 2 /*TOP_BORDER*/ + (row * _realTabHeight) + 1/*BOTTOM_BORDER*/;

		return resizeRequired;
	}
	private void positionTabRow(int start, int end, int extra, TabItem [] tabs, FontMetrics fm)
	{
		int x = 2;
		TabItem tabItem, lastItem = null;

		for (int ii = start ; ii <= end ; ii++)
		{
			tabItem = tabs[ii];
			if (tabItem == null)
			{
				continue;
			}

			tabItem.x = x;
			tabItem.width = tabItem.baseWidth + extra;
			tabItem.textX = tabItem.width/2 - fm.stringWidth(tabItem.text)/2 + x;
			tabItem.y = 0;
			x += tabItem.width;
			lastItem = tabItem;
		}

		//  Make sure the row right aligns exactly with the right side of its parent
		if (extra > 0 && (lastItem.x + lastItem.width - CHAMFER_SIZE) < _tabAreaWidth)
		{
			lastItem.width = _tabAreaWidth - lastItem.x + CHAMFER_SIZE;
		}
	}
	
	private void shiftTabs()
	{
		// Moves the row of the selected tab to the front (row 0)
	
		// Get the list of items
		TabItem [] tabItems = _parent.getTabItems();
		
		// Get the selected tab
		TabItem selTabItem = null;
		int sel = _parent.getSelected();
		if (sel != -1)
		{
			selTabItem = tabItems[sel];
		}
	
		if (selTabItem == null)
		{
			return;
		}
		
		int row = selTabItem.row;
		// Rows below the selected row move up one place, and the selected row becomes row 0. With
		// 3 rows and row 2 selected, rows 0 and 1 become rows 1 and 2. Rows above it keep their
		// numbers.
		if (row > 0)
		{
			for (int ii = 0 ; ii < tabItems.length ; ii++)
			{
				final TabItem item = tabItems[ii];
				if (item == null)
				{
					continue;
				}
				
				if (item.row < row)
				{
					++item.row;
					if (item.y > 0)
					{
						/* keep an already computed position in step with the new row */
						item.y -= _realTabHeight;
					}
				}
				else if (item.row == row)
				{
					item.row = 0;
					item.y = 0;
				}
			}
		}
	}

	protected boolean positionTabs()
	{
		boolean bChanged = false;
		if (_repositionTabs)
		{
			// Change of size requires repositioning the tab rows
			
			FontMetrics fm = getFontMetrics(getFont());

			_tabAreaWidth = _parent.getSize().width - 4 /* HORZ_BORDER*2 */;

			int tabHeight;
			if (_tabHeight <= 0)
			{
				FontMetrics fmTab;
				/* derive the height from the font */
				fmTab = fm;
				// For example, a font height of 15 gives (14 * 3) / 2 = 21.
				tabHeight = ((fmTab.getHeight() - 1)*3)/2;
			}
			else
			{
				tabHeight = _tabHeight;
			}

			if (tabHeight != _realTabHeight)
			{
				_realTabHeight = tabHeight;
				bChanged = true;
			}

			// Centers the text vertically. For example, a height of 21, ascent 12 and leading 1
			// give 10 + 6 - 1 = 15.
			_tabTextYOffset = _realTabHeight/2 + (fm.getAscent()/2) - fm.getLeading();
	
			// Runs after _realTabHeight is set, because the area height is computed from it.
			if (buildTabRows(fm))
			{
				bChanged = true;
			}
		}
		if (_newSelection || _repositionTabs)
		{
			// Runs after buildTabRows, because that call reassigns rows in tab order.
			shiftTabs();
		}

		if (bChanged)
		{
			_parent.resizeChildren();		
		}

		_repositionTabs = false;
		_newSelection = false;

		return bChanged;
	}

	public int getClickedTab(int x, int y)
	{
		int selectedItem = -1;

		TabItem [] tabItems = _parent.getTabItems();
		
		// Maps y to a row counted up from the bottom. For example, with 3 rows of height 20, y 5
		// gives row 2 and y 45 gives row 0. This relies on positionTabs having set _realTabHeight
		// first.
		int row = _numRows - y / _realTabHeight - 1;
		
		for (int n = 0 ; n < tabItems.length ; ++n)
		{
			final TabItem checkItem = tabItems[n];
			if (checkItem == null)
			{
				continue;
			}
			
			if (checkItem.row == row && x >= checkItem.x && (x - checkItem.x) < checkItem.width)
			{
				selectedItem = n;
				break;
			}
		}
		return selectedItem;
	}
}
