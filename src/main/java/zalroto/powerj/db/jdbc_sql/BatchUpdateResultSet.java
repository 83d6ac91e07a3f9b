/*
 * Builds a result set for batched row changes: the metadata gains one trailing BINARY column named
 * BatchUpdateFlags, and each row stores a byte array in that column. Byte 0 of the array is a row
 * action (NORMAL, DELETE, UPDATE, INSERT, INVALID), and byte j+1 holds OR-ed IGNORE/PRIMARY/NULL
 * bits for data column j. convertMetaData adds the column, and getOriginalMetaData removes it
 * again. insertDataRows and appendDataRows walk a DataRowCache, choose an action for each row and
 * pass it to the protected addDataRow. That method copies only the values the action needs into a
 * new row.
 */
package zalroto.powerj.db.jdbc_sql;

import jdbc.sql.ResultSet;
import jdbc.sql.ResultSetMetaData;
import jdbc.sql.SQLException;
import jdbc.sql.Types;

import zalroto.powerj.db.ConstantDataValue;
import zalroto.powerj.db.ConstantSimpleValue;
import zalroto.powerj.db.DataColumn;
import zalroto.powerj.db.DataRow;
import zalroto.powerj.db.DataRowCache;
import zalroto.powerj.db.DataSourceBase;

public class BatchUpdateResultSet extends ExtendedResultSet
{
	static final long serialVersionUID = -4455868901868049471L;
	/**
	 * Row action codes, written into byte 0 of the flags array and read back by getRowFlags.
	 */
	public static final int NORMAL_ROW =0;
	public static final int DELETE_ROW =1;
	public static final int UPDATE_ROW =2;
	public static final int INSERT_ROW =3;
	public static final int INVALID_ROW =4;

	/**
	 * Column flag bits, OR-ed together; for example IGNORE_COLUMN | NULL_COLUMN gives 5.
	 */
	public static final int IGNORE_COLUMN =1;
	public static final int PRIMARY_COLUMN =2;
	public static final int NULL_COLUMN =4;
	
	/**
	 * When true, addFlagsColumn replaces every column label, the flags column's label included,
	 * with "MD: " plus that column's encode(false) text.
	 */
	private boolean _encodeMetaData =true;
	public BatchUpdateResultSet() 
	{
	}

	public BatchUpdateResultSet(ResultSetMetaData rsMeta) throws SQLException 
	{
		super(rsMeta);
	}

	public BatchUpdateResultSet(ResultSet rs) throws SQLException 
	{
		super(rs);
	}

	/**
	 * Clones each existing column and appends the flags column, sized one byte per column plus
	 * one; 3 data columns give BINARY(4) with display size 8. setColumnList runs last, so on an
	 * exception temp keeps its old column list.
	 */
	public ExtendedResultSetMetaData addFlagsColumn(ExtendedResultSetMetaData temp)
	{
		try
		{
			int colCount =temp.getColumnCount();
			int colCount2 =colCount +1;
		
			DataColumn cols[] =temp.getColumnList();
			DataColumn cols2[] =new DataColumn[colCount2];
			for(int j=0;j<colCount;j++)
			{
				cols2[j] =(DataColumn)cols[j].clone();
			}
			cols2[colCount] =new DataColumn();

			cols2[colCount].setNullable(0);
			cols2[colCount].setColumnDisplaySize(colCount2 *2);
			cols2[colCount].setColumnLabel("BatchUpdate Flags ");
			cols2[colCount].setColumnName("BatchUpdateFlags");
			cols2[colCount].setSQLColumnName("BatchUpdateFlags");
			cols2[colCount].setColumnType(Types.BINARY);
			cols2[colCount].setColumnTypeName("BINARY(" +colCount2 +")");
			cols2[colCount].setPrecision(colCount2);
			
			if(_encodeMetaData)for(int j=0;j<cols2.length;j++)
			{
				cols2[j].setColumnLabel("MD: " +cols2[j].encode(false));
			}
			
			temp.setColumnList(cols2);
		}catch(Exception ex){this.triggerExceptionThrown(ex,"addFlagsColumn");}
		return temp;

	}

    public boolean getEncodeMetaData()
    {
        return _encodeMetaData;
    }

    public void setEncodeMetaData(boolean set)
    {
        _encodeMetaData =set;
    }



