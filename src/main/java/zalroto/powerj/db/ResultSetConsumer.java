package zalroto.powerj.db;

/**
 * Marks a data source that takes its rows from a result set.
 */
public interface ResultSetConsumer
{
}
