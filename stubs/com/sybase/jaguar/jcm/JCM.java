package com.sybase.jaguar.jcm;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Stand-in for the application server's connection cache manager, which no registry serves: only
 * the members that zalroto.powerj.db.JaguarConnectionSource calls. It finds the JCMCache stand-ins
 * by name, or by user, password and URL, making one of at most 10 connections for a new triple.
 */
public class JCM
{
    private static final Hashtable _byName = new Hashtable();
    private static final Vector _caches = new Vector();

    static void addCache(String name, JCMCache cache)
    {
        _byName.put(name, cache);
        _caches.add(cache);
    }

    public static JCMCache getCacheByName(String name)
    {
        return (JCMCache)_byName.get(name);
    }

    public static synchronized JCMCache getCache(String user, String password, String url)
    {
        for (int i = 0; i < _caches.size(); i++)
        {
            JCMCache cache = (JCMCache)_caches.get(i);
            if (cache.matches(user, password, url))
                return cache;
        }
        JCMCache cache = new JCMCache(null, user, password, url, 10);
        _caches.add(cache);
        return cache;
    }
}
