/*
 * Obtains connections by looking a name up in a JNDI context, which is the one passed in or a new
 * InitialContext. It handles a bound ConnectionSource or Connection and records each returned
 * connection against its bound object in _hashtable. releaseConnection uses that record to route
 * the connection back. Subclasses reuse the context and the table and add more bound kinds.
 */
package zalroto.powerj.db;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class JNDIConnectionSource implements ConnectionSource, Serializable
{
   /**
    * Maps each connection handed out to the object bound under its name; the entry is removed on
    * release.
    */
   protected Hashtable _hashtable;
   protected Context   _context;

   public JNDIConnectionSource(Context ctx) throws NamingException
   {
      _hashtable = null;
      _context   = null;

      // A null ctx means the default InitialContext, whose construction may throw NamingException.
      if(ctx != null)
         _context = ctx;
      else
         _context = new InitialContext();

      _hashtable = new Hashtable();
   }


   /**
    * Returns null when nothing usable is bound; a bound DataSource or JCMCache is not handled here
    * and also yields null.
    */
   public Object obtainConnection(
      String name, 
      Properties props, 
      int secondsToWait, 
      Object state) throws Exception
   {
      Connection con = null;
      Object    ds   = null;

      if(_context != null)
      {
         ds = _context.lookup(name);

         if(ds != null)
         {
            if(ds instanceof ConnectionSource)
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

      if(con != null)
      {
         _hashtable.remove(con);
         _hashtable.put(con, ds);
      }

      return(con);
   }


   /**
    * An untracked connection is closed outright, while one mapped to a directly bound Connection
    * is left open.
    */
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
         if(dsObj instanceof ConnectionSource)
         {
            ((ConnectionSource)dsObj).releaseConnection(conObj, state);
         }
         else if(dsObj instanceof Connection)
            ;
      }
      else
         conObj.close();
   }
}
