/*
 * Part of the replacement database server used by the tests and the README (see StubServer): one
 * client connection, from the protocol probe to logout. Written from what the driver sends and
 * expects (handler/connection/inner/ConnMsgProcessCHandler, handler/inner/MessageProcessHelper,
 * jdbc/inner/message/*); the SQL itself runs on the session's own H2 connection.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

/**
 * One client session: the connection start, then one request at a time until logout.
 */
class Session implements Runnable {
    /** the protocol version the server speaks, as the driver's own newest */
    static final int VERSION = 27;

    static final int CMD_LOGIN = 1;
    static final int CMD_CLOSE_STATEMENT = 2;
    static final int CMD_EXECUTE = 5;
    static final int CMD_FETCH = 6;
    static final int CMD_COMMIT = 7;
    static final int CMD_ROLLBACK = 8;
    static final int CMD_LOGOUT = 9;
    static final int CMD_PREPARE_EXECUTE = 12;
    static final int CMD_FETCH_LOB = 13;
    static final int CMD_SAVE_LOB = 14;
    static final int CMD_HANDSHAKE = 19;
    static final int CMD_AUTH_INIT = 21;
    static final int CMD_MULTI_SQL = 30;

    static final int FLAG_RETURN_GENERATED_KEY = 16;
    static final int FLAG_USE_ROUTE = 2048;

    /** rows in a reply when the client gives no fetch size */
    static final int DEFAULT_FETCH_SIZE = 100;

    private static final int ITERATION = 1000;

    /** a parameter as the driver writes it in the SQL */
    private static final Pattern PARAM = Pattern.compile(":p\\d+");

    /** the session time zone and the database's own, as the driver asks for them */
    private static final Pattern SESSION_TIME_ZONE =
        Pattern.compile("^\\s*ALTER\\s+SESSION\\s+SET\\s+TIME_ZONE\\s*=", Pattern.CASE_INSENSITIVE);

    private static final Pattern DB_TIME_ZONE = Pattern.compile("^\\s*SELECT\\s+DBTIMEZONE\\s*$",
        Pattern.CASE_INSENSITIVE);

    final StubServer server;

    final int sessionId;

    final int sessionSeqNo;

    private final Socket socket;

    private DataInputStream in;

    private OutputStream out;

    ByteOrder order;

    Connection h2;

    /** the user that logged in */
    String user;

    /** the TLS session the connection switched to, null without TLS */
    volatile SSLSession tls;

    /** the last route rule the client sent */
    volatile String route;

    private final Map<Integer, Stmt> stmts = new HashMap<>();

    private int nextStmtId = 1;

    final Lobs lobs = new Lobs(this);

    /** the request being answered, for CANCEL from another session */
    volatile Request current;

    /** the LOAD DATA running on the session, between its phases */
    Load load;

    Session(StubServer server, Socket socket, int sessionId) {
        this.server = server;
        this.socket = socket;
        this.sessionId = sessionId;
        this.sessionSeqNo = new SecureRandom().nextInt(Integer.MAX_VALUE);
        this.order = server.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN;
    }

    @Override
    public void run() {
        try {
            in = new DataInputStream(socket.getInputStream());
            out = socket.getOutputStream();
            if (start()) {
                serve();
            }
        } catch (EOFException e) {
            // the client went away
        } catch (IOException | SQLException | GeneralSecurityException | RuntimeException e) {
            server.log("session " + sessionId + " ended: " + e);
        } finally {
            close();
        }
    }

    /** Ends the session from another thread: its own thread then cleans up. */
    void shutdown() {
        try {
            socket.close();
        } catch (IOException e) {
            server.log("closing socket: " + e);
        }
    }

    private void close() {
        for (Stmt st : stmts.values()) {
            st.close();
        }
        stmts.clear();
        try {
            if (h2 != null) {
                h2.close();
            }
        } catch (SQLException e) {
            server.log("closing H2 connection: " + e);
        }
        try {
            socket.close();
        } catch (IOException e) {
            server.log("closing socket: " + e);
        }
        server.ended(this);
    }

    /** A request: its header fields and its body. */
    static final class Request {
        int cmd;
        int flags;
        int serial;
        ByteBuffer body;
        /** the H2 statement the request runs */
        volatile Statement statement;
    }

