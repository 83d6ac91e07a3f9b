package zalroto.powerj.db;

import java.sql.Types;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/*
 * A LocalizingFormatter provides formatting support reflecting local language
 * preferences. In particular, a LocalizingFormatter will format date, time,
 * and number fields to reflect the date style, time style, and decimal format
 * used by a particular locale. Column formatters can also be set for character
 * columns and other columns to specify custom column formatters.
 */
public class LocalizingFormatter extends DataFormatter
{
	
	static final long serialVersionUID = 6572621397630054581L;
	
   /*
    * The _formatters attribute contains the formatter used for each
    * formatted column, indexed by the logical column index minus one.
    */
   protected transient Format[] _formatters;

   /*
    * The _locale attribute specifies the locale whose format conventions
    * are used to format this class.
    */
   protected Locale _locale;
   
   /*
    * The _userFormatters attribute contains a set of formatters provided
    * by users.
    */
   protected Vector _userFormatters;
   
   /*
    * The _timeStyle attribute contains the time style used to format
    * time columns.
    */
   protected int _timeStyle;
   
   /*
    * The _dateStyle attribute contains the date style used to format
    * date columns.
    */
   protected int _dateStyle;

   public LocalizingFormatter()
   {
      this(null);
   }

   public LocalizingFormatter(Locale locale)
   {
      this(locale, null, null);
   }
   
   /**
    * A null locale makes every formatter factory use the JVM default locale. neighbor becomes this
    * formatter's source, and neighborTarget is given this formatter as its source, placing it
    * between the two.
    */
   public LocalizingFormatter(
      Locale locale,
      DataSource neighbor,
      DataTarget neighborTarget)
   {
      _formatters  = null;
      _userFormatters = null;

      _alwaysMap = true;
      setLocale(locale);
      // Both setters clear the built formatters only when the style actually changes.
      setDateStyle(DateFormat.MEDIUM);
      setTimeStyle(DateFormat.MEDIUM);
      
      if(neighbor != null)
         setDataSource(neighbor);
         
      if(neighborTarget != null)
         neighborTarget.setDataSource(this);
   }
   

   /*
    * Get or set the DateFormat style used for date columns.
    */
   public int getDateStyle()
   {
      return _dateStyle;
   }   
   public void setDateStyle(int dateStyle)
   {
      // A real change clears _formatters so the next getIndices rebuilds them with the new style.
      if(dateStyle != _dateStyle)
      {
         _dateStyle = dateStyle;
         resetIndices();
      }
   }   

   /*
    * Get or set the DateFormat style used for time columns.
    */
   public int getTimeStyle()
   {
      return _timeStyle;
   }   
   public void setTimeStyle(int timeStyle)
   {
      if(timeStyle != _timeStyle)
      {
         _timeStyle = timeStyle;
         resetIndices();
      }
   }   
   
   /*
    * Get a column formatter for use in formatting the specified column.
    */
   public Format getColumnFormatter(int logicalIndex)
   {
      Format newFormatter = null;
      
      // Building first ensures the lookup below sees formatters for the current style and column
      // set.
      getIndices(); // build _formatters array if necessary
      
      // Indices below 1 give null. A built formatter wins. Otherwise the user formatter is
      // returned directly, which also covers the case where no formatters could be built.
      if(logicalIndex < 1)
         newFormatter = null;
      else if( (_formatters != null) && 
               (logicalIndex <= _formatters.length) &&
               (_formatters[logicalIndex - 1] != null) )
         newFormatter = _formatters[logicalIndex - 1];
      else if( (_userFormatters != null) &&
               (logicalIndex <= _userFormatters.size()) )
         newFormatter = (Format)_userFormatters.elementAt(logicalIndex - 1);
      
      // If no formatter was found for this column, null is returned
      
      return newFormatter;
   }
   
   /*
    * Set a column formatter for use in formatting the specified column.
    */
   public void setColumnFormatter(int logicalIndex, Format columnFormatter)
   {
      if(_userFormatters == null)
         _userFormatters = new Vector();
         
      // A zero or negative index is ignored, though the Vector has already been created.
      if(logicalIndex > 0)
      {
         _userFormatters.ensureCapacity(logicalIndex + 1);
         
         // Pads with nulls so the 1-based index is in range. Setting column 3 on an empty list
         // gives size 3 with entries 0 and 1 null.
         if(_userFormatters.size() < logicalIndex)
            _userFormatters.setSize(logicalIndex);
            
         _userFormatters.setElementAt(columnFormatter, logicalIndex - 1);
         
         // Formatters list changed; reset indices and rebuild list.
         
         resetIndices();
      }
   }
   
