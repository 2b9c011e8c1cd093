/*
 * A small replacement of the database server the driver talks to, for the tests and for trying the
 * driver by hand. The real server can't be had here. This one is written from what the driver's own
 * code sends and expects: it speaks the driver's binary wire protocol (connection start with the
 * SCRAM-SHA-256 login, statements, results) and hands the SQL to an embedded H2 database, which does
 * the real work. It is not a rebuild of the real server.
 */
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

/**
 * The server: a listening socket, one thread a client connection, one in-memory H2 database shared
 * by the sessions, one H2 connection a session.
 *
 * <p>Start it by hand with {@code --port <n> --user <name> --password <password>} (the pair may be
 * repeated for more users).
 */
public final class StubServer implements Closeable {
    /** probe reply flag: the server can switch the connection to TLS */
    static final int FLAG_SSL = 0x200;

    /** probe reply flag: the server is a coordinator node (CN) of a distributed cluster */
    static final int FLAG_CN = 0x400;

    private static final AtomicInteger DATABASES = new AtomicInteger();

    private static final AtomicInteger SESSION_IDS = new AtomicInteger();

    private final Map<String, String> users = new ConcurrentHashMap<>();

    private final Map<Integer, Session> sessions = new ConcurrentHashMap<>();

    private final String h2Url = "jdbc:h2:mem:stub" + DATABASES.incrementAndGet() + ";DB_CLOSE_DELAY=-1";

    /** keeps the in-memory database alive while the server runs */
    private Connection keeper;

    private ServerSocket listener;

    private volatile boolean closed;

    /** the XA branches */
    final Xa xa = new Xa();

    /** answers in big-endian byte order instead of little-endian */
    volatile boolean bigEndian;

    /** announces itself as a coordinator node */
    volatile boolean cn;

    /** switches the sessions that ask for it to TLS; null without a key store */
    SSLContext tls;

    /** the listener on a unix domain socket path, if any */
    private Uds uds;

    /**
     * Creates a server that accepts the given user.
     *
     * @param user user name
     * @param password its password
     */
    public StubServer(String user, String password) {
        addUser(user, password);
    }

    /**
     * Accepts one more user.
     *
     * @param user user name
     * @param password its password
     * @return this server
     */
    public StubServer addUser(String user, String password) {
        users.put(user, password);
        return this;
    }

    /**
     * Answers in big-endian byte order, for the sessions started afterwards.
     *
     * @param isBigEndian true for big-endian
     * @return this server
     */
    public StubServer setBigEndian(boolean isBigEndian) {
        this.bigEndian = isBigEndian;
        return this;
    }

    /**
     * Announces the server as a coordinator node (CN) to the clients that connect afterwards.
     *
     * @param isCn true for a CN
     * @return this server
     */
    public StubServer setCn(boolean isCn) {
        this.cn = isCn;
        return this;
    }

    /**
     * Sets the role the started server answers in DB_NODE_INFO (PRIMARY, STANDBY, ...).
     *
     * @param role the role
     * @return this server
     * @throws SQLException if H2 refuses
     */
    public StubServer setRole(String role) throws SQLException {
        NodeInfo.setRole(keeper, role);
        return this;
    }

    /**
     * Announces TLS and switches the sessions that ask for it to TLS, with the key and certificate of
     * a key store.
     *
     * @param keyStore key store file (PKCS12 or JKS)
     * @param password its password, also the key's
     * @return this server
     * @throws IOException if the file can't be read
     * @throws GeneralSecurityException if it holds no usable key
     */
    public StubServer setKeyStore(Path keyStore, char[] password) throws IOException, GeneralSecurityException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(keyStore.toFile(), password), password);
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        return this;
    }

    /**
     * Listens on the path of a unix domain socket too; the sessions there don't use TLS.
     *
     * @param socketPath the path, which must not exist yet
     * @return this server
     * @throws IOException if it can't be bound
     */
    public StubServer listen(Path socketPath) throws IOException {
        uds = new Uds(this, socketPath);
        return this;
    }

    /**
     * The TLS protocol and cipher suite of an open session.
     *
     * @param sessionId the session, as the driver's GaussConnection.getSessionId() gives it
     * @return protocol and cipher suite, or null for a session without TLS
     */
    public String tlsOf(int sessionId) {
        SSLSession session = sessions.get(sessionId).tls;
        return session == null ? null : session.getProtocol() + " " + session.getCipherSuite();
    }

    /**
     * Starts listening on a loopback port.
     *
     * @param port the port, 0 for a free one
     * @return this server
     * @throws IOException if the port can't be had
     * @throws SQLException if H2 can't start
     */
    public StubServer start(int port) throws IOException, SQLException {
        keeper = DriverManager.getConnection(h2Url, "sa", "");
        Catalog.create(keeper);
        Xa.createPendingView(keeper);
        NodeInfo.create(keeper);
        listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "stub-server-" + listener.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    /**
     * The URL that reaches this server directly.
     *
     * @return the URL
     */
    public String url() {
        return "jdbc:zenith:@127.0.0.1:" + getPort();
    }

    private void accept() {
        while (!closed) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                startSession(socket);
            } catch (IOException e) {
                if (!closed) {
                    log("accept failed: " + e);
                }
            }
        }
    }

    void startSession(Socket socket) {
        Session session = new Session(this, socket, SESSION_IDS.incrementAndGet());
        sessions.put(session.sessionId, session);
        Thread thread = new Thread(session, "stub-session-" + session.sessionId);
        thread.setDaemon(true);
        thread.start();
    }

    void ended(Session session) {
        sessions.remove(session.sessionId);
    }

    Session session(int sessionId) {
        return sessions.get(sessionId);
    }

    String password(String user) {
        return users.get(user);
    }

    /** The flags the probe reply announces. */
    int probeFlags() {
        return (tls != null ? FLAG_SSL : 0) | (cn ? FLAG_CN : 0);
    }

    Connection openH2() throws SQLException {
        return DriverManager.getConnection(h2Url + Catalog.SEARCH_PATH, "sa", "");
    }

    /**
     * The number of client sessions now open.
     *
     * @return sessions
     */
    public int sessionCount() {
        return sessions.size();
    }

    /**
     * The last route rule a client session sent with its statements.
     *
     * @param sessionId the session, as the driver's connection reports it
     * @return the rule text, or null
     */
    public String route(int sessionId) {
        Session session = sessions.get(sessionId);
        return session == null ? null : session.route;
    }

    void log(String message) {
        if (!closed) {
            System.err.println("[stub server] " + message);
        }
    }

    @Override
    public void close() {
        closed = true;
        try {
            if (listener != null) {
                listener.close();
            }
            if (uds != null) {
                uds.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        for (Session session : sessions.values()) {
            session.shutdown();
        }
        try {
            if (keeper != null) {
                keeper.createStatement().execute("SHUTDOWN");
                keeper.close();
            }
        } catch (SQLException e) {
            // the database is gone either way
        }
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args --port n, then --user name --password password pairs
     * @throws Exception if it can't start
     */
    public static void main(String[] args) throws Exception {
        int port = 1611;
        StubServer server = null;
        String user = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--port":
                    port = Integer.parseInt(args[i + 1]);
                    break;
                case "--user":
                    user = args[i + 1];
                    break;
                case "--password":
                    server = server == null ? new StubServer(user, args[i + 1]) : server.addUser(user, args[i + 1]);
                    break;
                default:
                    throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        if (server == null) {
            throw new IllegalArgumentException("usage: --port <n> --user <name> --password <password>");
        }
        server.start(port);
        System.out.println("listening on " + server.url());
        Thread.currentThread().join();
    }
}
