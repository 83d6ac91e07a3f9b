package TabularResults;

import javax.sql.rowset.CachedRowSet;

/**
 * Stand-in for the application server's tabular result set (an IDL struct), which no registry
 * serves: a disconnected table, held as the JDK's CachedRowSet. Only
 * zalroto.powerj.db.java_sql.TabularResultSetConverter and the jdbc11 stand-ins use it;
 * zalroto.powerj.db.java_sql.Query knows it by its class name "TabularResults.ResultSet".
 */
public final class ResultSet implements java.io.Serializable
{
    public CachedRowSet rows;

    public ResultSet(CachedRowSet rows)
    {
        this.rows = rows;
    }
}
