package zalroto.powerj.db;

/**
 * Marks a data source whose rows can be sorted (see DataSourceBase's sort methods).
 */
public interface Sortable
{
}
