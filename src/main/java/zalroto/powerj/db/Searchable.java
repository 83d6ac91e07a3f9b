package zalroto.powerj.db;

/**
 * Marks a data source whose rows can be searched (see DataSourceBase's search methods).
 */
public interface Searchable
{
}