    Request read() throws IOException {
        byte[] head = new byte[Wire.HEADER_LEN];
        in.readFully(head);
        ByteBuffer h = ByteBuffer.wrap(head).order(order);
        Request req = new Request();
        int len = h.getInt();
        req.cmd = h.get() & 0xFF;
        h.get();
        req.flags = h.getShort() & 0xFFFF;
        req.serial = h.getInt(12);
        byte[] body = new byte[len - Wire.HEADER_LEN];
        in.readFully(body);
        req.body = ByteBuffer.wrap(body).order(order);
        return req;
    }

    Wire.Out newOut() {
        return new Wire.Out(order);
    }

    synchronized void send(byte[] message) throws IOException {
        out.write(message);
        out.flush();
    }

    void reply(Request req, Wire.Out body) throws IOException {
        send(body.finish(req.cmd, 0, 0, req.serial));
    }

    /** An error reply: code, line, column, then the message. */
    void error(Request req, int code, String message) throws IOException {
        Wire.Out body = newOut();
        body.putInt(code).putShort(0).putShort(0).putShort(0).putShort(0);
        body.string4(message == null ? "" : message);
        send(body.finish(req.cmd, 1, 0, req.serial));
    }

    /**
     * The probe, the handshake, the authentication and the login.
     *
     * @return false when the login was refused
     */
    private boolean start() throws IOException, SQLException, GeneralSecurityException {
        byte[] probe = new byte[4];
        in.readFully(probe);
        ByteBuffer probeReply = ByteBuffer.allocate(4).order(order);
        probeReply.put((byte) (order == ByteOrder.BIG_ENDIAN ? 1 : 0)).put((byte) VERSION)
            .putShort((short) (socket instanceof Uds.ChannelSocket ? server.probeFlags() & ~StubServer.FLAG_SSL
                : server.probeFlags()));
        send(probeReply.array());

        Request handshake = read();
        int clientFlag = handshake.body.getInt();
        if ((clientFlag & StubServer.FLAG_SSL) != 0) {
            send(new byte[4]);
            upgradeToTls();
        }
        reply(handshake, newOut());

        Request authInit = read();
        String userName = Wire.string4(authInit.body);
        byte[] challenge = Wire.bytes4(authInit.body);
        byte[] scramble = new byte[80];
        new SecureRandom().nextBytes(scramble);
        System.arraycopy(challenge, 0, scramble, 0, 32);
        reply(authInit, newOut().putInt(0).putInt(VERSION).bytes4(scramble).putInt(ITERATION));

        Request login = read();
        user = Wire.string4(login.body);
        byte[] proof = Base64.getDecoder().decode(Wire.string4(login.body));
        String password = server.password(user);
        byte[] signKey = Arrays.copyOf(scramble, 64);
        byte[] salted = password == null ? null : pbkdf2(password, Arrays.copyOfRange(scramble, 64, 80));
        if (salted == null || !user.equals(userName) || !checkProof(proof, signKey, salted)) {
            error(login, 1, "authentication failed for user " + user);
            return false;
        }
        h2 = server.openH2();
        byte[] serverKey = hmac(salted, "Zenith_Server_Key".getBytes(StandardCharsets.UTF_8));
        reply(login, newOut().putInt(sessionId).putInt(sessionSeqNo).putInt(0).putInt(0)
            .bytes4(hmac(serverKey, signKey)).putInt(64 * 1024 * 1024).putInt(0));
        return true;
    }

    /** Turns the socket into a TLS socket in server mode; a server without a key store never asks. */
    void upgradeToTls() throws IOException {
        SSLSocket ssl = (SSLSocket) server.tls.getSocketFactory().createSocket(socket, null, true);
        ssl.startHandshake();
        tls = ssl.getSession();
        in = new DataInputStream(ssl.getInputStream());
        out = ssl.getOutputStream();
    }

