package zalroto.powerj.event;

/**
 * An interface for responding to data navigator presses.
 */
public interface JDataNavigatorListener extends EventListener
{
    /**
     * A listener can answer the sender through the event's action handled flag.
     */
    public void dataNavigatorPressed(JDataNavigatorEvent evt);
}
