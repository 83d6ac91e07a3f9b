package com.sybase.CORBA.jdbc11;

import java.sql.SQLException;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/**
 * Stand-in for the application server's converter from JDBC result sets to its tabular form,
 * which no registry serves: only the member zalroto.powerj.db.java_sql.TabularResultSetConverter
 * calls. It reads the rest of a live result set into a CachedRowSet of the JDK.
 */
public class IDL
{
    public static TabularResults.ResultSet getResultSet(java.sql.ResultSet rs) throws SQLException
    {
        CachedRowSet rows = RowSetProvider.newFactory().createCachedRowSet();
        rows.populate(rs);
        return new TabularResults.ResultSet(rows);
    }
}
