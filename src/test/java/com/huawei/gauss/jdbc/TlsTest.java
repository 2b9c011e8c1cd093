/*
 * Checks TLS connections to a second stub server that has a key store, next to the plain one from
 * ServerTestBase. Setup runs the JDK's keytool in a temporary folder to make a localhost key pair,
 * export its certificate into trust.p12, and make an unrelated key pair in other.p12, all under
 * one store password. Each test connects with different URL options or properties, runs a query,
 * then asks the server which protocol and cipher suite that session negotiated, found by its
 * session id.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Connections switched to TLS: key pairs and certificates are made with the JDK's keytool in a
 * temporary folder; the client takes its trust store from the connection properties.
 */
class TlsTest extends ServerTestBase {
    /**
     * keytool() appends this password to every command, so each store and key uses it.
     */
    private static final String STORE_PASSWORD = "store-pw";

    @TempDir
    static Path dir;

    private static StubServer tlsServer;

    @BeforeAll
    static void startTlsServer() throws Exception {
        // EC key for CN=localhost, with a certificate valid for two days.
        keytool("-genkeypair", "-alias", "server", "-keyalg", "EC", "-dname", "CN=localhost", "-validity", "2",
            "-keystore", "server.p12");
        keytool("-exportcert", "-alias", "server", "-keystore", "server.p12", "-file", "server.cer");
        // -noprompt lets the import run without asking to confirm trust.
        keytool("-importcert", "-noprompt", "-alias", "server", "-file", "server.cer", "-keystore", "trust.p12");
        // A store that does not hold the server's certificate, used later as a trust store that
        // must fail.
        keytool("-genkeypair", "-alias", "other", "-keyalg", "EC", "-dname", "CN=other", "-validity", "2",
            "-keystore", "other.p12");
        // Started only after server.p12 exists, since it reads that store.
        tlsServer = new StubServer(USER, PASSWORD).setKeyStore(dir.resolve("server.p12"), STORE_PASSWORD.toCharArray())
            .start(0);
    }

    @AfterAll
    static void stopTlsServer() {
        tlsServer.close();
    }

    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>();
        // The keytool of the running JDK, so it writes stores that this JVM reads.
        command.add(Path.of(System.getProperty("java.home"), "bin", "keytool").toString());
        command.addAll(Arrays.asList(args));
        command.addAll(Arrays.asList("-storepass", STORE_PASSWORD));
        // Runs inside the temp folder, so relative store names land there; stderr is merged into
        // the output read below.
        Process keytool = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
        // Reading the output before waitFor keeps the process from stalling on a full pipe.
        String output = new String(keytool.getInputStream().readAllBytes());
        // On a nonzero exit the tool's output becomes the failure message.
        assertEquals(0, keytool.waitFor(), output);
    }

    /** Connection properties that verify the server's certificate against a trust store. */
    private static Properties verifyingWith(String trustStore) {
        Properties props = new Properties();
        props.setProperty("user", USER);
        props.setProperty("password", PASSWORD);
        props.setProperty("verifyServerCertificate", "true");
        props.setProperty("isUseEnvForSsl", "false");
        props.setProperty("javax.net.ssl.trustStore", dir.resolve(trustStore).toString());
        props.setProperty("javax.net.ssl.trustStorePassword", STORE_PASSWORD);
        return props;
    }

    private static String selectTlsOf(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT 1 + 1")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
        // The query first proves the session works; the server then reports protocol and suite for
        // that session, such as "TLSv1.3 " followed by the suite.
        return tlsServer.tlsOf(((GaussConnection) conn).getSessionId());
    }

    @Test
    void connectionIsEncryptedAndTrustsOnlyTheServersCertificate() throws SQLException {
        // by default the certificate is checked, and the JDK's own trust store does not hold it
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(tlsServer.url(), USER, PASSWORD));
        // The SQL state sits on the cause; the outer exception wraps it.
        assertEquals("08000", ((SQLException) e.getCause()).getSQLState());
        // With certificate checking off the handshake succeeds and negotiates TLS 1.3.
        try (Connection conn = DriverManager.getConnection(
            tlsServer.url() + "?isRevocationEnabled=false&verifyServerCertificate=false", USER, PASSWORD)) {
            String tls = selectTlsOf(conn);
            assertTrue(tls.startsWith("TLSv1.3 "), tls);
        }
        // the server's certificate names localhost, so only that host name passes the check
        String byName = tlsServer.url().replace("127.0.0.1", "localhost");
        // trust.p12 holds the server's certificate and the host name matches, so verification
        // passes.
        try (Connection conn = DriverManager.getConnection(byName, verifyingWith("trust.p12"))) {
            assertTrue(selectTlsOf(conn).startsWith("TLSv1.3 "));
        }
        // other.p12 lacks the server's certificate, so the handshake fails.
        e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(byName, verifyingWith("other.p12")));
        // the driver wraps what fails in the handshake, TLS errors included
        assertEquals("08000", ((SQLException) e.getCause()).getSQLState());
        // Right trust store but the IP address in the URL, so the name check against CN=localhost
        // fails.
        e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(tlsServer.url(), verifyingWith("trust.p12")));
        assertEquals("08000", ((SQLException) e.getCause()).getSQLState());
    }

    @Test
    void requireSslAndCipherChoice() throws SQLException {
        // The plain server offers no TLS, so requireSSL makes connecting fail with state 08001 and
        // code 333.
        SQLException e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(server.url() + "?requireSSL=true", USER, PASSWORD));
        assertEquals("08001", e.getSQLState());
        assertEquals(333, e.getErrorCode());

        // sslCipher takes a colon-separated list of suite names.
        String url = tlsServer.url() + "?verifyServerCertificate=false&sslCipher=";
        try (Connection conn = DriverManager.getConnection(
            url + "TLS_RSA_WITH_AES_128_CBC_SHA:TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", USER, PASSWORD)) {
            // Only the ECDSA suite can work with the server's EC key, so it is picked, and both
            // listed suites are TLS 1.2 ones.
            assertEquals("TLSv1.2 TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256", selectTlsOf(conn));
        }
        // An RSA-only list leaves no suite the EC key supports, so the handshake fails.
        e = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(url + "TLS_RSA_WITH_AES_128_CBC_SHA", USER, PASSWORD));
        assertEquals(333, ((SQLException) e.getCause()).getErrorCode());
    }
}
