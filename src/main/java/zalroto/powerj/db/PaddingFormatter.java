package zalroto.powerj.db;

import java.sql.Types;

/*
 * A PaddingFormatter provides support for handling fixed-length character
 * columns. It removes trailing padding from values when they are retrieved,
 * and pads character strings with spaces before sending them to the source.
 */
public class PaddingFormatter extends DataFormatter
{
	
	static final long serialVersionUID = 6572621397630054581L;
	
   /*
    * The _removeOnGet attribute specifies whether padding should be removed
    * from formatted character columns when data is retrieved.
    */
   protected boolean _removeOnGet;
   
   /*
    * The _padOnSet attribute specifies whether padding should be added to
    * character values when they are sent to the database.
    */
   protected boolean _padOnSet;

   /*
    * The _useDisplaySize attribute specifies whether the display size of the
    * column should be used to pad the data. If false, the padded length is
    * taken from the first non-empty value retrieved for the column.
    */
   protected boolean _useDisplaySize;

   /*
    * The _paddings attribute contains the padded length of each formatted
    * column: -1 for non-character columns, 0 while the length is unknown.
    */
   protected transient int[] _paddings;

   public PaddingFormatter()
   {
      this(true, true, true);
   }

   /**
    * The default constructor enables removing, padding and using the display size.
    */
   public PaddingFormatter(
      boolean removeOnGet, 
      boolean padOnSet,
      boolean useDisplaySize)
   {
      _paddings      = null;

      _removeOnGet   = removeOnGet;
      _padOnSet      = padOnSet;
      _useDisplaySize = useDisplaySize;

      _alwaysMap = true;
   }

   public boolean getUseDisplaySize()                              { return _useDisplaySize; }
   public void    setUseDisplaySize(boolean useDisplaySize)        { _useDisplaySize = useDisplaySize; }

   /*
    * Return the DataValue at the specified logical column index.
    */
   public ConstantDataValue getValue(int logicalIndex)
   {
      ConstantDataValue newValue = null;
      
      if(_source != null)
      {
         int neighborIndex = mapColumn(logicalIndex);
         newValue = _source.getValue(neighborIndex);
         
         // Padding is removed only from formatted columns, and only when _removeOnGet is set.
         if( (newValue != null) && _removeOnGet && 
             isFormattedColumn(logicalIndex) )
         {
            logicalIndex--;

            String value = newValue.toString();
            int length   = value.length();

            if(length > 0)
            {
               // While the width is unknown (0), the first non-empty value fixes it from its
               // untrimmed length, so "AB   " sets it to 5.
               if(_paddings[logicalIndex] == 0) 
                  _paddings[logicalIndex] = length;

               // Trims only when the last character is a space or control character. trim also
               // strips leading blanks, so "  AB  " becomes "AB".
               if(value.charAt(length - 1) <= ' ')
                  newValue = new ConstantSimpleValue(value.trim());
            }         
         }
         
      }
      
      return newValue;
   }   
         
   /*
    * Set the DataValue at the specified logical column index.
    */
   public void setValue(int logicalIndex, ConstantDataValue newValue)
   {
      if(_source == null)
         return;
         
      // If this column is padded, truncate or pad the text to the
      // padded length.

      int neighborIndex  = mapColumn(logicalIndex);

      if(neighborIndex <= 0)
         return;
  
      if(_padOnSet && isFormattedColumn(logicalIndex))
      {
         logicalIndex--;

         // Only a known positive width changes the value. A width of -1 (not CHAR) or 0 (still
         // unknown) passes the value on as given.
         if( (_paddings != null) &&
             (logicalIndex >= 0) &&
             (logicalIndex < _paddings.length) &&
             (_paddings[logicalIndex] > 0) )
         {
            // A null value counts as empty, so with width 4 it is sent as four spaces.
            String value  = newValue != null ? newValue.toString() : "";

            // Longer text is cut to the width: "ABCDE" with width 3 becomes "ABC".
            if(value.length() > _paddings[logicalIndex])
               newValue = new ConstantSimpleValue(
                  value.substring(0, _paddings[logicalIndex]));
            else if(value.length() < _paddings[logicalIndex])
            {
               StringBuffer newValueBuffer = new StringBuffer(value);

               while(newValueBuffer.length() < _paddings[logicalIndex])
                   newValueBuffer.append(' ');

               newValue = new ConstantSimpleValue(newValueBuffer.toString());
            }
         }
      }
      
      _source.setValue(neighborIndex, newValue);
   }
   
   /*
    * Reset the list of indices, so that it will be rebuilt during the
    * next call to getIndices. This is normally called when the data source
    * changes, or when a change is made to the list of columns to be
    * padded.
    */
   public synchronized void resetIndices()
   {
      super.resetIndices();
      _paddings = null;
   }

   /*
    * Return the list of indices associated with the columns of interest.
    */
   public synchronized int[] getIndices()
   {
      int[] indices = super.getIndices();
      
      if( (indices != null) && (_paddings == null) )
      {
         _paddings = new int[indices.length];
         
         for(int i = 0; i < _paddings.length; i++)
         {
            // indices[i] is the source column used for the description. Only CHAR columns are
            // padded; VARCHAR gets -1.
            DataColumn columnDesc = _source.getColumn(indices[i]);
            
            if( (columnDesc != null) && 
               (columnDesc.getColumnType() == Types.CHAR) )
            {
               // Without the display size, the width stays 0 until getValue learns it from the
               // first non-empty value.
               if(_useDisplaySize)
                  _paddings[i] = columnDesc.getColumnDisplaySize();
               else
                  _paddings[i] = 0;
            }
            else
               _paddings[i] = -1;

         }
         
      }
      
      return indices;
   }
   
}
