/*
 * Wraps the platform's default socket factory so every socket it returns has its send buffer set
 * to SIZE first. Each createSocket overload passes its arguments unchanged to the default factory
 * and then applies the size. getDefault builds a new instance on each call rather than sharing
 * one.
 */
package valravan.registrator;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Hands out default plain sockets with a larger send buffer; SendMail names this class for the smtp
 * protocol.
 */
public class MailSocketFactory extends SocketFactory {

    /**
     * 32 * 1024 = 32768 bytes, a hint the operating system may round or cap.
     */
    private static final int SIZE = 32 * 1024;

    @Override
    public Socket createSocket() throws IOException {
        // This overload returns an unconnected socket, so the size is set before any connect.
        Socket s = SocketFactory.getDefault().createSocket();
        s.setSendBufferSize(SIZE);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // Here the default factory connects first, so the size applies to an already open socket.
        Socket s = SocketFactory.getDefault().createSocket(host, port);
        s.setSendBufferSize(SIZE);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        Socket s = SocketFactory.getDefault().createSocket(host, port, localHost, localPort);
        s.setSendBufferSize(SIZE);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket s = SocketFactory.getDefault().createSocket(host, port);
        s.setSendBufferSize(SIZE);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = SocketFactory.getDefault().createSocket(address, port, localAddress, localPort);
        s.setSendBufferSize(SIZE);
        return s;
    }

    public static SocketFactory getDefault() {
        return new MailSocketFactory();
    }

}
