package zalroto.powerj.db;

import java.beans.BeanInfo;
import java.sql.Types;

import zalroto.powerj.util.ClassMapper;
import zalroto.powerj.util.PropertyMapper;

public class DataSourceMapper extends ClassMapper implements DataTarget 
{ protected DataTargetHelper _dataHelper = new DataTargetHelper(this, DataTargetHelper.CELL);
 protected transient int    _indices[] = null;
 protected transient int    _types[]   = null;
 protected transient PropertyMapper _maps[] = null;

/**
 * Create a new object of class DataSourceMapper.
 */
public DataSourceMapper() 
{ this(null, null, null);
}

/**
 * Create a new object of class DataSourceMapper.
 * 
 * @param beanClass The Java Bean class to map.
 */
public DataSourceMapper(Class beanClass) 
{ this(beanClass, null, null);
}

/**
 * Create a new object of class DataSourceMapper.
 * 
 * @param beanClass The Java Bean class to map.
 * @param dataSource The data source to map.
 */
public DataSourceMapper(Class beanClass, DataSource dataSource) 
{ this(beanClass, dataSource, null);
}

/**
 * Create a new object of class DataSourceMapper.
 * 
 * @param beanClass The Java Bean class to map.
 * @param dataSource The data source to map.
 * @param beanInfo The bean info of the Java Bean class.
 */
public DataSourceMapper(Class beanClass, DataSource dataSource, BeanInfo beanInfo) 
{ super     (beanClass, null, beanInfo);
  setDataSource(dataSource);
  setDataColumns("*");
}

/**
 * Create a new object of class DataSourceMapper.
 * 
 * @param beanClass The Java Bean class to map.
 * @param dataSource The data source to map.
 * @param precheck if true, we'll try to precheck when mapping
 * 				the properties.
 */
public DataSourceMapper(Class beanClass, DataSource dataSource, boolean precheck) 
{ super     (beanClass, null, precheck);
  setDataSource(dataSource);
  setDataColumns("*");
}

public void resetContents()
{
}

/**
 * Check whether the analyze() method should be called again.
 * 
 * @return true when the current column indices still match the
 *         analyzed ones.
 */
public boolean checkMappings()
{	int indices[] = _dataHelper.getIndices();
	// Two null index arrays count as matching, so a target with no columns is not analyzed again.
	if(indices == null && _indices == null)
		return(true);
	if(indices == null || _indices == null)
		return(false);
	if(indices.length != _indices.length)
		return(false);
	for(int i = 0; i < indices.length; i++)
	 if(indices[i] != _indices[i])
	 	return(false);
	return(true);
}

protected void analyze()
{ _indices = _dataHelper.getIndices();
  _types   = null;
  _maps 	 = null; 
  // _types and _maps stay null when no columns resolve, and the write and read methods test for
  // that.
  if(_indices == null || _indices.length <= 0)
	return;
  DataSource	dataSource = getDataSource();
  DataColumn	dataColumn;
  String			propertyName;
  PropertyMapper	propertyMap;
  int				i;
  _types = new int[_indices.length];
  _maps  = new PropertyMapper[_indices.length];  
  for(i = 0; i < _indices.length; i++)
  { dataColumn = dataSource.getColumn(_indices[i]);
	_types[i] = dataColumn.getColumnType();
	propertyName = dataColumn.getColumnName();
 	// Mapping is tried first by column name; if that fails and the column label differs, the name
 	// entry is dropped and the label is tried.
 	propertyMap = addProperty(propertyName);
 	if(!propertyMap.isMapped())
	{ String fieldName = dataColumn.getColumnLabel();
	  if(fieldName.length() > 0 && !propertyName.equals(fieldName))
		{ removeProperty(propertyName);
		  propertyName = fieldName;
		  propertyMap = addProperty(propertyName);
		}
	}
 	// Columns without a matching bean property keep a null slot in _maps, so _maps stays
 	// index-aligned with _indices and _types.
 	if(propertyMap.isMapped())
 		_maps[i] = propertyMap;
 	else
 		removeProperty(propertyName);
   }
}

public Object coerceDataValue(ConstantDataValue dataValue, int type)
{	Object		object = null;
		if(dataValue != null && !dataValue.isNull())
			//try to extract object from data value without using try/catch (faster).	
			object = dataValue.getObjectNoThrow();
	// A null or SQL NULL value becomes a zero of the matching wrapper type for numeric and bit
	// columns so that primitive bean properties can be set; other types stay null.
	if(object != null)
		return(object);
	switch(type)
	{ case Types.BIGINT:
		object = new Long(0L);
		break;
	  case Types.INTEGER:
		object = new Integer(0);	
		break;
	  case Types.SMALLINT:
		object = new Short((short)0);
		break;
	  case Types.TINYINT:	
		object = new Byte((byte)0);	
		break;
	  case Types.BIT:		
		object = new Boolean(false);
		break;
	  case Types.REAL:		
		object = new Float(0);
		break;
	  case Types.FLOAT:
	  case Types.DOUBLE:
		object = new Double(0);
		break;
	}
	return(object);
}

public boolean writeToObject(Object object)
{ try
  { if(object == null)
		return(false);
	// The exact class must match; subclasses of the mapped bean class are rejected.
	if(object.getClass() != _class)
		return(false);
	if(_remapProperties)
	{ remapProperties();
	  analyze();
	}
	boolean success = true;
	if(_indices != null && _maps != null)
	{ DataSource dataSource = getDataSource();
	  Object objectValue;
	  for(int i = 0; i < _indices.length; i++)
	  { if(_maps[i] != null)
	   { objectValue = coerceDataValue(dataSource.getValue(_indices[i]), _types[i]);
		 // One failing property does not stop the rest; the result is false if any write failed.
		 try
		 { _maps[i].write(object, objectValue);
		 } catch(Exception e)
		 { success = false;
		 }
	    }
	  }
	}
	return(success);
  } catch(Throwable throwable)
  { throw(throwable);
  }
}

public boolean readFromObject(Object object)
{ try
  { if(object == null)
		return(false);
	if(object.getClass() != _class)
		return(false);
	if(_remapProperties)
	{ remapProperties();
	  analyze();
	}
	boolean success = true;
	if(_indices != null && _maps != null)
	{ DataSource 	dataSource 		= getDataSource();
	  DataValue		dataValue;
	  Object		objectValue;
	  // edit mode 0: the data source is not being edited yet
	  if(dataSource.getEditMode() == 0)
	  {	if(!dataSource.edit())
		 return(false);
	  }
	  for(int i = 0; i < _indices.length; i++)
	  { objectValue = null;
	 	if(_maps[i] != null)
		{ try
		  { objectValue = _maps[i].read(object);
		  } catch(Exception e)
		  { success = false;
		    continue;
		  }
			// A null property value is stored as a typed NULL using the column's SQL type.
			dataValue = dataSource.createDataValue();
		  if(objectValue != null)
				dataValue.setObject(objectValue);
		  else
			dataValue.setNull(_types[i]);
		  dataSource.setValue(_indices[i], dataValue);
	    }
	  }
	}
	return(success);
  } catch(Throwable throwable)
  { throw(throwable);
  }
}

public boolean readChangesFromObject(Object object)
{ try
  { if(object == null)
		return(false);
	if(object.getClass() != _class)
		return(false);
	if(_remapProperties)
	{ remapProperties();
	  analyze();
	}
	boolean success = true;
	if(_indices != null && _maps != null)
	{ DataSource	dataSource 		= getDataSource();
 	  DataValue		dataValue;
	  Object		objectValue;
	  for(int i = 0; i < _indices.length; i++)
	  { objectValue = null;
	    if(_maps[i] != null)
	 	{ boolean read = true;
			try
			{ objectValue = _maps[i].read(object);
			} catch(Exception e)
			{ success = false;
		  	  read 	= false;
			}
		  if(read)
		  { dataValue = dataSource.createDataValue();
		    if(objectValue != null)
				dataValue.setObject(objectValue);
		    else
				dataValue.setNull(_types[i]);
		    // Only values that differ from the current ones are written, and edit mode is entered
		    // lazily, so an unchanged bean leaves the row unedited.
		    if(dataValue.compareToNoThrow(dataSource.getValue(_indices[i]), -1) != 0)
		    { if(dataSource.getEditMode() == 0)
			   { if(!dataSource.edit())
					return(false);
			   }
		       dataSource.setValue(_indices[i], dataValue); 
		    }
			}
	    }
	  }
	}
	return(success);
  } catch(Throwable throwable)
  { throw(throwable);
  }
}

public DataSource getDataSource() 
{ return(_dataHelper.getDataSource());
}

public void setDataSource(DataSource source) 
{ _dataHelper.setDataSource(source);
}

public String getDataColumns() 
{ return(_dataHelper.getDataColumns());
}

public void setDataColumns(String columns) 
{ _dataHelper.setDataColumns(columns);
}

public boolean getDataTrackRow()
{ return(_dataHelper.getDataTrackRow());
}

public void setDataTrackRow(boolean dataTrackRow)
{ _dataHelper.setDataTrackRow(dataTrackRow);
}

public Object getTargetObject()
{ return(this);
}

public void dataOpen(DataTargetEvent event)
{ _dataHelper.defaultDataOpen(event);
  if(_remapProperties)
			  		  { remapProperties();
 }
	// analyze runs after defaultDataOpen has reset the indices, so it sees the columns of the
	// newly opened source.
	analyze();
}

public void dataAvailable(DataTargetEvent event)
{ _dataHelper.defaultDataAvailable(event);
}

public void dataGuardRow(DataTargetEvent event)
{
}

public void dataRequest(DataTargetEvent event)
{
}

public void dataClose(DataTargetEvent event)
{ _dataHelper.defaultDataClose(event);
}
}
