/*
 * Keeps only Transaction objects, ranked by how close their owner sits to the given component.
 */
package zalroto.powerj.db;

import java.awt.Component;

public class NearestTransactionFilter extends NearestOwnerFilter
{
   public NearestTransactionFilter(Component owner)
   {
      super(owner);
   }

   protected boolean addToList(Object o)
   {
      return (o instanceof Transaction);
   }
}
