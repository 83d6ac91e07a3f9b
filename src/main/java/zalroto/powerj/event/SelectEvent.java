package zalroto.powerj.event;

import java.awt.Event;

/**
 * A slightly specialized version of EventData. This event indicates a
 * selection event such as a pick-list selection or a combo box selection.
 * It also allows signaling an abort.
 *
 * @see EventData
 */
public class SelectEvent extends EventData
{
    /**
     * Constructor which takes the index from event.arg, or -1 if that
     * is not an Integer.
     */
    public SelectEvent(Object source, Event event)
    {
        super(source, event);
        // event must be non-null here. A null or non-Integer arg gives index -1.
        if(event.arg instanceof Integer) {
            _index = ((Integer)event.arg).intValue();
        } else {
            _index = -1;
        }
        // Defaults to true; setting it false through setOKToProceed signals an abort.
        _proceed = true;
    }

    /**
     * Alternate constructor which includes the source, the event and an
     * explicit index.
     */
    public SelectEvent(Object source, Event event, int index)
    {
        super(source, event);
        _index = index;
        _proceed = true;
    }

    /**
     * Alternate constructor which includes the source, but not the event.
     */
    public SelectEvent(Object source, int index)
    {
        // No event is kept, so the index has to be given directly.
        this(source, (Event)null, index);
    }
    
    /**************************** index property ***************************/
    protected transient int _index;

    public int getIndex()
    {
        return _index;
    }

    /**************************** ok to proceed property ************************/
    protected transient boolean _proceed;
    
    public boolean isOKToProceed()
    {
        return _proceed;
    }
    public void setOKToProceed(boolean value)
    {
        _proceed = value;
    }
}
