package zalroto.powerj.ui.grid;

import zalroto.powerj.event.EventData;

/**
 * Sent before a value is stored in a cell. A listener may replace value, or set doit to false to
 * keep the cell's old value.
 */
public class ValidateCellEvent extends EventData
{
int row;
int column;
int datatype;
Object value;
boolean changed;
/**
 * Starts true, so a listener that does nothing lets the value through.
 */
boolean doit = true;

ValidateCellEvent(GridBase source)
{
	super(source);
}

public int getRow()
{
	return row;
}

public int getColumn()
{
	return column;
}

public Object getValue()
{
	return value;
}

public void setValue(Object value)
{
	this.value = value;
}

public void setDoit(boolean doit)
{
	this.doit = doit;
}

}
