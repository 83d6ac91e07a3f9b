package com.sybase.jaguar.jcm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Stand-in for the application server's connection cache, which no registry serves: only the
 * members that zalroto.powerj.db.JaguarConnectionSource, JNDIJaguarConnectionSource and
 * JNDIAnyConnectionSource call. A pool of at most maxConnections java.sql connections, made by
 * java.sql.DriverManager from a URL, user and password. getConnection takes 1 (don't wait: null
 * when the pool is full), 2 (wait for a release) or 3 (force: a new connection above the maximum).
 */
public class JCMCache
{
    private final String _user;
    private final String _password;
    private final String _url;
    private final int _maxConnections;
    private final Vector _idle = new Vector();
    private int _inUse;

    /** A cache with a name is also found by JCM.getCacheByName. */
    public JCMCache(String name, String user, String password, String url, int maxConnections)
    {
        _user = user;
        _password = password;
        _url = url;
        _maxConnections = maxConnections;
        if (name != null)
            JCM.addCache(name, this);
    }

    boolean matches(String user, String password, String url)
    {
        return _url.equals(url) && String.valueOf(_user).equals(String.valueOf(user))
            && String.valueOf(_password).equals(String.valueOf(password));
    }

    public synchronized Connection getConnection(int waitFlag) throws SQLException
    {
        while (_idle.isEmpty() && _inUse >= _maxConnections && waitFlag == 2)
        {
            try { wait(); }
            catch (InterruptedException e) { throw new SQLException("interrupted while waiting for a connection"); }
        }
        Connection con;
        if (!_idle.isEmpty())
            con = (Connection)_idle.remove(_idle.size() - 1);
        else if (_inUse < _maxConnections || waitFlag == 3)
            con = DriverManager.getConnection(_url, _user, _password);
        else
            return null;
        _inUse++;
        return con;
    }

    /** Back to the pool, its open work rolled back; closed when the pool already holds enough. */
    public synchronized void releaseConnection(Connection con) throws SQLException
    {
        _inUse--;
        notify();
        if (con.isClosed())
            return;
        if (!con.getAutoCommit())
            con.rollback();
        if (_inUse + _idle.size() < _maxConnections)
            _idle.add(con);
        else
            con.close();
    }

    public synchronized void dropConnection(Connection con) throws SQLException
    {
        _inUse--;
        notify();
        con.close();
    }
}
