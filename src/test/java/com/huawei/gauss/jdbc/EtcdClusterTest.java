/*
 * Starts a real etcd process on two free loopback ports before the test, registers database node
 * addresses in it over etcd's HTTP API, and connects with a URL that names etcd and a key prefix.
 * The static fields share the process and its client port between startEtcd, put and stopEtcd, so
 * put only works after startEtcd has run. The test relies on helpers in ClusterTest to pick ports
 * out of connections and to retry a condition.
 */
package com.huawei.gauss.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubserver.StubServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;

/**
 * Connecting to the nodes listed in etcd: a real etcd server (Debian package etcd-server), started on
 * free loopback ports with a temporary data folder.
 */
class EtcdClusterTest extends ServerTestBase {
    /**
     * One HTTP client, reused for every put.
     */
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private static Process etcd;

    private static int etcdPort;

    @BeforeAll
    static void startEtcd(@TempDir Path dir) throws Exception {
        int peerPort;
        // Binding port 0 yields a free port. Both sockets close at the end of the try block, which
        // leaves the ports for etcd to bind.
        try (ServerSocket client = new ServerSocket(0); ServerSocket peer = new ServerSocket(0)) {
            etcdPort = client.getLocalPort();
            peerPort = peer.getLocalPort();
        }
        String client = "http://127.0.0.1:" + etcdPort;
        String peer = "http://127.0.0.1:" + peerPort;
        // A one-member cluster named default, listening for clients and peers on the chosen ports.
        // Its combined output goes to etcd.log inside the temporary folder.
        etcd = new ProcessBuilder("etcd", "--data-dir", dir.resolve("data").toString(), "--listen-client-urls",
            client, "--advertise-client-urls", client, "--listen-peer-urls", peer, "--initial-advertise-peer-urls",
            peer, "--initial-cluster", "default=" + peer).redirectErrorStream(true)
            .redirectOutput(dir.resolve("etcd.log").toFile()).start();
    }

    @AfterAll
    static void stopEtcd() throws InterruptedException {
        // Waiting for exit makes sure the process has ended before the class finishes.
        etcd.destroy();
        etcd.waitFor();
    }

    /** Stores a key through etcd's HTTP JSON API, which takes keys and values in base64. */
    private static boolean put(String key, String value) throws Exception {
        Base64.Encoder base64 = Base64.getEncoder();
        // The JSON is built by concatenation; base64 output contains no quotes or backslashes, so
        // nothing needs escaping.
        String body = "{\"key\":\"" + base64.encodeToString(key.getBytes(StandardCharsets.UTF_8)) + "\",\"value\":\""
            + base64.encodeToString(value.getBytes(StandardCharsets.UTF_8)) + "\"}";
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + etcdPort + "/v3/kv/put"))
            .POST(HttpRequest.BodyPublishers.ofString(body)).build();
        // Only status 200 counts as stored.
        return HTTP.send(request, HttpResponse.BodyHandlers.ofString()).statusCode() == 200;
    }

    @Test
    void connectsToTheNodesListedInEtcdAndUsesOneAddedLater() throws Exception {
        ClusterTest.mark(server);
        // The first put is retried through waitFor, as etcd was only just launched and may not
        // answer yet.
        assertTrue(ClusterTest.waitFor(() -> put("/zenith/test/node1", "127.0.0.1:" + server.getPort())));
        // The address is etcd's client port followed by the key prefix under which the node keys
        // above are stored.
        String url = "jdbc:zenith:@127.0.0.1:" + etcdPort + "/zenith/test";
        try (StubServer node2 = ClusterTest.mark(new StubServer(USER, PASSWORD).start(0));
            Connection first = DriverManager.getConnection(url, USER, PASSWORD)) {
            // Only node1 is registered at this point, so the first connection must reach the base
            // server.
            assertEquals(server.getPort(), ClusterTest.port(first));
            assertTrue(put("/zenith/test/node2", "127.0.0.1:" + node2.getPort()));
            // the health detector reads etcd again every round; then node2 has fewer connections
            assertTrue(ClusterTest.waitFor(() -> {
                // Each attempt opens and closes a new connection; the check passes once one lands
                // on node2 while the first connection stays open.
                try (Connection conn = DriverManager.getConnection(url, USER, PASSWORD)) {
                    return ClusterTest.port(conn) == node2.getPort();
                }
            }));
        }
    }
}
