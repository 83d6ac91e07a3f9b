/*
 * Keeps only DataSource objects, ranked by how close their owner sits to the given component.
 */
package zalroto.powerj.db;

import java.awt.Component;

public class NearestDataSourceFilter extends NearestOwnerFilter
{
   public NearestDataSourceFilter(Component owner)
   {
      super(owner);
   }
   protected boolean addToList(Object o)
   {
      return (o instanceof DataSource);
   }
}
