package com.sybase.CORBA.jdbc11;

import java.sql.SQLException;

/**
 * Stand-in for the application server's converter from its tabular form to JDBC result sets,
 * which no registry serves: only the member zalroto.powerj.db.java_sql.TabularResultSetConverter
 * calls. It gives a java.sql.ResultSet over a copy of the table, or null when it cannot.
 */
public class SQL
{
    public static java.sql.ResultSet getResultSet(TabularResults.ResultSet table)
    {
        try { return table.rows.createCopy(); }
        catch (SQLException e) { return null; }
    }
}
