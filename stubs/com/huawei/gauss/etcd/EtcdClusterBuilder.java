/*
 * A small replacement of the etcd cluster builder that cluster/ClusterFactory loads by name for a URL
 * naming etcd servers and a path (host:port[,host:port...]/path). The real one is outside code that
 * can't be had here. This one is written from its callers: it reads the database nodes listed under
 * the path from a real etcd server through etcd's HTTP JSON API (the v3 gateway, /v3/kv/range), one
 * key a node under "<path>/" whose value is the node's host:port, and reads them again whenever the
 * health detector refreshes the clusters.
 */
package com.huawei.gauss.etcd;

import com.huawei.gauss.cluster.NodeInfoForRole;
import com.huawei.gauss.cluster.api.GaussCluster;
import com.huawei.gauss.cluster.api.GaussClusterBuilder;
import com.huawei.gauss.cluster.imp.GaussClusterInfoCn;
import com.huawei.gauss.exception.ClusterException;
import com.huawei.gauss.exception.ExceptionUtil;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.time.Duration;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a cluster whose nodes are listed in etcd.
 */
public class EtcdClusterBuilder implements GaussClusterBuilder {
    @Override
    public GaussCluster build(String clusterUrl) throws ClusterException {
        return new EtcdCluster(clusterUrl);
    }

    /**
     * A cluster of the nodes listed under the path; the nodes are handled like those of a node-list
     * URL.
     */
    static class EtcdCluster extends GaussClusterInfoCn {
        private static final Duration TIMEOUT = Duration.ofSeconds(3);

        private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();

        private static final Pattern VALUE = Pattern.compile("\"value\":\"([A-Za-z0-9+/=]*)\"");

        EtcdCluster(String clusterUrl) throws ClusterException {
            super(clusterUrl);
        }

        /**
         * Adds the nodes now listed in etcd and drops those no longer listed; runs from the
         * constructor of the parent, so it keeps no state of its own.
         */
        @Override
        protected void buildNodes() throws SQLException {
            Set<String> listed = readNodes();
            for (String ipPort : listed) {
                if (!cnNodes.containsKey(ipPort)) {
                    cnNodes.put(ipPort, buildNodeByIpPort(ipPort));
                    NodeInfoForRole.modifyNodesInfo(ipPort, false);
                }
            }
            cnNodes.keySet().retainAll(listed);
        }

        @Override
        public void refreshNodesStatus() {
            try {
                buildNodes();
            } catch (SQLException e) {
                ExceptionUtil.handleUnThrowException("refresh nodes from etcd failed", e);
            }
        }

        /** Asks each etcd server in turn for the keys under the path until one answers. */
        private Set<String> readNodes() throws SQLException {
            int slash = clusterUrls.indexOf('/');
            String prefix = clusterUrls.substring(slash).replaceFirst("/*$", "/");
            Base64.Encoder base64 = Base64.getEncoder();
            String body = "{\"key\":\"" + base64.encodeToString(prefix.getBytes(StandardCharsets.UTF_8))
                + "\",\"range_end\":\"" + base64.encodeToString(rangeEnd(prefix)) + "\"}";
            Exception last = null;
            for (String host : clusterUrls.substring(0, slash).split(",")) {
                HttpRequest request = HttpRequest.newBuilder(URI.create("http://" + host.trim() + "/v3/kv/range"))
                    .timeout(TIMEOUT).POST(HttpRequest.BodyPublishers.ofString(body)).build();
                try {
                    HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
                    if (response.statusCode() != 200) {
                        throw new IOException("etcd answered " + response.statusCode() + ": " + response.body());
                    }
                    Set<String> nodes = new HashSet<>();
                    Matcher m = VALUE.matcher(response.body());
                    while (m.find()) {
                        nodes.add(new String(Base64.getDecoder().decode(m.group(1)), StandardCharsets.UTF_8).trim());
                    }
                    return nodes;
                } catch (IOException e) {
                    last = e;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    last = e;
                    break;
                }
            }
            throw new SQLException("no etcd server of [" + clusterUrls + "] answered: " + last, "08006", last);
        }

        /** The end of the key range of a prefix: the prefix with its last byte raised by one. */
        private static byte[] rangeEnd(String prefix) {
            byte[] end = prefix.getBytes(StandardCharsets.UTF_8);
            end[end.length - 1]++;
            return end;
        }
    }
}
