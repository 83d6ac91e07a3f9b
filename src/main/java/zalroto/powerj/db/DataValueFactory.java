package zalroto.powerj.db;

/**
 * Creates the data values of a data source.
 */
public interface DataValueFactory
{
    public DataValue createDataValue();
    public DataValue createDataValue(int type);
    /**
     * Gives a NULL of the given SQL type as a constant value.
     */
    public ConstantDataValue createNullDataValue(int type);
}
