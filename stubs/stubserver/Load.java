/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the
 * LOAD_DATA request, written from what the driver sends and reads
 * (jdbc/inner/GaussStatementHelper.executeLoadQuery, jdbc/inner/message/LoadDataRequest and
 * LoadDataResponse). It accepts one form of the statement:
 *
 *     LOAD DATA INFILE '<file>' INTO TABLE <table> FIELDS TERMINATED BY '<separator>'
 *
 * The file is on the client's side. Each of its lines is one row of the table, the fields in the
 * table's column order, split at the separator. The rows are inserted with a parameterised INSERT;
 * at the end the load is committed and the count reported as "committed rows N".
 */
package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * LOAD_DATA (28), in phases on one session: 2 names the file to send, 4 brings its text in chunks,
 * 8 ends the load.
 */
final class Load {
    static final int CMD_LOAD_DATA = 28;

    static final int PHASE_SQL = 2;

    static final int PHASE_DATA = 4;

    static final int PHASE_END = 8;

    private static final Pattern FORM = Pattern.compile("LOAD\\s+DATA\\s+INFILE\\s+'([^']+)'\\s+INTO\\s+TABLE\\s+"
        + "([A-Za-z_][A-Za-z0-9_.]*)\\s+FIELDS\\s+TERMINATED\\s+BY\\s+'([^']+)'", Pattern.CASE_INSENSITIVE);

    private final Connection h2;

    private final String table;

    private final Pattern separator;

    /** the text after the last complete line */
    private final StringBuilder pending = new StringBuilder();

    private PreparedStatement insert;

    private int fieldCount;

    private int rows;

    private Load(Connection h2, String table, String separator) {
        this.h2 = h2;
        this.table = table;
        this.separator = Pattern.compile(Pattern.quote(separator));
    }

    /**
     * Body: statement id, phase, then the SQL (phase 2) or a chunk of the file. Replies: to phase 2
     * the statement id, two bytes and the file name; to phase 4 an empty text; to phase 8 the text
     * with the row count.
     */
    static void handle(Session session, Session.Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        short stmtId = b.getShort();
        int phase = b.getShort();
        String data = Wire.string4(b);
        Wire.Out body = session.newOut();
        if (phase == PHASE_SQL) {
            Matcher m = FORM.matcher(data.trim());
            if (!m.matches()) {
                throw new SQLException("LOAD takes the form LOAD DATA INFILE '<file>' INTO TABLE <table> "
                    + "FIELDS TERMINATED BY '<separator>'", "42000", 1);
            }
            session.load = new Load(session.h2, m.group(2), m.group(3));
            session.reply(req, body.putShort(stmtId).put(1).put(0).string4(m.group(1)));
            return;
        }
        Load load = session.load;
        if (load == null) {
            throw new SQLException("no LOAD is running", "HY000", 1);
        }
        try {
            if (phase == PHASE_DATA) {
                load.add(data);
                body.string4("");
            } else {
                session.load = null;
                load.finish();
                body.string4("LOAD DATA INFILE into " + load.table + "\ncommitted rows " + load.rows + "\n");
            }
        } catch (SQLException e) {
            session.load = null;
            load.close();
            throw e;
        }
        session.reply(req, body);
    }

    /** Inserts the complete lines of the text so far. */
    private void add(String chunk) throws SQLException {
        pending.append(chunk);
        int start = 0;
        for (int end = pending.indexOf("\n"); end >= 0; end = pending.indexOf("\n", start)) {
            insert(pending.substring(start, end));
            start = end + 1;
        }
        pending.delete(0, start);
    }

    /** Inserts the last line, which may lack its line end, and commits. */
    private void finish() throws SQLException {
        try {
            insert(pending.toString());
            if (!h2.getAutoCommit()) {
                h2.commit();
            }
        } finally {
            close();
        }
    }

    private void insert(String line) throws SQLException {
        String row = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
        if (row.isEmpty()) {
            return;
        }
        String[] fields = separator.split(row, -1);
        if (insert == null || fields.length != fieldCount) {
            close();
            fieldCount = fields.length;
            insert = h2.prepareStatement("INSERT INTO " + table + " VALUES ("
                + String.join(", ", Collections.nCopies(fieldCount, "?")) + ")");
        }
        for (int i = 0; i < fields.length; i++) {
            insert.setString(i + 1, fields[i]);
        }
        rows += insert.executeUpdate();
    }

    private void close() {
        if (insert != null) {
            try {
                insert.close();
            } catch (SQLException e) {
                // the statement is dropped either way
            }
            insert = null;
        }
    }
}
