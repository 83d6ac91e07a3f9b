/*
 * Hands out JDBC connections by looking a name up in a JNDI context and adapting to whatever is
 * bound there: a javax.sql.DataSource, a JCMCache, a nested ConnectionSource or a plain
 * Connection. Each connection it returns is recorded in the inherited _hashtable against the bound
 * object it came from. releaseConnection reads that record to hand the connection back the same
 * way, so connections should be released through the same instance that obtained them.
 */
package zalroto.powerj.db;

import com.sybase.jaguar.jcm.JCMCache;

import java.sql.Connection;
import java.util.Enumeration;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDIAnyConnectionSource extends JNDIConnectionSource
{
   public JNDIAnyConnectionSource(Context ctx) throws NamingException
   {
      super(ctx);
   }


   /**
    * Returns null when the bound object is null or of none of the four handled kinds; nothing is
    * recorded then.
    */
   public Object obtainConnection(
      String name, 
      Properties props, 
      int secondsToWait, 
      Object state) throws Exception
   {
      Connection con = null;
      Object    ds  = null;
      String user = null, password = null;

      // Credentials come only from props, and either one may be missing.
      if(props != null)
      {
         user = props.getProperty("user", null);
         password = props.getProperty("password", null);
      }

      if(_context != null)
      {
         ds = _context.lookup(name);

         if(ds != null)
         {
            if(ds instanceof javax.sql.DataSource)
            {
               javax.sql.DataSource dataSource = (javax.sql.DataSource)ds;
               
               dataSource.setLoginTimeout(secondsToWait);

               // The no-argument form is used only when both are absent; a user without a password
               // still goes through getConnection(user, password), with a null password.
               if (user == null && password == null)
                  con = dataSource.getConnection();
               else
                  con = dataSource.getConnection(user, password);
            }
            else if (ds instanceof JCMCache)
            {
               JCMCache jcmCache = (JCMCache)ds;
               
               // A wait of zero skips polling and makes a single call with flag 2.
               if (secondsToWait != 0)
               {
                  // Polls once per second, at most secondsToWait times, until it gets a connection. A
                  // negative secondsToWait skips the loop and goes straight to the final call below.
                  while (con == null && secondsToWait-- > 0)
                  {
                     con = jcmCache.getConnection(1);
                     if (con == null)
                        Thread.sleep(1000);
                  }

                  // After polling fails, or straight away for a negative wait, one last call is
                  // made with flag 3, and its result, possibly null, is returned.
                  if (con == null)
                     con = jcmCache.getConnection(3);
               }
               else
                  con = jcmCache.getConnection(2);
            }
            else if(ds instanceof ConnectionSource)
            {
               // The nested source receives the same four arguments, and its result is cast to
               // Connection.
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

      // ds is never null here because con is only set inside the ds != null branch, and Hashtable
      // rejects null values.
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
      // Removing the entry means a second release of the same connection finds no entry and closes
      // it directly.
      Object                       dsObj   = 
         _hashtable.remove(conObj);

      if(dsObj != null)
      {
         // A connection bound directly in the context maps to itself and falls into the empty
         // branch, so it is left open.
         if( (dsObj instanceof javax.sql.DataSource) )
            conObj.close();
         else if (dsObj instanceof JCMCache)
            ((JCMCache)dsObj).releaseConnection(conObj);
         else if(dsObj instanceof ConnectionSource)
         {
            ((ConnectionSource)dsObj).releaseConnection(conObj, state);
         }
         else if(dsObj instanceof Connection)
            ;
      }
      else
         conObj.close();
   }

   /**
    * With forceRelease, each tracked connection is routed back through releaseConnection, and
    * per-connection failures are ignored so the rest still proceed. The table is emptied either
    * way, so without forceRelease the connections are only forgotten.
    */
   public void releaseAllConnections(boolean forceRelease)
   {
      if (forceRelease)
      {
         Enumeration keys = _hashtable.keys();

         while (keys.hasMoreElements())
         {
            try
            {
               releaseConnection(keys.nextElement(), null);
            }
            catch (Exception exc)
            { }
         }
      }
      
      _hashtable.clear();
   }
}
