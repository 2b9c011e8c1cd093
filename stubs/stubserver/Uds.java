/*
 * Part of the replacement database server used by the tests and the README (see StubServer): a
 * listener on the path of a unix domain socket (Java 16+ UnixDomainSocketAddress), for the driver's
 * socket-path URLs. Its sessions speak the same protocol as over TCP, without TLS.
 */
package stubserver;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Accepts connections on a socket path and starts a session for each.
 */
final class Uds implements Closeable {
    private final StubServer server;

    private final Path path;

    private final ServerSocketChannel listener;

    Uds(StubServer server, Path path) throws IOException {
        this.server = server;
        this.path = path;
        listener = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        listener.bind(UnixDomainSocketAddress.of(path));
        Thread acceptor = new Thread(this::accept, "stub-server-" + path);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void accept() {
        while (listener.isOpen()) {
            try {
                server.startSession(new ChannelSocket(listener.accept()));
            } catch (IOException e) {
                if (listener.isOpen()) {
                    server.log("accept failed: " + e);
                }
            }
        }
    }

    @Override
    public void close() throws IOException {
        listener.close();
        Files.deleteIfExists(path);
    }

    /**
     * An accepted channel as the socket a session reads and writes: a unix domain channel has no
     * socket of its own.
     */
    static final class ChannelSocket extends Socket {
        private final SocketChannel channel;

        ChannelSocket(SocketChannel channel) throws SocketException {
            super((SocketImpl) null);
            this.channel = channel;
        }

        @Override
        public InputStream getInputStream() {
            return Channels.newInputStream(channel);
        }

        @Override
        public OutputStream getOutputStream() {
            return Channels.newOutputStream(channel);
        }

        @Override
        public synchronized void close() throws IOException {
            channel.close();
        }
    }
}
