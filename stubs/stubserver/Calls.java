/*
 * Part of the replacement database server used by the tests and the README (see StubServer): calls
 * of procedures and functions (language type 4), with OUT parameters, cursors and returned result
 * sets, written from what the driver reads (CallableParams, ExecuteResponse, FetchCursorRowsResponse,
 * MessageProcessHelper.getMessage).
 *
 * H2 has no OUT parameters, so a call runs on an H2 routine (CREATE ALIAS) this way:
 * - The SQL is "CALL name(args)" or "? = CALL name(args)" (":=" too). Every parameter marker in the
 *   arguments is an argument of the routine, in order: an OUT parameter is passed as NULL, an INOUT
 *   parameter as its value. The marker before "=" is no argument.
 * - The OUT parameters (flag 0x80 in the request: OUT and INOUT) take their values from the result
 *   H2 gives for the CALL: the value of a routine as one row of one column, or the rows a routine
 *   returns as a ResultSet. A single OUT parameter of type CURSOR takes the rows, as a cursor the
 *   client reads with FETCH; other OUT parameters take the columns of the first row, in order, each
 *   converted to its registered type. A call with a CURSOR OUT parameter has no other OUT parameter,
 *   and a call with OUT parameters whose routine returns no row fails.
 * - A call with no OUT parameter sends the rows of the result back as an implicit result set, unless
 *   the routine is a procedure (a Java void method: its CALL gives one column of type NULL).
 * A cursor is a statement of the session holding that open result; the first FETCH of it answers
 * with its description before the rows. An implicit result set is announced with a packet of flag
 * 256 that carries the cursor; the client acknowledges it with a header of the next serial number,
 * which every later packet of the exchange carries.
 */
package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.regex.Pattern;

/**
 * Calls of H2 routines with OUT parameters, cursors and implicit result sets.
 */
final class Calls {
    private static final int FLAG_OUTPUT_PARAMS = 8;
    private static final int FLAG_RETURN_RESULTSET = 256;

    /** a call, with or without a marker for the value of a function */
    private static final Pattern CALL = Pattern.compile("\\s*(?:(?::p\\d+|\\?)\\s*:?=\\s*)?call\\b",
        Pattern.CASE_INSENSITIVE);

    /** the marker for the value of a function */
    private static final Pattern RETURN = Pattern.compile("\\s*(?::p\\d+|\\?)\\s*:?=\\s*(?=call\\b)",
        Pattern.CASE_INSENSITIVE);

    private static final int PARAM_OUT = 0x80;
    private static final int PARAM_IN = 0x40;

    private Calls() {
    }

    static boolean isCall(String sql) {
        return CALL.matcher(sql).lookingAt();
    }

    /** The call as H2 takes it: without the marker for the value of a function. */
    static String translate(String sql) {
        return RETURN.matcher(sql).replaceFirst("");
    }

    /**
     * Runs the call once for each parameter row and answers: for PREPARE_EXECUTE the description
     * with the OUT parameter definitions first, then the exec part with the OUT values; an implicit
     * result set goes before the reply.
     */
    static void run(Session s, Session.Request req, Session.Stmt st, int batchCount, boolean describe)
        throws IOException, SQLException {
        int n = st.paramCount;
        byte[] types = new byte[Wire.align4(n)];
        byte[] flags = new byte[types.length];
        Object[][] rows = new Object[1][0];
        if (n > 0) {
            ByteBuffer b = req.body;
            int at = b.position();
            b.get(types);
            b.getInt();
            b.get(flags);
            b.position(at);
            rows = Values.readParams(b, n, batchCount, s::resolveLob);
        }
        int first = RETURN.matcher(st.sql).lookingAt() ? 1 : 0;
        ResultSet rs = null;
        req.statement = st.ps;
        for (Object[] row : rows) {
            for (int p = first; p < n; p++) {
                st.ps.setObject(p + 1 - first, row[p]);
            }
            rs = st.ps.execute() ? st.ps.getResultSet() : null;
        }
        int outCount = 0;
        for (int p = 0; p < n; p++) {
            outCount += (flags[p] & PARAM_OUT) != 0 ? 1 : 0;
        }
        int[] outTypes = new int[outCount];
        boolean cursor = false;
        Wire.Out body = s.newOut();
        if (describe) {
            Session.putDescription(body, st, (4 << 12) | 2, 0);
            body.putInt(outCount);
        }
        for (int p = 0, i = 0; p < n; p++) {
            if ((flags[p] & PARAM_OUT) != 0) {
                outTypes[i++] = types[p] & 0xFF;
                cursor |= types[p] == Values.CURSOR;
                if (describe) {
                    byte[] def = new byte[72];
                    byte[] name = ("P" + (p + 1)).getBytes(StandardCharsets.UTF_8);
                    System.arraycopy(name, 0, def, 0, name.length);
                    def[70] = (byte) ((flags[p] & PARAM_IN) != 0 ? 3 : 2);
                    def[71] = types[p];
                    body.put(def);
                }
            }
        }
        Session.putExecHead(body, 0);
        if (outCount > 0) {
            if (cursor && outCount > 1) {
                throw new SQLException("a call with a CURSOR OUT parameter takes no other OUT parameter", "HY000", 1);
            } else if (cursor) {
                Values.putLongRow(body, cursor(s, st, rs));
            } else if (rs != null && rs.next()) {
                Values.putRow(body, rs, outTypes, data -> s.lobs.locator(st.id, data));
            } else {
                throw new SQLException("no row for the OUT parameters", "02000", 1);
            }
        } else if (rs != null && rs.getMetaData().getColumnType(1) != Types.NULL) {
            Wire.Out interim = s.newOut().putLong(cursor(s, st, rs));
            s.send(interim.finish(req.cmd, 0, FLAG_RETURN_RESULTSET, req.serial));
            req.serial = s.read().serial;
        }
        s.send(body.finish(req.cmd, 0, outCount > 0 ? FLAG_OUTPUT_PARAMS : 0, req.serial));
    }

    /** A new statement of the session holding the rows; the value is its id and fetch mode 0. */
    private static long cursor(Session s, Session.Stmt caller, ResultSet rs) {
        Session.Stmt cursor = s.newStmt((short) -1);
        cursor.rs = rs;
        cursor.fetchSize = caller.fetchSize;
        return (long) cursor.id << 32;
    }

    /** The description of a cursor's rows, as the first FETCH of it answers before the rows. */
    static void describeCursor(Wire.Out body, Session.Stmt cursor) throws SQLException {
        Session.putDescription(body, cursor, (1 << 12) | 1, cursor.rs.getMetaData().getColumnCount());
        cursor.types = Values.putFieldDefs(body, cursor.rs.getMetaData());
    }
}
