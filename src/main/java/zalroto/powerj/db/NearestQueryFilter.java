/*
 * Keeps only Query objects, ranked by how close their owner sits to the given component.
 */
package zalroto.powerj.db;

import java.awt.Component;

public class NearestQueryFilter extends NearestOwnerFilter
{
   public NearestQueryFilter(Component owner)
   {
      super(owner);
   }

   protected boolean addToList(Object o)
   {
      return (o instanceof Query);
   }
}
