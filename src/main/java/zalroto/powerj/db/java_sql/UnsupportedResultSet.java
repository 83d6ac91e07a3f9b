/*
 * Gives a ResultSet implementation a default for each JDBC call listed here, and each default only
 * throws SQLFeatureNotSupportedException. A class implementing this interface therefore has to
 * write just the ResultSet methods that are not declared here, such as the plain getters and
 * navigation. It may override any default it does support, and the rest keep throwing. No default
 * reads or changes state. The interface has no public modifier, so only types in this package can
 * name it.
 */
package zalroto.powerj.db.java_sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * The java.sql.ResultSet methods that ExtendedResultSet does not support: JDBC updates, streams,
 * LOBs, typed objects and fetch settings. Each throws SQLFeatureNotSupportedException.
 */
interface UnsupportedResultSet extends ResultSet
{
	/**
	 * Neither call touches a row: each throws at once, so there are no pending updates to cancel
	 * and no row to delete.
	 */
	default void cancelRowUpdates() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void deleteRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Every overload here throws before its label or index is looked at, so an unknown label or an
	 * index out of range still gives SQLFeatureNotSupportedException rather than another
	 * SQLException.
	 */
	default Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Byte streams are refused by label and by index; a caller that wants the bytes of a column
	 * has to use a getter that the implementing class provides.
	 */
	default InputStream getAsciiStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default InputStream getAsciiStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default InputStream getBinaryStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default InputStream getBinaryStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * LOB access is refused, so a caller cannot get a Blob or Clob handle from this result set by
	 * label or by index.
	 */
	default Blob getBlob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Blob getBlob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Reader getCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Reader getCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Clob getClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Clob getClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Only the Calendar overloads of getDate are given defaults; the one-argument getDate is not
	 * declared here, so the implementing class must supply it.
	 */
	default Date getDate(String columnLabel, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Date getDate(int columnIndex, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * National character streams are refused in the same way as the plain character streams above.
	 */
	default Reader getNCharacterStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Reader getNCharacterStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * getNString throws instead of falling back to getString, so code written for national strings
	 * has to call getString on this result set.
	 */
	default String getNString(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default String getNString(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The typed getObject overloads and the type-map overloads throw; the one-argument getObject
	 * is not declared here and is left to the implementing class.
	 */
	default <T> T getObject(String columnLabel, Class<T> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Object getObject(String columnLabel, Map<String, Class<?>> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default <T> T getObject(int columnIndex, Class<T> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Object getObject(int columnIndex, Map<String, Class<?>> x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Refs, row ids and SQLXML values are refused for both the label and the index forms.
	 */
	default Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * As with getDate, only the Calendar forms of getTime and getTimestamp throw here; the
	 * one-argument forms must come from the implementing class.
	 */
	default Time getTime(String columnLabel, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Time getTime(int columnIndex, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Timestamp getTimestamp(String columnLabel, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default Timestamp getTimestamp(int columnIndex, Calendar x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Column values cannot be read as URL objects.
	 */
	default URL getURL(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default URL getURL(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The Unicode stream getters throw like the other stream getters.
	 */
	default InputStream getUnicodeStream(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default InputStream getUnicodeStream(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The insert row cannot be reached: insertRow, moveToInsertRow and moveToCurrentRow all throw,
	 * so the cursor never leaves the rows it was given.
	 */
	default void insertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void moveToCurrentRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void moveToInsertRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * refreshRow throws, so a row's values are never read again from the database.
	 */
	default void refreshRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The row-state queries throw rather than return false, so a caller that checks for deleted,
	 * inserted or updated rows must catch SQLFeatureNotSupportedException.
	 */
	default boolean rowDeleted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default boolean rowInserted() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default boolean rowUpdated() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Both fetch settings throw for every argument, including values that would leave the setting
	 * as it is; the getters for these settings are not declared here.
	 */
	default void setFetchDirection(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void setFetchSize(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * From here every updateXxx overload throws before it stores anything, so the values read stay
	 * as they are and updateRow has nothing to send.
	 */
	default void updateArray(String columnLabel, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateArray(int columnIndex, Array x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * All three forms are refused: the int length, the long length and no length.
	 */
	default void updateAsciiStream(String columnLabel, InputStream x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateAsciiStream(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateAsciiStream(int columnIndex, InputStream x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateAsciiStream(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateBigDecimal throws whether x is null or not.
	 */
	default void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The binary stream updates follow the same int, long and no-length pattern as the ASCII ones.
	 */
	default void updateBinaryStream(String columnLabel, InputStream x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBinaryStream(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBinaryStream(int columnIndex, InputStream x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBinaryStream(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Blob updates are refused whether the data comes as an InputStream, with or without a length,
	 * or as a Blob.
	 */
	default void updateBlob(String columnLabel, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBlob(String columnLabel, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBlob(String columnLabel, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBlob(int columnIndex, InputStream x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBlob(int columnIndex, InputStream x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBlob(int columnIndex, Blob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The primitive updates throw too, so not even a simple value can be changed in place.
	 */
	default void updateBoolean(String columnLabel, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBoolean(int columnIndex, boolean x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateByte(String columnLabel, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateByte(int columnIndex, byte x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Byte array updates throw before the array is read, so a null array gives the same exception.
	 */
	default void updateBytes(String columnLabel, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateBytes(int columnIndex, byte[] x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The character stream updates cover the int, long and no-length forms, and all of them throw.
	 */
	default void updateCharacterStream(String columnLabel, Reader x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateCharacterStream(int columnIndex, Reader x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Clob updates are refused for Reader and Clob sources alike.
	 */
	default void updateClob(String columnLabel, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateClob(String columnLabel, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateClob(int columnIndex, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateClob(int columnIndex, Clob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Date updates by label and by index throw.
	 */
	default void updateDate(String columnLabel, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateDate(int columnIndex, Date x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The floating point and integer updates below match the other primitive ones and throw for
	 * every value.
	 */
	default void updateDouble(String columnLabel, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateDouble(int columnIndex, double x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateFloat(String columnLabel, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateFloat(int columnIndex, float x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateInt(String columnLabel, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateInt(int columnIndex, int x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateLong(String columnLabel, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateLong(int columnIndex, long x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * National character stream updates have only the long and no-length forms here, as in
	 * ResultSet, and each throws.
	 */
	default void updateNCharacterStream(String columnLabel, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNCharacterStream(int columnIndex, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * NClob updates are refused for Reader and NClob sources.
	 */
	default void updateNClob(String columnLabel, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNClob(String columnLabel, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNClob(String columnLabel, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNClob(int columnIndex, Reader x, long y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNClob(int columnIndex, Reader x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNClob(int columnIndex, NClob x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Setting a national string is refused in the same way as setting a plain string.
	 */
	default void updateNString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * A column cannot be set to SQL NULL either.
	 */
	default void updateNull(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateNull(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The forms with a third int argument and those without it all throw, whatever that argument
	 * holds.
	 */
	default void updateObject(String columnLabel, Object x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateObject(String columnLabel, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateObject(int columnIndex, Object x, int y) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateObject(int columnIndex, Object x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * Ref and RowId updates throw for both the label and the index form.
	 */
	default void updateRef(String columnLabel, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateRef(int columnIndex, Ref x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * updateRow throws as well, so a caller cannot write a changed row back through this
	 * interface.
	 */
	default void updateRow() throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateRowId(String columnLabel, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateRowId(int columnIndex, RowId x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * SQLXML updates are refused by label and by index.
	 */
	default void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The short and String updates throw like every other update above.
	 */
	default void updateShort(String columnLabel, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateShort(int columnIndex, short x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateString(String columnLabel, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateString(int columnIndex, String x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	/**
	 * The last defaults, for Time and Timestamp, close the set: no update method is left that
	 * writes a value.
	 */
	default void updateTime(String columnLabel, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateTime(int columnIndex, Time x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
	default void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}
