package zalroto.powerj.db;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Enumeration;

import zalroto.powerj.event.EventListenerVector;

/**
  * CustomFormatter is an implementation of the DataFormatter
  * class that can be configured using one or more 
  * DataFormatterListener objects.  This provides a simple 
  * way to implement a stand-alone custom formatter at run-time.
  * You can also use a subclass of CustomFormatter if you need 
  * to override the methods defined in the parent class.
  *
  * @see    zalroto.powerj.db.DataFormatterListener
  */

public class CustomFormatter extends DataFormatter {
    static final long serialVersionUID = 2958617160528576638L;

    protected EventListenerVector _dfList;

    public CustomFormatter() {
        this( null,null );
    }

    public CustomFormatter( DataSource preceding,DataTarget following ) {
        super( preceding,following );

        // Never null. readObject rebuilds it, because listeners are not restored by
        // deserialization.
        _dfList = new EventListenerVector();
    }

    /**
     * Returns the value for the specified column, as processed
     * by the dataFormatterRead() method of the registered
     * DataFormatterListener objects.
     * <br></br><br></br>
     * This method is termed the read method for a DataFormatter. It is
     * meant to provide data to upstream clients. Use the setValue method
     * to send data to a formatter.
     *
     * @return 	Data to send upstream
     * @param 	pos 	Position of the column.
     * @see 	zalroto.powerj.db.CustomFormatter#setValue(int,zalroto.powerj.db.ConstantDataValue)
     * @see 	zalroto.powerj.db.DataFormatterListener#dataFormatterRead
     */
    public ConstantDataValue getValue( int pos ) {
        // The base value passes through the listeners before it goes upstream. With no listeners
        // it is returned unchanged.
        return sendReadEvent( pos,super.getValue( pos ) );
    }

    /**
     * Allows the dataFormatterWrite() method to process values
     * that are being written.
     * <br></br><br></br>
     * This method is termed the write method for a DataFormatter.
     * It is called to allow the formatter to change the data
     * written at the specified column.
     * <br></br><br></br>
     * You can use the dataFormatterWrite method of the 
     * DataFormatterListener interface to implement a 
     * stand-alone custom formatter.
     *
     * @param 	pos 	Position of the column.
     * @param 	value 	Value to write.
     * @see 	zalroto.powerj.db.CustomFormatter#getValue(int)
     * @see 	zalroto.powerj.db.DataFormatterListener#dataFormatterWrite
     */
    public void setValue( int pos,ConstantDataValue value ) {
        // Listeners may replace the value before it reaches the base formatter.
        super.setValue( pos,sendWriteEvent( pos,value ) );
    }

    /**
     * Adds a DataFormatterListener instance to receive read and write events
     * from this formatter.
     *
     * @param 	listener 	DataFormatterListener instance.
     */
    public synchronized void addDataFormatterListener(
        DataFormatterListener listener ) {
        // addListener returns a list that may be new. The field is reassigned under the lock, so
        // readers that took the old reference keep iterating a stable list.
        _dfList = _dfList.addListener( listener );
    }

    /**
     * Removes a previously added DataFormatterListener instance from
     * this formatter.
     *
     * @param 	listener 	DataFormatterListener instance.
     */
    public synchronized void
    removeDataFormatterListener( DataFormatterListener listener ) {
        _dfList = _dfList.removeListener( listener );
    }

    protected ConstantDataValue sendReadEvent( int pos,ConstantDataValue value ) {
        DataFormatterEvent dfEvent = null;
        Enumeration list;

        // Local snapshot, so that a concurrent add or remove does not change the list during
        // dispatch.
        EventListenerVector dfList = _dfList;

        if ( dfList.size() == 0 ) {
            return value;
        }

        try {
            // Marks the list as in use while it is iterated.
            dfList.reference();

            // 160 and 161 are the read and write event ids passed to DataFormatterEvent.allocate.
            dfEvent = DataFormatterEvent.allocate( this,160,pos,value );

            for ( list = dfList.elements(); list.hasMoreElements(); )
                ( (DataFormatterListener)list.nextElement() ).dataFormatterRead( dfEvent );
        } catch ( Throwable ex ) {
            // failures in listeners are ignored; the event's value is still returned
        }

        // Runs even after a listener throws, because the try block catches every Throwable.
        dfList.unreference();

        // The value is read before deallocate, which may recycle the event. If allocate itself
        // threw, dfEvent is still null here.
        value = dfEvent.getValue();
        DataFormatterEvent.deallocate( dfEvent );

        return value;
    }

    protected ConstantDataValue sendWriteEvent( int pos,ConstantDataValue value ) {
        DataFormatterEvent dfEvent = null;
        Enumeration list;

        EventListenerVector dfList = _dfList;

        if ( dfList.size() == 0 ) {
            return value;
        }

        try {
            dfList.reference();

            dfEvent = DataFormatterEvent.allocate( this,161,pos,value );

            for ( list = dfList.elements(); list.hasMoreElements(); )
                ( (DataFormatterListener)list.nextElement() ).dataFormatterWrite( dfEvent );
        } catch ( Throwable ex ) {
            // failures in listeners are ignored; the event's value is still returned
        }

        dfList.unreference();

        value = dfEvent.getValue();
        DataFormatterEvent.deallocate( dfEvent );

        return value;
    }

    private void
    readObject( ObjectInputStream in )
    throws IOException, ClassNotFoundException {
        // Rebuilds the transient listener list, which would otherwise be null after
        // deserialization.
        in.defaultReadObject();

        _dfList = new EventListenerVector();
    }
}