   /*
    * Return the locale whose format conventions are used in formatting
    * data returned by this class.
    */
   public Locale getLocale()
   {
      return _locale;
   }   
   
   /*
    * Set the locale whose format conventions are used in formatting
    * data returned by this class.
    */
   public void setLocale(Locale locale)
   {
      // Changing the locale does not clear built formatters. They keep the previous locale until
      // resetIndices runs.
      _locale = locale;
   }   
   

   /*
    * Return the DataValue at the specified logical column index.
    */
   public ConstantDataValue getValue(int logicalIndex)
   {
      ConstantDataValue newValue = null;
      
      if(_source != null)
      {
         // The logical index is mapped to the source column. Only formatted columns are replaced
         // by a formatted copy.
         int neighborIndex = mapColumn(logicalIndex);
         newValue = _source.getValue(neighborIndex);
         
         if( (newValue != null) && isFormattedColumn(logicalIndex) )
         {
            DataValue formattedCopy = null;
            // Converts the 1-based logical index to the 0-based _formatters index.
            logicalIndex--;
            
            if( (_formatters != null) && 
               (logicalIndex >= 0) &&
               (logicalIndex < _formatters.length) &&
               (_formatters[logicalIndex] != null) )
            {
               try
               {

                  // The formatted string goes into a new value, so the value read from the source
                  // is not altered here.
                  formattedCopy = _source.createDataValue();
                  formattedCopy.setString((_formatters[logicalIndex]).format(
                     newValue.getObjectNoThrow()));
                  newValue   = formattedCopy;
               }
               catch(Exception e)
               { }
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
         
      // If this column is formatted, parse the text back into an object
      // before passing it on.

      int neighborIndex  = mapColumn(logicalIndex);

      // A mapped index below 1 means the column is not in the source, and the write is dropped.
      if(neighborIndex <= 0)
         return;
  
      if( (newValue != null) && isFormattedColumn(logicalIndex) )
      {
         DataValue formattedCopy = null;
         logicalIndex--;

         if( (_formatters != null) &&
             (logicalIndex >= 0) && 
             (logicalIndex < _formatters.length) &&
             (_formatters[logicalIndex] != null) )
         {
            try
            {
               // Formatted text is parsed back into an object before going to the source. A parse
               // failure passes the original value on unchanged.
               Object newObj = (_formatters[logicalIndex]).parseObject(
                  newValue.getStringNoThrow());

               formattedCopy = _source.createDataValue();
               formattedCopy.setObject(newObj);
               
               newValue = formattedCopy;
            }
            catch(Exception e)
            { }
         }
      }
      
      _source.setValue(neighborIndex, newValue);
   }
   
   /*
    * Reset the list of indices, so that it will be rebuilt during the
    * next call to getIndices. This is normally called when the data source
    * changes, or when a change is made to the list of columns to be
    * formatted.
    */
   public synchronized void resetIndices()
   {
      super.resetIndices();
      _formatters = null;
   }

   /*
    * Route to get a new currency formatter from the appropriate locale.
    */   
   public NumberFormat getCurrencyFormatter()
   {
      // Each call builds a new formatter. A null locale uses the default locale.
      return _locale != null ? 
         NumberFormat.getCurrencyInstance(_locale) :
         NumberFormat.getCurrencyInstance();
   }   

   /*
    * Route to get a new number formatter from the appropriate locale.
    */   
   public NumberFormat getNumberFormatter()
   {
      return _locale != null ?
         NumberFormat.getInstance(_locale) :
         NumberFormat.getInstance();
   }   
   
   /*
    * Route to get a new date formatter from the appropriate locale.
    */   
   public DateFormat getDateFormatter(int style)
   {
      DateFormat newFormatter = _locale != null ? 
         DateFormat.getDateInstance(style, _locale) :
         DateFormat.getDateInstance(style);
      // Lenient parsing accepts out-of-range fields; a month of 13 rolls into the next year.
      newFormatter.setLenient(true);
      return newFormatter;
   }   

   /*
    * Route to get a new time formatter from the appropriate locale.
    */   
   public DateFormat getTimeFormatter(int style)
   {
      DateFormat newFormatter = _locale != null ?
         DateFormat.getTimeInstance(style, _locale) :
         DateFormat.getTimeInstance(style);
      newFormatter.setLenient(true);
      return newFormatter;
   }   

   /*
    * Route to get a new date-time formatter from the appropriate locale.
    */   
   public DateFormat getDateTimeFormatter(int dateStyle, int timeStyle)
   {
      DateFormat newFormatter = _locale != null ?
         DateFormat.getDateTimeInstance(dateStyle, timeStyle, _locale) :
         DateFormat.getDateTimeInstance(dateStyle, timeStyle);
      newFormatter.setLenient(true);
      return newFormatter;
   }   
  
   /*
    * Return the list of indices associated with the columns of interest.
    */
   public synchronized int[] getIndices()
   {
      int[] indices = super.getIndices();
      
      // Formatters are built once per index set. Without column info _formatters stays null and
      // the build is retried on the next call.
      if( (indices != null) && (_formatters == null) && 
         (_columnInfo != null) )
      {
         _formatters = new Format[indices.length];
         
         for(int i = 0; i < _formatters.length; i++)
         {
            // Columns whose format state is false get no formatter.
            if( (_formatStates != null) && !_formatStates[i] )
               continue;
            
            // A user formatter at this position takes precedence. A null entry falls through to
            // the type-based choice.
            if( (_userFormatters != null) && (i < _userFormatters.size()) )
            {
               _formatters[i] = (Format)_userFormatters.elementAt(i);
               
               if(_formatters[i] != null)
                  continue;
            }
      
            DataColumn columnDesc = _columnInfo[i];
            
            if(columnDesc == null)
               continue;

            int columnType = columnDesc.getColumnType();
            
            // Column descriptions for non-character types are rewritten to VARCHAR because the
            // values are passed on as formatted strings. The original type stays in columnType for
            // the switch below.
            if( (columnType != Types.CHAR) &&
                (columnType != Types.VARCHAR) && 
                (columnType != Types.LONGVARCHAR) )
               columnDesc.setColumnType(Types.VARCHAR);
            
            if(columnDesc.isCurrency())
            {
               // With precision 10, the display size becomes 20.
               if(columnDesc.getPrecision() > 0)
                  columnDesc.setColumnDisplaySize(
                     columnDesc.getPrecision() * 2);
               _formatters[i] = getCurrencyFormatter();
            }
            else
            {
               // Types not listed, and character types, get no formatter, and their values pass
               // through unchanged.
               switch(columnType)
               {
                  case Types.LONGVARCHAR:
                  case Types.VARCHAR :
                  case Types.CHAR    : 
                     break;

                  case Types.SMALLINT :
                  case Types.TINYINT :
                  case Types.BIGINT :
                  case Types.INTEGER :
                  case Types.BIT :
                     _formatters[i] = getNumberFormatter();
                     ((NumberFormat)_formatters[i]).setParseIntegerOnly(true);
                     break;

                  case Types.DOUBLE :
                  case Types.REAL :
                  case Types.FLOAT   :
                     _formatters[i] = getNumberFormatter();
                     break;

                  case Types.DECIMAL :
                  case Types.NUMERIC :
                     _formatters[i] = getNumberFormatter();
                     // With scale 2, the value 5 is shown with two decimals, as in "5.00" for an
                     // English locale.
                     if(columnDesc.getScale() > 0)
                        ((NumberFormat)_formatters[i]).setMinimumFractionDigits(
                           columnDesc.getScale());
                     break;

                  case Types.DATE:
                     _formatters[i] = getDateFormatter(getDateStyle());
                     break;
   
                  case Types.TIME:
                     _formatters[i] = getTimeFormatter(getTimeStyle());
                     break;
   
                  case Types.TIMESTAMP:
                     _formatters[i] = getDateTimeFormatter(
                        getDateStyle(), getTimeStyle());
                     break;
               }
            }
         }
      }
      
      return indices;
   }
   
}
