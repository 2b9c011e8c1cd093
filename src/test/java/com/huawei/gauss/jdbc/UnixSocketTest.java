/*
 * Connects over a unix domain socket: the stub server also listens on a socket file in a temporary
 * folder, and the URL names junixsocket's factory with that path as its argument; a simple query
 * then proves the link works.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Connecting over the path of a unix domain socket, with junixsocket's SocketFactory on the client.
 */
class UnixSocketTest extends ServerTestBase {
    @Test
    void connectsOverSocketPath(@TempDir Path dir) throws Exception {
        Path socket = dir.resolve("db.sock");
        server.listen(socket);
        // The socket path appears after @ and again as socketFactoryArg, which the factory uses to
        // open the socket file.
        String url = "jdbc:zenith:@" + socket + "?socketFactory=org.newsclub.net.unix.AFUNIXSocketFactory$FactoryArg"
            + "&socketFactoryArg=" + socket;
        try (Connection conn = DriverManager.getConnection(url, USER, PASSWORD);
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT 1 + 1")) {
            assertTrue(rs.next());
            assertEquals(2, rs.getInt(1));
        }
    }
}
