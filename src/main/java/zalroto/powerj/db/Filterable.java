package zalroto.powerj.db;

/**
 * Marks a data source whose rows can be filtered (see DataSourceBase's filter methods).
 */
public interface Filterable
{
}
