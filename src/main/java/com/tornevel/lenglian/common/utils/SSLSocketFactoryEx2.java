/*
 * SSLSocketFactory that builds its TLS context with the platform's default key managers, trust
 * managers and random source, then forwards every cipher-suite query and socket-creation call
 * unchanged to that context's factory. Certificate and hostname checks are therefore whatever the
 * system defaults give. Creating it can throw if TLS is unavailable or the context cannot be
 * initialised.
 */
package com.tornevel.lenglian.common.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 描述：https 请求使用的 TLS SocketFactory（系统默认证书校验）
 */
public class SSLSocketFactoryEx2 extends SSLSocketFactory {

    /**
     * Factory from the TLS context built in the constructor; every override in this class calls it
     * with the same arguments.
     */
    private final SSLSocketFactory factory;

    public SSLSocketFactoryEx2() throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing null for key managers, trust managers and SecureRandom makes JSSE use the
        // installed providers' defaults, so server certificates are checked against the system
        // trust store.
        context.init(null, null, null);
        factory = context.getSocketFactory();
    }

    /**
     * The default and supported cipher suite lists come straight from the wrapped factory and are
     * not filtered.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return factory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return factory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return factory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return factory.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return factory.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return factory.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return factory.createSocket(address, port, localAddress, localPort);
    }
}
