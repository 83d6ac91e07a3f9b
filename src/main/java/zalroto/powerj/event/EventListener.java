package zalroto.powerj.event;

/**
 * The marker interface that every listener of the library extends.
 */
public interface EventListener extends java.util.EventListener
{
}
