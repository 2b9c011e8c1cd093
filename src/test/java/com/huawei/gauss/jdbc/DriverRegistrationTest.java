/*
 * Loads the driver class once, then checks through DriverManager that each listed URL form selects
 * the same driver. These forms are a single host, query parameters, a host list, an etcd address
 * with a key path, an rw prefix and a socket path. Foreign or malformed URLs are refused with
 * false from acceptsURL and null from connect. Unknown or badly valued query parameters make
 * connect throw SQLException. No server is started.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Loading the driver registers it with DriverManager for every URL form the README lists.
 */
class DriverRegistrationTest {
    /**
     * One URL per supported form; the first is also used as the lookup key for the driver in the
     * other tests.
     */
    private static final String[] URLS = {
        "jdbc:zenith:@127.0.0.1:1611",
        "jdbc:zenith:@127.0.0.1:1611?user=u&password=p",
        "jdbc:zenith:@host1:1611,host2:1612,host3:1613",
        "jdbc:zenith:@etcd1:2379,etcd2:2379/zenith/cluster",
        "jdbc:zenith:rw:@host1:1611,host2:1612?useRW=true",
        "jdbc:zenith:@/tmp/zenith.sock?socketFactory=a.B&socketFactoryArg=/tmp/zenith.sock"
    };

    @BeforeAll
    static void load() throws ClassNotFoundException {
        // Loading ZenithDriver is what makes the driver known to DriverManager. The driver
        // actually found is of class GaussDriver, as the next test checks.
        Class.forName("com.huawei.gauss.jdbc.ZenithDriver");
    }

    @Test
    void everyUrlFormFindsTheDriver() throws SQLException {
        for (String url : URLS) {
            Driver driver = DriverManager.getDriver(url);
            assertTrue(driver.acceptsURL(url), url);
            assertEquals("com.huawei.gauss.jdbc.inner.GaussDriver", driver.getClass().getName());
        }
    }

    @Test
    void foreignAndMalformedUrlsAreRefused() throws SQLException {
        Driver driver = DriverManager.getDriver(URLS[0]);
        // Beyond a foreign scheme, the cases are a missing port, a non-numeric port, a trailing
        // comma in the host list and a comma in a socket path.
        for (String url : new String[] {"jdbc:postgresql://localhost/db", "jdbc:zenith:@host", "jdbc:zenith:@h:p",
            "jdbc:zenith:@h:1,", "jdbc:zenith:@/x,y"}) {
            assertFalse(driver.acceptsURL(url), url);
            // Returning null rather than throwing follows the JDBC rule for URLs a driver does not
            // accept, which lets DriverManager try other drivers.
            assertNull(driver.connect(url, new Properties()), url);
        }
        // With no registered driver accepting the URL, DriverManager throws.
        assertThrows(SQLException.class, () -> DriverManager.getDriver("jdbc:other:thing"));
    }

    @Test
    void unknownOrMiswrittenUrlParameterIsRefused() throws SQLException {
        Driver driver = DriverManager.getDriver(URLS[0]);
        SQLException e = assertThrows(SQLException.class,
            () -> driver.connect("jdbc:zenith:@127.0.0.1:1?usessl=true", new Properties()));
        assertTrue(e.getMessage().contains("usessl"), e.getMessage());
        // A known parameter with a non-numeric value is refused too.
        assertThrows(SQLException.class, () -> driver.connect("jdbc:zenith:@127.0.0.1:1?loginTimeout=x",
            new Properties()));
        // A trailing '?' with an empty query is also an error.
        assertThrows(SQLException.class, () -> driver.connect("jdbc:zenith:@127.0.0.1:1?", new Properties()));
    }
}