    private static byte[] pbkdf2(String password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATION, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    private static byte[] hmac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /** The proof is the sign key, then the client key xor its signature under the stored key. */
    private static boolean checkProof(byte[] proof, byte[] signKey, byte[] salted) throws GeneralSecurityException {
        if (proof.length != 96 || !Arrays.equals(Arrays.copyOf(proof, 64), signKey)) {
            return false;
        }
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] storedKey = sha.digest(hmac(salted, "Zenith_Client_Key".getBytes(StandardCharsets.UTF_8)));
        byte[] signature = hmac(storedKey, signKey);
        byte[] clientKey = new byte[32];
        for (int i = 0; i < 32; i++) {
            clientKey[i] = (byte) (proof[64 + i] ^ signature[i]);
        }
        return MessageDigest.isEqual(sha.digest(clientKey), storedKey);
    }

    /** Answers requests until logout. */
    private void serve() throws IOException {
        while (true) {
            Request req = read();
            if (req.cmd == CMD_LOGOUT) {
                return;
            }
            current = req;
            try {
                if (!handle(req)) {
                    error(req, 1, "command " + req.cmd + " is not supported");
                }
            } catch (SQLException e) {
                error(req, e.getErrorCode(), e.getMessage());
            } catch (RuntimeException e) {
                error(req, 1, e.toString());
            }
            current = null;
        }
    }

    /**
     * Answers one request.
     *
     * @return false for a command the server does not know
     */
    boolean handle(Request req) throws IOException, SQLException {
        switch (req.cmd) {
            case CMD_PREPARE_EXECUTE:
                prepareExecute(req);
                return true;
            case CMD_EXECUTE:
                execute(req);
                return true;
            case CMD_FETCH:
                fetch(req);
                return true;
            case CMD_CLOSE_STATEMENT:
                closeStatement(req);
                return true;
            case CMD_MULTI_SQL:
                MultiSql.execute(this, req);
                return true;
            case CMD_COMMIT:
                h2.commit();
                reply(req, newOut());
                return true;
            case CMD_ROLLBACK:
                h2.rollback();
                reply(req, newOut());
                return true;
            case CMD_FETCH_LOB:
                lobs.fetch(req);
                return true;
            case CMD_SAVE_LOB:
                lobs.save(req);
                return true;
            case Cancel.CMD_CANCEL:
                Cancel.cancel(this, req);
                return true;
            case Load.CMD_LOAD_DATA:
                Load.handle(this, req);
                return true;
            case Xa.CMD_XA_START:
            case Xa.CMD_XA_END:
            case Xa.CMD_XA_PREPARE:
            case Xa.CMD_XA_COMMIT:
            case Xa.CMD_XA_ROLLBACK:
                server.xa.handle(this, req);
                return true;
            default:
                return false;
        }
    }

    /** A statement of the session, with its open result. */
    final class Stmt {
        final int id;
        String sql;
        int paramCount;
        PreparedStatement ps;
        ResultSet rs;
        int[] types;
        boolean pending;
        int fetchSize = DEFAULT_FETCH_SIZE;

        Stmt(int id) {
            this.id = id;
        }

        void prepare(String text, boolean keys) throws SQLException {
            close();
            sql = text;
            Matcher m = PARAM.matcher(text);
            paramCount = 0;
            while (m.find()) {
                paramCount++;
            }
            String h2sql = translate(PARAM.matcher(text).replaceAll("?"));
            ps = keys ? h2.prepareStatement(h2sql, Statement.RETURN_GENERATED_KEYS) : h2.prepareStatement(h2sql);
        }

