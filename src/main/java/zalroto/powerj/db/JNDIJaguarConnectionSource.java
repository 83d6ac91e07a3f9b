/*
 * Obtains connections from a JCMCache found by JNDI lookup, polling it for up to the requested
 * wait, and otherwise falls back to a bound ConnectionSource or Connection. props are not read in
 * the cache branch and are only passed on to a nested source. Each returned connection is recorded
 * with its bound object, and releaseConnection uses that record to give cache connections back to
 * their cache.
 */
package zalroto.powerj.db;

import com.sybase.jaguar.jcm.JCMCache;

import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDIJaguarConnectionSource extends JNDIConnectionSource
{
   public JNDIJaguarConnectionSource(Context ctx) throws NamingException
   {
      super(ctx);
   }


   public Object obtainConnection(
      String name, 
      Properties props, 
      int secondsToWait, 
      Object state) throws Exception
   {
      Connection con = null;
      Object    ds  = null;

      if(_context != null)
      {
         ds = _context.lookup(name);

         if(ds != null)
         {
            if (ds instanceof JCMCache)
            {
               JCMCache jcmCache = (JCMCache)ds;
               
               // A wait of zero means a single call with flag 2 and no polling.
               if (secondsToWait != 0)
               {
                  // Polls every 250 ms until it gets a connection, at most four times per unit of
                  // secondsToWait: 3 gives up to 12 tries over about 3 seconds. A negative product skips it.
                  int trial = secondsToWait << 2;

                  while (con == null && trial-- > 0)
                  {
                     con = jcmCache.getConnection(1);
                     if (con == null)
                        Thread.sleep(250);
                  }

                  // If polling found nothing, or the wait was negative, one final call with flag 3
                  // decides the result, which may still be null.
                  if (con == null)
                     con = jcmCache.getConnection(3);
               }
               else
                  con = jcmCache.getConnection(2);
            }
            else if(ds instanceof ConnectionSource)
            {
               con = (Connection)
                  ((ConnectionSource)ds).obtainConnection(
                     name, 
                     props, 
                     secondsToWait, 
                     state);
            }
            else if(ds instanceof Connection)
               con = (Connection)ds;
         }
      }

      // Recording ds, which is non-null whenever con is, lets releaseConnection find the cache
      // later.
      if(con != null)
      {
         _hashtable.remove(con);
         _hashtable.put(con, ds);
      }

      return(con);
   }


   public void releaseConnection(Object con, Object state) 
      throws Exception
   {
      if(con == null)
         return;

      if(!(con instanceof Connection))
         return;

      Connection conObj = (Connection)con;
      Object                       dsObj   = 
         _hashtable.remove(conObj);

      if(dsObj != null)
      {
         // A cache connection goes back to the same JCMCache it came from; an untracked one is
         // closed instead.
         if (dsObj instanceof JCMCache)
            ((JCMCache)dsObj).releaseConnection(conObj);
         else if(dsObj instanceof ConnectionSource)
            ((ConnectionSource)dsObj).releaseConnection(conObj, state);
         else if(dsObj instanceof Connection)
            ;
      }
      else
         conObj.close();
   }
}
