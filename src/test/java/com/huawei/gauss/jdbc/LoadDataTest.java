/*
 * Writes a three-row file with '|' between fields into a temporary folder, creates a table, and
 * runs the same LOAD DATA once as a PreparedStatement and once as a plain Statement. Each run must
 * report 3 rows. The table must then hold each row twice.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * LOAD DATA: the driver sends the rows of a client-side file, the server inserts them.
 */
class LoadDataTest extends ServerTestBase {
    @Test
    void loadsAFileThroughPreparedAndPlainStatements(@TempDir Path dir) throws IOException, SQLException {
        Path file = dir.resolve("fruit.txt");
        // The lines end with "\n", "\r\n" and nothing at all, so both line endings and a missing
        // final newline must be read as row ends.
        Files.write(file, "1|apple|150\n2|banana|120\r\n3|cherry|8".getBytes(StandardCharsets.UTF_8));
        // The file's absolute path is placed inside the quotes of the SQL text.
        String load = "LOAD DATA INFILE '" + file + "' INTO TABLE load_fruit FIELDS TERMINATED BY '|'";
        try (Connection conn = connect(); Statement st = conn.createStatement()) {
            st.executeUpdate("CREATE TABLE load_fruit (id INT, name VARCHAR(20), grams INT)");
            try (PreparedStatement ps = conn.prepareStatement(load)) {
                assertEquals(3, ps.executeUpdate());
            }
            assertEquals(3, st.executeUpdate(load));
            // Ordering by id and name puts the two copies of each row next to each other, matching
            // the expected list.
            try (ResultSet rs = st.executeQuery("SELECT id, name, grams FROM load_fruit ORDER BY id, name")) {
                for (String expected : new String[] {"1 apple 150", "1 apple 150", "2 banana 120",
                    "2 banana 120", "3 cherry 8", "3 cherry 8"}) {
                    assertTrue(rs.next());
                    assertEquals(expected, rs.getInt(1) + " " + rs.getString(2) + " " + rs.getInt(3));
                }
                assertFalse(rs.next());
            }
        }
    }
}
