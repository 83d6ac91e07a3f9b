package zalroto.powerj.db;

/**
 * A JDBC driver class Transaction.createFromDriver has seen, with the Transaction class that
 * serves it.
 */
class DriverInfo
{
	String	driverName;
	Class	driverFactory;
	Class	transactionFactory;
	boolean	driverRegistered;

	DriverInfo()
	{
	}
}
