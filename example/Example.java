import java.math.BigDecimal;

import zalroto.powerj.db.java_sql.JDBCConnectionSource;
import zalroto.powerj.db.java_sql.Query;
import zalroto.powerj.db.java_sql.Transaction;

/**
 * Creates a small table in an in-memory H2 database, connects a Transaction, opens a Query,
 * prints the rows, changes one value and saves it, then prints the rows again.
 * Run from the repository root: mvn -B -q -Pexample compile exec:java
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		Transaction t = new Transaction();
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive while no connection is open.
		// Without it, H2 drops the table when the last connection closes.
		t.setDataSource("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1");
		t.setUserID("sa");
		t.setPassword("");
		t.setConnectionSource(new JDBCConnectionSource("org.h2.Driver"));
		if (!t.connect())
			throw new IllegalStateException("cannot connect: " + t.getLastExceptionThrown());

		Query q = (Query)t.createQuery("items", false);
		q.setSQL("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(20), PRICE DECIMAL(10,2))");
		q.execute();
		String[] names = { "apple", "pear", "plum" };
		q.setSQL("INSERT INTO ITEM VALUES (?, ?, ?)");
		for (int i = 0; i < names.length; i++)
		{
			q.setParameter(1, i + 1);
			q.setParameter(2, names[i]);
			// The prices come out as 1.25, 2.25 and 3.25 for IDs 1 to 3.
			q.setParameter(3, new BigDecimal(i + 1).add(new BigDecimal("0.25")));
			q.execute();
		}

		q.setSQL("SELECT ID, NAME, PRICE FROM ITEM ORDER BY ID");
		q.setPrimaryKeyColumns("ID");
		q.open();
		print(q);

		// Row 2 in ID order is pear, the row the message below names.
		q.absolute(2);
		q.setValue("PRICE", new BigDecimal("9.99"));
		System.out.println(q.update() ? "saved the new price of pear" : "update failed: " + q.getLastExceptionThrown());

		// Reopening reads the rows again, so the saved 9.99 shows.
		q.open();
		print(q);
		q.close();
		t.disconnect();
	}

	static void print(Query q) throws Exception
	{
		q.before();
		while (q.next())
			System.out.println(q.getStringValue(1) + "  " + q.getStringValue(2) + "  " + q.getStringValue(3));
	}
}
