/*
 * Wraps a single JCMCache that is found either by cache name or by user, password and URL, and
 * resolves it lazily on the first request. Every connection is fetched with the fixed wait flag
 * set at construction. On release, each connection is either dropped from the cache or returned to
 * it, depending on _dropConnection.
 */
package zalroto.powerj.db;

import com.sybase.jaguar.jcm.JCM;
import com.sybase.jaguar.jcm.JCMCache;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Properties;

public class JaguarConnectionSource implements ConnectionSource, Serializable
{
   /**
    * The name-based constructor sets this field; the URL-based one leaves it null, which makes
    * obtainConnection look the cache up by credentials instead.
    */
   private String   _cacheName;
   private String   _url;
   private String   _userid;
   private String   _password;
   /**
    * Passed unchanged to every getConnection call on the cache.
    */
   private int      _waitFlag;
   /**
    * When true, released connections are dropped from the cache rather than returned to it.
    */
   private boolean  _dropConnection;
   private JCMCache _cache;

   public JaguarConnectionSource(
      String url, 
      String userid,
      String password,
      int    waitFlag,
      boolean dropConnection)
   {
      _cache = null;

      _url            = url;
      _userid         = userid;
      _password       = password;
      _waitFlag       = waitFlag;
      _dropConnection = dropConnection;
   }

   public JaguarConnectionSource(
      String cacheName,
      int    waitFlag,
      boolean dropConnection)
   {
      _cache = null;

      _cacheName      = cacheName;
      _waitFlag       = waitFlag;
      _dropConnection = dropConnection;
   }

   /**
    * All four arguments are ignored; the result depends only on the fields set at construction.
    */
   public Object obtainConnection(
      String     name, 
      Properties props, 
      int        secondsToWait, 
      Object     state) throws Exception
   {
      // A failed lookup leaves _cache null, so the next call retries it.
      if (_cache == null)
      {
         if (_cacheName != null)
            _cache = JCM.getCacheByName(_cacheName);
         else
            _cache = JCM.getCache(_userid, _password, _url);
      }

      return _cache != null ? _cache.getConnection(_waitFlag) : null;
   }

   public void releaseConnection(Object con, Object state) throws Exception
   {
      if(con == null)
         return;

      if(!(con instanceof Connection))
         return;

      // With no cache resolved, whether it was never obtained or was cleared by releaseCache, the
      // connection is silently ignored.
      if (_cache != null)
      {
         if (_dropConnection)
            _cache.dropConnection((Connection)con);
         else
            _cache.releaseConnection((Connection)con);
      }
   }

   public void releaseCache()
   {
      // Drop the cache reference; it is looked up again on the next request.
      _cache = null;
   }

   protected void finalize()
   {
      releaseCache();
   }
}
