/*
 * Wraps the platform's default SSL socket factory so that each SSL socket it creates is limited to
 * TLS 1.2. Every createSocket overload delegates and then passes the result through enableTls12,
 * while cipher-suite queries go straight to the delegate.
 */
package com.mingle.inbox.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class Tls12SocketFactory extends SSLSocketFactory {

    /**
     * Taken from SSLSocketFactory.getDefault() when the instance is created, so it follows the
     * JVM's default SSL context.
     */
    SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    private static final String[] enabledProtocols = {"TLSv1.2"};

    /**
     * Non-SSL sockets come back unchanged. setEnabledProtocols replaces the whole protocol list,
     * so every other TLS version is turned off, and it throws IllegalArgumentException if the
     * platform does not support TLSv1.2.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(socket, host, port, autoClose));
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }
}
