/*
 * Obtains connections from a javax.sql.DataSource found by JNDI lookup, falling back to the base
 * handling of a bound ConnectionSource or Connection. The login timeout and credentials are taken
 * from the call's arguments and props. Every returned connection is recorded with its bound object
 * so releaseConnection knows whether to close it, pass it to the nested source or leave it.
 */
package zalroto.powerj.db;

import java.sql.Connection;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

public class JNDIDataSourceConnectionSource extends JNDIConnectionSource
{
   public JNDIDataSourceConnectionSource(Context ctx) throws NamingException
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
      String user = null, password = null;

      // user and password are read only from props; a null props means neither is sent.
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
               
               // secondsToWait becomes the DataSource login timeout in seconds, so it must be set
               // before either getConnection call.
               dataSource.setLoginTimeout(secondsToWait);

               // Only when both credentials are absent is the no-argument form used; a lone user
               // still goes through getConnection(user, password) with a null password.
               if (user == null && password == null)
                  con = dataSource.getConnection();
               else
                  con = dataSource.getConnection(user, password);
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

      // ds is non-null whenever con is, which the Hashtable entry requires.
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
         // A DataSource connection is simply closed, since no pool object is kept beyond the
         // lookup.
         if( (dsObj instanceof javax.sql.DataSource) )
            conObj.close();
         else if(dsObj instanceof ConnectionSource)
            ((ConnectionSource)dsObj).releaseConnection(conObj, state);
         else if(dsObj instanceof Connection)
            ;
      }
      else
         conObj.close();
   }
}