	/**
	 * Tries decodeMetaData first and falls back to plain metadata when that returns null. A
	 * trailing BatchUpdateFlags column is then dropped. Exceptions are swallowed, so the result
	 * may be null.
	 */
	public ExtendedResultSetMetaData getOriginalMetaData()
	{
		ExtendedResultSetMetaData md =null;
		try
		{
			md =ExtendedResultSetMetaData.decodeMetaData(this.getMetaData());
			if(md ==null)md =new ExtendedResultSetMetaData(this.getMetaData(),getTraceToLog(),getMetaDataFlags());
			int colCount =md.getColumnCount();
			if(colCount >0 &&md.getSQLColumnName(colCount).equals("BatchUpdateFlags"))
			{
				DataColumn cols[] =md.getColumnList();
				DataColumn cols2[] =new DataColumn[cols.length -1];
				for(int j=0;j<cols2.length;j++)
				{
					cols2[j] =(DataColumn)cols[j].clone();
				}

				md.setColumnList(cols2);
			}
		}catch(Exception ex){}
		return md;
	}
	protected ExtendedResultSetMetaData convertMetaData(ResultSetMetaData rsMetaData)
	{
		ExtendedResultSetMetaData temp =null;
		try
		{
			temp =new ExtendedResultSetMetaData(rsMetaData,getTraceToLog(),getMetaDataFlags());
			boolean doAdd =true;

			//check if BatchUpdateFlags exists -- only add the flags at the end if not present
			int colCount =temp.getColumnCount();
			if(colCount >0)try
			{
				// The flags column is treated as present only when the last column is BINARY and
				// is also named BatchUpdateFlags; otherwise a second one is appended.
				doAdd =!(temp.getColumnType(colCount) ==Types.BINARY && temp.getColumnName(colCount).equals("BatchUpdateFlags") );
			}catch(SQLException ex){}

			if(doAdd)temp =this.addFlagsColumn(temp);
		}catch(Exception ex){this.triggerExceptionThrown(ex,"convertMetaData");}
		return temp;

	}


	/**
	 * Returns byte 0 of the last column's bytes. It returns INVALID_ROW when there is no value,
	 * when the bytes are null, or when reading them throws, for example on an empty array.
	 */
	public int getRowFlags()
	{
		int result =INVALID_ROW;
		ConstantDataValue dv =this.getValue(this.getColumnCount());
		if(dv !=null)
		{
			try
			{
				byte arr[] =dv.getBytes();
				if(arr !=null)result =(int)arr[0];
			}catch(Exception ex){}
		}
		return result;
	}
	public void setRowFlags(int flags)
	{
		ConstantDataValue dv =this.getValue(this.getColumnCount());
		if(dv !=null)
		{
			try
			{
				byte arr[] =dv.getBytes();
				if(arr !=null)arr[0] =(byte)flags;
			}catch(Exception ex){}
		}
	}
	
