/*
 * Gives each test class its own stub server, started before its tests and closed after them;
 * connect() opens a driver connection to it. JUnit runs this setup before a subclass's own
 * @BeforeAll methods, so those can already create tables.
 */
package com.huawei.gauss.jdbc;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

import stubserver.StubServer;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.UUID;

/**
 * Starts the replacement server on a free loopback port for the tests of one class.
 */
public abstract class ServerTestBase {
    protected static final String USER = "tester";

    protected static final String PASSWORD = "pw-" + UUID.randomUUID();

    protected static StubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        Class.forName("com.huawei.gauss.jdbc.ZenithDriver");
        // Port 0 lets the system choose a free port, which url() then carries.
        server = new StubServer(USER, PASSWORD).start(0);
    }

    @AfterAll
    static void stopServer() {
        server.close();
    }

    protected static Connection connect() throws SQLException {
        return DriverManager.getConnection(server.url(), USER, PASSWORD);
    }
}
