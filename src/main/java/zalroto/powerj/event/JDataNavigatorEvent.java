/*
 * Carries a data navigator action: an int action code, the pressed button, a data source and a
 * handled flag. Instances come from allocate and go back through deallocate, which share a
 * one-slot static cache under the class lock. reinitialize resets every field, so a recycled event
 * keeps nothing from its previous use.
 */
package zalroto.powerj.event;

import javax.swing.JButton;

import zalroto.powerj.db.DataSource;

/**
 * This class signals data navigator activities.
 */
public class JDataNavigatorEvent extends EventData
{
    /********************* public constructor ***********************/
    public JDataNavigatorEvent(Object src)
    {
        super(src, null);
    }

    /************************* properties ****************************/
    protected int _action;

    public int getAction()
    {
        return _action;
    }

    public void setAction(int action)
    {
        _action = action;
    }
    
    protected boolean _actionHandled;

    public boolean getActionHandled()
    {
        return _actionHandled;
    }

    public void setActionHandled(boolean actionHandled)
    {
        _actionHandled = actionHandled;
    }
    
    protected JButton _buttonSource = null;

    public JButton getButtonSource()
    {
        return _buttonSource;
    }

    public void setButtonSource(JButton buttonSource)
    {
        _buttonSource = buttonSource;
    }
    
    protected DataSource _dataSource = null;

    public DataSource getDataSource()
    {
        return _dataSource;
    }

    public void setDataSource(DataSource dataSource)
    {
        _dataSource = dataSource;
    }

    /************************* initializers ******************************/
    public void reinitialize(Object source)
    {
        setSource(source);
        _action = 0;
        _dataSource = null;
        _actionHandled = false;
        _buttonSource = null;
    }

    /************************** event cache *****************************/
    protected static JDataNavigatorEvent _cachedEvent = null;
    
    /************************* allocate ******************************/
    public static synchronized JDataNavigatorEvent allocate(Object source)
    {
        JDataNavigatorEvent result = null;
        if(_cachedEvent == null)
            result = new JDataNavigatorEvent(source);
        else
        {
            result = _cachedEvent;
            _cachedEvent = null;
        }
        // Runs on both paths, so a newly built event also starts with action 0, null button and
        // data source, and handled false.
        result.reinitialize(source);
        return result;
    }
    
    /************************* deallocate ********************************/
    public static synchronized void deallocate(JDataNavigatorEvent data)
    {
        // Clearing the source first means a cached event holds no reference to its last sender; an
        // event returned while the slot is full is not kept.
        data.reinitialize(null);
        if(_cachedEvent == null)
            _cachedEvent = data;
    }
}
