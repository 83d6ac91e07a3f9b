/*
 * Filters an array of objects and sorts the survivors by how near each object's owner is to a
 * reference component in the AWT containment tree. An object's owner is taken from Owned.getOwner
 * or Component.getParent. compare first ranks owners that lie on the reference component's
 * ancestor chain, then owners inside the subtree of the nearest such ancestor. Subclasses narrow
 * the set by overriding addToList.
 */
package zalroto.powerj.db;

import java.awt.Component;

import zalroto.powerj.util.CompareRoutine;
import zalroto.powerj.util.HeapSortableVector;
import zalroto.powerj.util.ObjectFilter;
import zalroto.powerj.util.Owned;

public class NearestOwnerFilter implements ObjectFilter, CompareRoutine
{
   private Component _owner;

   public NearestOwnerFilter(Component owner)
   {
      _owner = owner;
   }

   /**
    * Null elements and those rejected by addToList are dropped before sorting; the result is never
    * null, and a null input gives an empty array.
    */
   public Object[] filter(Object[] set)
   {
      Object[] filtered = null;

      if(set != null)
      {
         HeapSortableVector data = new HeapSortableVector();

         for(int i = 0; i < set.length; i++)
            if((set[i] != null) && addToList(set[i]))
               data.addElement(set[i]);

         data.heapsort(this, 0, null);
         filtered = data.getArray();
      }

      return (filtered != null) ? filtered : new Object[0];
   }
   

   /**
    * True when p is c itself or one of its ancestors.
    */
   protected boolean parentOf(Component p, Component c)
   {
      for(; c != null; c = c.getParent())
         if(c == p)
            return true;

      return false;
   }

   /**
    * Reference panel P inside frame F with first=F and second=P: the walk meets P before F, so it
    * returns 1 and P sorts ahead.
    */
   protected int compareComponentOwners(Component  first, Component second)
   {
      for(Component owner = _owner; owner != null; owner = owner.getParent())
        if(first == owner && second == owner)
           return 0;
        else if(first == owner)
	   return -1;
	else if(second == owner)
	   return 1;
 
      // Reference P, first owned by Q (P's sibling under F), second owned by R (P's child): at P
      // only R is inside P, so 1 is returned and R sorts ahead.
      for(Component owner = _owner; owner != null; owner = owner.getParent())
      {
	 boolean firstIsParentComp  = parentOf(owner, first),
	         secondIsParentComp = parentOf(owner, second);

	 if(firstIsParentComp && secondIsParentComp)
	    return 0;
	 else if(firstIsParentComp)
	    return -1;
	 else if(secondIsParentComp)
	    return 1;
      }

      // Owners unrelated to any ancestor of the reference component give -1, putting first ahead.
      return -1;
   }

   protected int compareUnknownOwners(Object first, Object second)
   {
      return -1;
   }

   public int compare(Object first, Object second)
   {
      Object firstOwner = null, secondOwner = null;

      if(first instanceof Owned)
         firstOwner = ((Owned)first).getOwner();
      else if(first instanceof Component)
         firstOwner = ((Component)first).getParent();

      if(second instanceof Owned)
         secondOwner = ((Owned)second).getOwner();
      else if(second instanceof Component)
         secondOwner = ((Component)second).getParent();

      // Objects with the same owner compare equal, and those with no owner sort after those with
      // one.
      if(firstOwner == secondOwner)
         return 0;
      else if(firstOwner == null)
         return 1;
      else if(secondOwner == null)
         return -1;
      else if(firstOwner instanceof Component && secondOwner instanceof Component)
         return compareComponentOwners((Component)firstOwner, (Component)secondOwner);
      else
         return compareUnknownOwners(firstOwner, secondOwner);
   }

   protected boolean addToList(Object o)
   {
      return true;
   }
}