	/**
	 * cnum indexes the array directly, so it is the 1-based column number: cnum 2 reads the flags
	 * of data column index 1, and cnum 0 reads the row action. An index past the end gives 0.
	 */
	public int getColumnFlags(int cnum)
	{
		int result =0;
		ConstantDataValue dv =this.getValue(this.getColumnCount());
		if(dv !=null)
		{
			try
			{
				byte arr[] =dv.getBytes();
				if(arr !=null &&arr.length >cnum)result =(int)arr[cnum];
			}catch(Exception ex){}
		}
		return result;
	}
	/**
	 * Writes into the array returned by getBytes, so the change applies only if that array is the
	 * stored one; out-of-range cnum is ignored.
	 */
	public void setColumnFlags(int cnum,int flags)
	{
		ConstantDataValue dv =this.getValue(this.getColumnCount());
		if(dv !=null)
		{
			try
			{
				byte arr[] =dv.getBytes();
				if(arr !=null &&arr.length >cnum)arr[cnum] =(byte)flags;
			}catch(Exception ex){}
		}
	}
	public DataRow insertEmptyRow()
	{
		// bc includes the flags column, so the loop covers bc-1 data columns and the flags value
		// goes in slot bc-1.
		int bc =this.getColumnCount();
		DataRow dr =new DataRow(this,bc);
		
		DataColumn columns[] =super._resultSetMetaData.getColumnList();
		byte arr[] =new byte[bc +1];
		arr[0] =(byte)INSERT_ROW;
		for(int j=0;j<bc -1;j++)
		{
			int ignoreflag =IGNORE_COLUMN | NULL_COLUMN;
			// Primary key columns get PRIMARY_COLUMN alone; every other column is marked ignored
			// and null (5).
			if(columns[j].isPrimaryKey())ignoreflag =PRIMARY_COLUMN;
			arr[j +1] =(byte)ignoreflag; 
		}

		dr.columnValues[bc -1] =new ConstantSimpleValue(arr);
		for(int j=0;j<dr.columnStates.length;j++)
			dr.columnStates[j] =INSERT_ROW;

		boolean result =this.addDataRow(dr);
		return result ?dr :null;
	}
	/**
	 * Copies sour into a new row linked back through masterRow. Checks run in order: primary key,
	 * then fullInsert, then includeIdent with a searchable column, then a NULL_COLUMN bit in
	 * colFlags. Columns that pass none of them stay null and are flagged IGNORE_COLUMN.
	 */
	protected boolean addDataRow(DataRow sour,int rowAction,boolean fullInsert,int colFlags[],boolean includeIdent)
	{
		if(sour ==null)return false;

		int bc =this.getColumnCount();
		DataRow dest =new DataRow(this,bc);
		DataColumn columns[] =super._resultSetMetaData.getColumnList();

		byte arr2[] =new byte[bc +1];//1st byte = rowAction flag
		dest.masterRow =sour;
		
		
		arr2[0] =(byte)rowAction;
		// Stops at the shorter of the data columns and sour's values; flag bytes past that stay 0
		// and values stay null.
		for(int j=0;j<bc -1 &&j <sour.columnValues.length;j++)
		{
			byte ignoreFlag =IGNORE_COLUMN;
			boolean include =false; //if false the value is left null in the output row

			if(columns[j].isPrimaryKey()) //primary keys always included
			{
				include =true;
				ignoreFlag =PRIMARY_COLUMN;
			}
			else if(fullInsert) //include all non-primary key columns
			{
				include =true;
				ignoreFlag =0;
			}
			else if(includeIdent && columns[j].isSearchable()) //include searchable (non primary) columns
			{
				include =true;
				ignoreFlag =0;
			}
			else if(rowAction ==INSERT_ROW)
			{
				// colFlags is read here and in the next branch only; with fullInsert true it is
				// never consulted.
				if((colFlags[j] &NULL_COLUMN)!=0)
				{
					include =true;
					ignoreFlag =0;
				}
			}
			else if(rowAction !=DELETE_ROW)
			{
				//rowAction is UPDATE
				if((colFlags[j] &NULL_COLUMN)!=0)
				{
					//include columns flagged as null so that their values get reset
					include =true;
					ignoreFlag =0;
				}
			}
			// The NULL bit is added even to included columns; an UPDATE column flagged null in
			// colFlags with a null source value ends with flags 4.
			if(sour.columnValues[j] ==null || sour.columnValues[j].isNull())
			{
				ignoreFlag |=NULL_COLUMN;
			}
			
			if(include)
			{
				dest.columnValues[j] =sour.columnValues[j];
			}
			arr2[j +1] =(byte)ignoreFlag;
		}

		dest.columnValues[bc -1] =new ConstantSimpleValue(arr2);
		for(int j=0;j<dest.columnStates.length;j++)dest.columnStates[j] =INSERT_ROW;

        return this.addDataRow(dest);
		
		
	}
	/**
	 * Every row goes through as INSERT with fullInsert true, so all values are copied. One failure
	 * makes the result false, but the remaining rows are still added.
	 */
	public boolean insertDataRows(DataRowCache cache)
	{
		boolean result=true;
		if(cache !=null)
		{
			int bc =cache.getDataRowCount();
			for(int j=0;j<bc;j++)
			{
				DataRow dr =cache.getDataRow(j);
				if(dr !=null)
				{
					if(!this.addDataRow(dr,INSERT_ROW,true,dr.columnStates,false))
						result =false;
				}
			}
			
		}
		return result;
	}

	/**
	 * Rows are added in cache order. The result is false if any addDataRow call for the rows
	 * themselves fails; the results of old-row copies are ignored.
	 */
	public boolean appendDataRows(DataRowCache cache,boolean fullUpdate,boolean includeOldRows,boolean applyDeletions,boolean includeIdent)
	{
		boolean result=true;
		if(cache !=null)
		{
			int bc =cache.getDataRowCount();
			for(int j=0;j<bc;j++)
			{
				DataRow dr =cache.getDataRow(j);
				if(dr == null)continue;
				
				int rowAction =INVALID_ROW;

				//find the rowAction first; applyDeletions overrides the row state
				if(applyDeletions)rowAction =DELETE_ROW;
				else if ((dr.rowState & 4)!=0) rowAction =INVALID_ROW;
				else if ((dr.rowState & 2)!=0) rowAction =INSERT_ROW;
				else if ((dr.rowState & 1)!=0) rowAction =UPDATE_ROW;	

				if(dr.masterRow != null &&rowAction ==UPDATE_ROW &&includeOldRows)
				{
					// With includeOldRows, an update's original row is added first as NORMAL_ROW,
					// so it directly precedes the new values.
					this.addDataRow(dr.masterRow,NORMAL_ROW,fullUpdate,dr.columnStates,includeIdent);
				}
				else if (dr.masterRow != null &&rowAction ==DELETE_ROW)
				{
					//deletions use the original values
					dr =dr.masterRow;
				}
				if(!this.addDataRow(dr,rowAction,fullUpdate,dr.columnStates,includeIdent))result =false;
				
			}
			
		}
		return result;
	}


	protected String toStringAppendDataRowInfo(DataRow sampleRow)
	{
		return super.toStringAppendDataRowInfo(sampleRow);
	}

}
