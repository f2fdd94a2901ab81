/*
 * Wraps one TLS socket factory so that each of its six createSocket overloads hands back a socket
 * limited to TLSv1.2. The constructor builds a single SSLContext and keeps that context's factory.
 * The cipher-suite queries pass straight through to it. Each createSocket call delegates to it
 * first and then routes the new socket through enableTLS.
 */
package com.elrono.book.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

// Hands on to a TLS context with the default trust managers and turns TLSv1.2 on for each socket.
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor and shared by every overridden method, so all sockets come from
     * the same SSLContext.
     */
    private final SSLSocketFactory factory;

    public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers, trust managers and random source make JSSE fall back to its defaults:
        // no client certificate, the platform trust store and a default SecureRandom.
        context.init(null, null, null);
        factory = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        // The unconnected socket is restricted here as well, before the caller connects it, so its
        // later handshake is also limited to TLSv1.2.
        return enableTLS(factory.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTLS(factory.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(factory.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(factory.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(factory.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSocket pass through unchanged; setEnabledProtocols replaces the
        // whole list, so any other protocol the delegate had enabled is dropped.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
        }
        return socket;
    }
}
