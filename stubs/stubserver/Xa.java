/*
 * Part of the replacement database server used by the tests and the README (see StubServer): the XA
 * commands start, end, prepare, commit and rollback, and the view SYS.ADM_2PC_PENDING that the
 * driver's recover reads. Written from what xa/GSXAConnection and jdbc/inner/message/XA*Request
 * send; each branch is real H2 work, made two-phase with H2's PREPARE COMMIT.
 */
package stubserver;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The XA branches of one server. A branch works on the H2 connection of the session that started it;
 * when the session ends the branch, the branch keeps that connection and the session goes on with a
 * fresh one. H2 keeps a prepared transaction of an in-memory database only while its connection is
 * open, so the connection stays open until some session commits or rolls the branch back.
 */
final class Xa {
    static final int CMD_XA_PREPARE = 15;
    static final int CMD_XA_COMMIT = 16;
    static final int CMD_XA_ROLLBACK = 17;
    static final int CMD_XA_START = 22;
    static final int CMD_XA_END = 23;

    /** start flag of a new branch; the other one, 0x10, resumes or joins a branch */
    private static final long FLAG_NEW = 1;

    /** a branch's H2 transaction name: format id, global id and branch id, the ids as hex text */
    private static final String NAME = "^XA_(\\d+)_([0-9A-F]*)_([0-9A-F]*)$";

    /** H2's prepared transactions, in the form recover reads */
    private static final String PENDING_VIEW = "CREATE VIEW SYS.ADM_2PC_PENDING AS SELECT "
        + "CAST(REGEXP_REPLACE(TRANSACTION_NAME, '" + NAME + "', '$1') AS BIGINT) FORMAT_ID, "
        + "REGEXP_REPLACE(TRANSACTION_NAME, '" + NAME + "', '$2') GLOBAL_TRAN_ID, "
        + "REGEXP_REPLACE(TRANSACTION_NAME, '" + NAME + "', '$3') BRANCH_ID FROM INFORMATION_SCHEMA.IN_DOUBT";

    /** A branch: the H2 connection holding its work, and whether it is prepared. */
    private static final class Branch {
        Connection h2;
        boolean prepared;
    }

    private final Map<String, Branch> branches = new ConcurrentHashMap<>();

    /** the branch each session works in, from start to end */
    private final Map<Session, Branch> active = new ConcurrentHashMap<>();

    /**
     * Creates the view of the prepared branches.
     *
     * @param h2 a connection to the server's database
     * @throws SQLException if H2 refuses
     */
    static void createPendingView(Connection h2) throws SQLException {
        run(h2, "CREATE SCHEMA IF NOT EXISTS SYS");
        run(h2, PENDING_VIEW);
    }

    /** Answers one XA request: every one but end starts with the transaction id. */
    void handle(Session session, Session.Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        String name = req.cmd == CMD_XA_END ? null : name(b);
        Wire.Out reply = session.newOut();
        switch (req.cmd) {
            case CMD_XA_START:
                b.getLong(); // the timeout: branches don't time out here
                start(session, name, b.getLong());
                break;
            case CMD_XA_END:
                end(session);
                break;
            case CMD_XA_PREPARE:
                prepare(name);
                reply.putInt(0);
                break;
            default:
                finish(name, req.cmd == CMD_XA_COMMIT);
                break;
        }
        session.reply(req, reply);
    }

    /** The transaction id at the start of a body, as the name of its H2 transaction. */
    private static String name(ByteBuffer b) throws SQLException {
        int len = b.getInt();
        long formatId = b.getLong();
        byte[] gtrid = new byte[b.get() & 0xFF];
        byte[] bqual = new byte[b.get() & 0xFF];
        b.get(gtrid).get(bqual);
        Wire.skip(b, Wire.align4(len) - len);
        String name = "XA_" + formatId + "_" + new String(gtrid, StandardCharsets.US_ASCII) + "_"
            + new String(bqual, StandardCharsets.US_ASCII);
        if (!name.matches(NAME)) {
            throw new SQLException("the transaction id is not hex text: " + name, "HY000", 1);
        }
        return name;
    }

    private void start(Session session, String name, long flags) throws SQLException {
        Branch branch;
        if (flags == FLAG_NEW) {
            branch = new Branch();
            if (branches.putIfAbsent(name, branch) != null) {
                throw new SQLException("XA branch " + name + " exists already", "HY000", 1);
            }
            branch.h2 = session.h2;
        } else {
            branch = detached(name);
            session.h2.close();
            session.h2 = branch.h2;
        }
        active.put(session, branch);
    }

    /** Ends (or suspends) the session's branch: the branch keeps the connection with its work. */
    private void end(Session session) throws SQLException {
        if (active.remove(session) == null) {
            throw new SQLException("no XA branch is active", "HY000", 1);
        }
        session.h2 = session.server.openH2();
    }

    /** Prepares a branch: H2 keeps its work, undecided, until commit or rollback. */
    private void prepare(String name) throws SQLException {
        Branch branch = detached(name);
        run(branch.h2, "PREPARE COMMIT \"" + name + "\"");
        branch.prepared = true;
    }

    /** Commits or rolls back a branch and closes its connection. */
    private void finish(String name, boolean commit) throws SQLException {
        Branch branch = detached(name);
        if (branch.prepared) {
            run(branch.h2, (commit ? "COMMIT" : "ROLLBACK") + " TRANSACTION \"" + name + "\"");
        } else if (commit) {
            branch.h2.commit();
        } else {
            branch.h2.rollback();
        }
        branches.remove(name);
        branch.h2.close();
    }

    /** The named branch, which no session may be working in. */
    private Branch detached(String name) throws SQLException {
        Branch branch = branches.get(name);
        if (branch == null || active.containsValue(branch)) {
            throw new SQLException("XA branch " + name + (branch == null ? " does not exist" : " is active"),
                "HY000", 1);
        }
        return branch;
    }

    private static void run(Connection h2, String sql) throws SQLException {
        try (Statement st = h2.createStatement()) {
            st.execute(sql);
        }
    }
}
