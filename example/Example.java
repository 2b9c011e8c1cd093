/*
 * Connects to a server on the local host at the port given as the first argument, logging in with
 * the user and password given as the second and third arguments. It creates the table if it is
 * missing and empties it. It then inserts three rows by reusing one prepared statement with new
 * parameters, reads the rows back ordered by id and prints one line per row.
 */
package example;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Uses the driver through plain JDBC: connects, creates a table, inserts rows with a prepared
 * statement, reads them back and prints them.
 *
 * <p>Arguments: port, user, password of a running server.
 */
public final class Example {
    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // Loads the driver class so that DriverManager can find a driver for the zenith URL below.
        Class.forName("com.huawei.gauss.jdbc.ZenithDriver");
        // This builds the direct single-address URL form, so args[0] must be the port digits
        // alone.
        String url = "jdbc:zenith:@127.0.0.1:" + args[0];
        try (Connection conn = DriverManager.getConnection(url, args[1], args[2]);
            Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS example_fruit (id INT PRIMARY KEY, name VARCHAR(40), "
                + "price DECIMAL(8, 2))");
            // Clearing the table first lets the program run again without clashing on the primary
            // keys 1 to 3.
            st.executeUpdate("DELETE FROM example_fruit");
            try (PreparedStatement insert = conn.prepareStatement("INSERT INTO example_fruit VALUES (?, ?, ?)")) {
                String[] names = {"apple", "banana", "cherry"};
                for (int i = 0; i < names.length; i++) {
                    insert.setInt(1, i + 1);
                    insert.setString(2, names[i]);
                    // Unscaled value 125 times the row number with scale 2: rows 1, 2 and 3 get
                    // 1.25, 2.50 and 3.75, which fit DECIMAL(8, 2).
                    insert.setBigDecimal(3, BigDecimal.valueOf(125L * (i + 1), 2));
                    insert.executeUpdate();
                }
            }
            try (ResultSet rs = st.executeQuery("SELECT id, name, price FROM example_fruit ORDER BY id")) {
                while (rs.next()) {
                    // The columns are read by their 1-based position in the SELECT list.
                    System.out.println(rs.getInt(1) + " " + rs.getString(2) + " " + rs.getBigDecimal(3));
                }
            }
        }
    }
}
