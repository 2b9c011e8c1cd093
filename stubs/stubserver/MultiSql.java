/*
 * Part of the replacement database server used by the tests and the README (see StubServer):
 * MULTI_SQL (30), several prepared statements sent in one request, each with its own parameter
 * rows, as MultiSqlExecuteRequest writes it and MultiSqlExecuteResponse reads the answer.
 */
package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.sql.SQLException;

/**
 * Runs the statements of a MULTI_SQL request one after the other on one statement of the session.
 */
final class MultiSql {
    private MultiSql() {
    }

    /**
     * Statement id (-1 for a new one), auto-commit, the number of statements, then per statement
     * its SQL (empty: the parameter rows go on with the SQL last sent on this statement), the bind
     * count and the parameter rows. Answers the statement id and the affected rows of each SQL.
     */
    static void execute(Session session, Session.Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        Session.Stmt st = session.open(b.getShort());
        boolean autoCommit = b.get() != 0;
        b.get();
        int sqlNum = b.getInt();
        if (session.h2.getAutoCommit() != autoCommit) {
            session.h2.setAutoCommit(autoCommit);
        }
        Wire.Out body = session.newOut();
        body.putShort(st.id).put(0).put(0).putInt(sqlNum);
        for (int i = 0; i < sqlNum; i++) {
            String sql = Wire.string4(b);
            int bindCount = b.getShort() & 0xFFFF;
            Wire.skip(b, 2);
            if (!sql.isEmpty()) {
                st.prepare(sql, false);
            }
            // no bind count: once for a statement without parameters, not at all when the first
            // row did not fit and comes in the next request
            Object[][] rows = bindCount == 0 ? new Object[st.paramCount == 0 ? 1 : 0][0]
                : Values.readParams(b, st.paramCount, bindCount, session::resolveLob);
            long affected = 0;
            for (Object[] row : rows) {
                for (int p = 0; p < row.length; p++) {
                    st.ps.setObject(p + 1, row[p]);
                }
                affected += Math.max(0, st.ps.executeLargeUpdate());
            }
            body.putLong(affected);
        }
        session.reply(req, body);
    }
}
