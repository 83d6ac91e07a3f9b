package zalroto.powerj.db;

/**
 * Marks a data source that hands out its rows as a result set.
 */
public interface ResultSetProvider
{
}
