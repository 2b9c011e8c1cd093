/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the
 * CANCEL request, written from what the driver sends (cluster/check/CheckConnectionPool.cancel,
 * jdbc/inner/message/CancelRequest). It comes on a session of its own and names the running request
 * of another session by that session's id and sequence number and the request's serial number.
 */
package stubserver;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * CANCEL (10): stops the H2 statement the named request is running; that request then fails with
 * H2's error under its own serial number.
 */
final class Cancel {
    static final int CMD_CANCEL = 10;

    private Cancel() {
    }

    /** Body: session id, serial number, session sequence number. The reply is empty. */
    static void cancel(Session session, Session.Request req) throws IOException, SQLException {
        int sessionId = req.body.getInt();
        int serial = req.body.getInt();
        int seqNo = req.body.getInt();
        Session victim = session.server.session(sessionId);
        Session.Request running = victim == null || victim.sessionSeqNo != seqNo ? null : victim.current;
        Statement statement = running == null || running.serial != serial ? null : running.statement;
        if (statement != null) {
            statement.cancel();
        }
        session.reply(req, session.newOut());
    }
}
