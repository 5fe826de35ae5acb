package com.mingle.inbox.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps another SSLSocketFactory and limits every SSL socket it creates to TLSv1.2 alone.
 */
public class Tls12SocketFactory extends SSLSocketFactory {

    SSLSocketFactory delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();

    private static final String[] enabledProtocols = {"TLSv1.2"};

    /**
     * Non-SSL sockets come back untouched. On SSL sockets every other protocol version is turned
     * off, so a peer without TLSv1.2 fails the handshake.
     */
    private Socket enableTls12(Socket socket) {
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(enabledProtocols);
        }
        return socket;
    }

    @Override
    public Socket createSocket(Socket socket, String s, int i, boolean b) throws IOException {
        // The layered form, which wraps an already connected socket, gets the same limit.
        return enableTls12(delegate.createSocket(socket, s, i, b));
    }

    /**
     * Cipher suite lists pass through unchanged from the wrapped factory.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String s, int i) throws IOException {
        return enableTls12(delegate.createSocket(s, i));
    }

    @Override
    public Socket createSocket(String s, int i, InetAddress inetAddress, int i1) throws IOException {
        return enableTls12(delegate.createSocket(s, i, inetAddress, i1));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i) throws IOException {
        return enableTls12(delegate.createSocket(inetAddress, i));
    }

    @Override
    public Socket createSocket(InetAddress inetAddress, int i, InetAddress inetAddress1, int i1) throws IOException {
        return enableTls12(delegate.createSocket(inetAddress, i, inetAddress1, i1));
    }
}
