package com.cynovio.android.push.api;

import com.cynovio.android.push.server.PushServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

/**
 * Starts the stand-in push server for a test class. The client's own (REAL zone) host is mapped to
 * 127.0.0.1 by the test JVM's hosts file (jdk.net.hosts.file, set in the pom), and the client trusts
 * the stand-in's certificate through the HttpsURLConnection defaults set here.
 */
public final class PushServerSetup {
    /**
     * This single slot is saved in start and restored in stop, so starts and stops must alternate
     * and not nest.
     */
    private static SSLSocketFactory defaultFactory;

    private PushServerSetup() {
    }

    public static PushServer start(String... appKeys) throws IOException {
        String host = ApiHosts.realHost;
        // Overwrites the file named by the jdk.net.hosts.file property. localhost stays mapped so
        // other local lookups still resolve.
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")),
                ("127.0.0.1 localhost\n127.0.0.1 " + host + "\n").getBytes(StandardCharsets.UTF_8));
        // The certificate's subject alternative name is the real host, so hostname checks against
        // the client's URLs match.
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(host).build();
        PushServer server = new PushServer(appKeys);
        server.start(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory());
        // Captured before it is replaced so stop can restore it.
        defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(new StandInRoute(new HandshakeCertificates.Builder()
                .addTrustedCertificate(certificate.certificate()).build().sslSocketFactory(), server.getPort()));
        return server;
    }

    public static void stop(PushServer server) throws IOException {
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
        server.shutdown();
    }

    /**
     * Trusts the stand-in's certificate, and sends connections for port 443 on this machine to the
     * stand-in's port (the client's URLs carry no port).
     */
    private static final class StandInRoute extends SSLSocketFactory {
        private final SSLSocketFactory tls;
        private final int port;

        StandInRoute(SSLSocketFactory tls, int port) {
            this.tls = tls;
            this.port = port;
        }

        @Override
        public Socket createSocket() {
            // Only this no-argument path redirects the port. The host-and-port overloads below
            // connect straight to the port they are given.
            return new Socket() {
                @Override
                public void connect(SocketAddress endpoint, int timeout) throws IOException {
                    InetSocketAddress address = (InetSocketAddress) endpoint;
                    boolean standIn = address.getAddress().isLoopbackAddress() && address.getPort() == 443;
                    super.connect(standIn ? new InetSocketAddress(address.getAddress(), port) : endpoint, timeout);
                }
            };
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            // Layers TLS with the trusting factory over the already connected socket, passing the
            // original host name for the certificate check.
            return tls.createSocket(socket, host, port, autoClose);
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return tls.createSocket(host, port);
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return tls.createSocket(host, port, localHost, localPort);
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return tls.createSocket(host, port);
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            return tls.createSocket(address, port, localAddress, localPort);
        }

        @Override
        public String[] getDefaultCipherSuites() {
            // Cipher suites come unchanged from the trusting factory.
            return tls.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return tls.getSupportedCipherSuites();
        }
    }
}