        void closeResult() {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                    server.log("closing result: " + e);
                }
                rs = null;
            }
            pending = false;
        }

        void close() {
            closeResult();
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                    server.log("closing statement: " + e);
                }
                ps = null;
            }
        }

        /** Writes up to fetchSize rows, answers their count and whether more remain. */
        int putRows(Wire.Out body) throws SQLException {
            int n = 0;
            boolean more = rs != null && (pending || rs.next());
            while (more && n < fetchSize) {
                Values.putRow(body, rs, types, data -> lobs.locator(id, data));
                n++;
                more = rs.next();
            }
            pending = more;
            if (!more) {
                closeResult();
            }
            return n;
        }
    }

    /** SQL the driver sends that H2 spells another way. */
    String translate(String sql) {
        sql = SESSION_TIME_ZONE.matcher(sql).replaceFirst("SET TIME ZONE");
        sql = DB_TIME_ZONE.matcher(sql).replaceFirst("SELECT '" + Catalog.dbTimeZone() + "' AS DBTIMEZONE");
        // the shard socket timeout a CN client sets is kept for the session, readable as @SHD_SOCKET_TIMEOUT
        sql = sql.replaceFirst("^ALTER SESSION SET SHD_SOCKET_TIMEOUT =(\\d+)$", "SET @SHD_SOCKET_TIMEOUT = $1");
        return Calls.translate(sql);
    }

    private Stmt stmt(short id) throws SQLException {
        Stmt st = stmts.get((int) id);
        if (st == null) {
            throw new SQLException("statement " + id + " is not prepared", "HY000", 1);
        }
        return st;
    }

    /** The statement of an id; a new one, under a fresh id for -1, when the id is not known. */
    Stmt open(short id) {
        Stmt st = id == -1 ? null : stmts.get((int) id);
        return st == null ? newStmt(id) : st;
    }

    /** Keeps the route rule a client using routes sends before the SQL; empty when it is unchanged. */
    void readRoute(Request req) {
        if ((req.flags & FLAG_USE_ROUTE) != 0) {
            String rule = Wire.string4(req.body);
            if (!rule.isEmpty()) {
                route = rule;
            }
        }
    }

    /** PREPARE_EXECUTE: statement id (-1 for a new one), SQL, batch count, fetch size, auto-commit. */
    private void prepareExecute(Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        short id = b.getShort();
        Wire.skip(b, 2);
        b.getInt();
        readRoute(req);
        String sql = Wire.string4(b);
        int batchCount = b.getShort() & 0xFFFF;
        int fetchSize = b.getShort() & 0xFFFF;
        boolean autoCommit = b.get() != 0;
        Wire.skip(b, 3);
        Stmt st = open(id);
        id = (short) st.id;
        try {
            st.prepare(sql, (req.flags & FLAG_RETURN_GENERATED_KEY) != 0);
        } catch (SQLException e) {
            stmts.remove(st.id);
            throw e;
        }
        run(req, st, batchCount, fetchSize, autoCommit, true);
    }

    /** A new statement: under the given id, or a free one for -1 or an id in use. */
    Stmt newStmt(short id) {
        while (id == -1 || stmts.containsKey((int) id)) {
            id = (short) nextStmtId;
            nextStmtId = nextStmtId >= Short.MAX_VALUE ? 1 : nextStmtId + 1;
        }
        Stmt st = new Stmt(id);
        stmts.put((int) id, st);
        return st;
    }

    /** EXECUTE: statement id, batch count, fetch size, auto-commit, then the parameters. */
    private void execute(Request req) throws IOException, SQLException {
        ByteBuffer b = req.body;
        Stmt st = stmt(b.getShort());
        int batchCount = b.getShort() & 0xFFFF;
        int fetchSize = b.getShort() & 0xFFFF;
        boolean autoCommit = b.get() != 0;
        b.get();
        readRoute(req);
        if (st.ps.getConnection() != h2) {
            // prepared before an XA branch took the session's H2 connection or gave it back
            st.prepare(st.sql, (req.flags & FLAG_RETURN_GENERATED_KEY) != 0);
        }
        run(req, st, batchCount, fetchSize, autoCommit, false);
    }

    /**
     * Runs the statement once for each parameter row and answers: for PREPARE_EXECUTE the
     * description of the statement first, then the affected rows, the first rows of a result and
     * the generated keys.
     */
    private void run(Request req, Stmt st, int batchCount, int fetchSize, boolean autoCommit, boolean describe)
        throws IOException, SQLException {
        if (h2.getAutoCommit() != autoCommit) {
            h2.setAutoCommit(autoCommit);
        }
        st.closeResult();
        lobs.release(st.id, false);
        st.fetchSize = fetchSize == 0 ? DEFAULT_FETCH_SIZE : fetchSize;
        if (Calls.isCall(st.sql)) {
            Calls.run(this, req, st, batchCount, describe);
            return;
        }
        Object[][] rows = st.paramCount == 0 ? new Object[Math.max(1, batchCount)][0]
            : Values.readParams(req.body, st.paramCount, batchCount, this::resolveLob);
        boolean keys = (req.flags & FLAG_RETURN_GENERATED_KEY) != 0;
        long affected = 0;
        java.util.List<Long> keyValues = new java.util.ArrayList<>();
        req.statement = st.ps;
        for (Object[] row : rows) {
            for (int p = 0; p < row.length; p++) {
                st.ps.setObject(p + 1, Lobs.bindValue(st.ps, p + 1, row[p]));
            }
            if (st.ps.execute()) {
                st.rs = st.ps.getResultSet();
            } else {
                affected += Math.max(0, st.ps.getLargeUpdateCount());
                if (keys) {
                    try (ResultSet k = st.ps.getGeneratedKeys()) {
                        while (k.next()) {
                            keyValues.add(k.getLong(1));
                        }
                    }
                }
            }
        }
        int[] kind = kind(st.sql, st.rs != null);
        Wire.Out body = newOut();
        if (describe) {
            int columns = st.rs == null ? 0 : st.rs.getMetaData().getColumnCount();
            putDescription(body, st, (kind[0] << 12) | kind[1], columns);
            st.types = st.rs == null ? new int[0] : Values.putFieldDefs(body, st.rs.getMetaData());
        }
        int countAt = putExecHead(body, affected);
        int count;
        if (st.rs != null) {
            int moreAt = countAt + 4;
            count = st.putRows(body);
            body.putByteAt(moreAt, (byte) (st.pending ? 1 : 0));
        } else {
            count = keyValues.size();
            for (long key : keyValues) {
                Values.putLongRow(body, key);
            }
        }
        body.putIntAt(countAt, count);
        reply(req, body);
    }

    /**
     * The head of a statement's description: its id, its language and SQL type, the column count,
     * the parameter count and a nameless entry a parameter.
     */
    static void putDescription(Wire.Out body, Stmt st, int type, int columns) {
        body.putShort(st.id).putShort(type).putShort(columns).putShort(st.paramCount);
        for (int p = 0; p < st.paramCount; p++) {
            body.putInt(0);
        }
    }

    /**
     * The head of the exec part: the affected rows, the row count (0 until patched), the more-rows
     * flag, a reserved byte and no final column definitions.
     *
     * @return where the row count stands; the more-rows flag follows it
     */
    static int putExecHead(Wire.Out body, long affected) {
        body.putLong(affected).putInt(0);
        int countAt = body.position();
        body.putInt(0).put(0).put(0).putShort(0).putShort(0).putShort(0);
        return countAt;
    }

    /**
     * The language and SQL type of a statement: language 1 DML, 2 DCL, 3 DDL; SQL type 1 a query, 3
     * an insert, 5 a merge (both may return generated keys), 2 any other.
     */
    static int[] kind(String sql, boolean query) {
        if (query) {
            return new int[] {1, 1};
        }
        String word = sql.trim().split("[\\s(]+", 2)[0].toUpperCase(Locale.ROOT);
        switch (word) {
            case "CREATE":
            case "DROP":
            case "ALTER":
            case "TRUNCATE":
            case "COMMENT":
                return new int[] {3, 2};
            case "GRANT":
            case "REVOKE":
            case "SET":
            case "SAVEPOINT":
            case "RELEASE":
            case "ROLLBACK":
            case "COMMIT":
                return new int[] {2, 2};
            case "INSERT":
                return new int[] {1, 3};
            case "MERGE":
                return new int[] {1, 5};
            default:
                return new int[] {1, 2};
        }
    }

    /** The value bound for a LOB parameter: the data uploaded with SAVE_LOB. */
    Object resolveLob(int type, byte[] locator) {
        return lobs.resolve(type, locator);
    }

    /** FETCH: the next rows of the statement's open result. */
    private void fetch(Request req) throws IOException, SQLException {
        Stmt st = stmt(req.body.getShort());
        Wire.Out body = newOut();
        if (st.types == null) {
            // a cursor of a call, fetched the first time
            Calls.describeCursor(body, st);
        }
        body.putLong(0);
        int countAt = body.position();
        body.putInt(0).put(0).put(0).put(0).put(0);
        body.putIntAt(countAt, st.putRows(body));
        body.putByteAt(countAt + 4, (byte) (st.pending ? 1 : 0));
        reply(req, body);
    }

    /** CLOSE_STATEMENT: forgets the statement. */
    private void closeStatement(Request req) throws IOException {
        int id = req.body.getShort();
        Stmt st = stmts.remove(id);
        if (st != null) {
            st.close();
        }
        lobs.release(id, true);
        reply(req, newOut());
    }
}
