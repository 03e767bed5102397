import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connects to the URL given as the first argument, creates a table, inserts rows through a
 * prepared statement and prints them back.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// Loads the driver class before getConnection; args[0] must be the JDBC URL, and without
		// an argument the array access throws.
		Class.forName("com.ellefen.jdbc.openedge.OpenEdgeDriver");
		try (Connection con = DriverManager.getConnection(args[0])) {
			try (Statement stmt = con.createStatement()) {
				stmt.execute("create table city (id integer primary key, name varchar(40))");
			}
			try (PreparedStatement insert = con.prepareStatement("insert into city values (?, ?)")) {
				String[] names = { "Bedford", "Burlington", "Lexington" };
				for (int i = 0; i < names.length; i++) {
					// Parameter indexes are 1-based, and ids run from 1, so the rows are 1
					// Bedford, 2 Burlington, 3 Lexington.
					insert.setInt(1, i + 1);
					insert.setString(2, names[i]);
					insert.executeUpdate();
				}
			}
			try (Statement stmt = con.createStatement();
				ResultSet rs = stmt.executeQuery("select id, name from city order by id")) {
				while (rs.next()) {
					System.out.println(rs.getInt(1) + " " + rs.getString(2));
				}
			}
		}
	}
}
