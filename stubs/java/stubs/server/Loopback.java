// Stand-in for the network path to the SDK's "*.example" hosts (which can't be reached here):
// a self-signed certificate for those host names made with keytool, an HTTPS server on
// 127.0.0.1, and a CONNECT proxy on 127.0.0.1 that a JVM-wide ProxySelector uses for those
// hosts only. The app's URLs stay as they are; only JVM settings change.
package stubs.server;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class Loopback {
    /** System property holding the selector found before any stand-in was installed. */
    static final String PREVIOUS_SELECTOR = "stubs.server.previousProxySelector";
    static final String ALIAS = "sdkserver";

    final HttpsServer https;
    final ServerSocket proxy;

    /** Makes the certificate, starts both listeners and installs the JVM settings. */
    Loopback(String[] hosts, HttpHandler handler) throws Exception {
        char[] pw = "sdkserver".toCharArray();
        KeyStore keys = makeKeyStore(hosts, pw);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        SSLContext serverTls = SSLContext.getInstance("TLS");
        serverTls.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "sdkserver-https")));
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());

        // Threads inherit daemon status from their creator: starting from a daemon thread keeps
        // the server's dispatcher thread from holding the JVM open.
        Thread starter = daemon(() -> {
            https.start();
            daemon(this::acceptLoop, "sdkserver-proxy").start();
        }, "sdkserver-start");
        starter.start();
        starter.join();

        SSLContext clientTls = SSLContext.getInstance("TLS");
        clientTls.init(null, new TrustManager[] {trustManager(keys.getCertificate(ALIAS))}, null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientTls.getSocketFactory());

        // The first selector ever found is kept JVM-wide, so a second start (e.g. in another
        // Robolectric sandbox class loader) delegates to it and not to a stale stand-in.
        ProxySelector previous = (ProxySelector) System.getProperties().get(PREVIOUS_SELECTOR);
        if (previous == null) {
            previous = ProxySelector.getDefault();
            if (previous != null) {
                System.getProperties().put(PREVIOUS_SELECTOR, previous);
            }
        }
        ProxySelector.setDefault(new ExampleSelector(previous,
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))));
    }

    static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    /** Runs keytool into a temporary PKCS12 file with a SAN entry for every host, then loads it. */
    static KeyStore makeKeyStore(String[] hosts, char[] pw) throws Exception {
        File dir = Files.createTempDirectory("sdkserver").toFile();
        File file = new File(dir, "server.p12");
        StringBuilder san = new StringBuilder("SAN=");
        for (int i = 0; i < hosts.length; i++) {
            san.append(i > 0 ? "," : "").append("dns:").append(hosts[i]);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        ProcessBuilder pb = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + hosts[0], "-ext", san.toString(),
                "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(pw), "-keypass", new String(pw), "-noprompt");
        pb.redirectErrorStream(true);
        Process process = pb.start();
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            ks.load(in, pw);
        }
        file.delete();
        dir.delete();
        return ks;
    }

    /** Trusts the stand-in's certificate, and whatever the JVM's default trust accepts. */
    static X509TrustManager trustManager(java.security.cert.Certificate ours) throws Exception {
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, ours);
        final X509TrustManager mine = firstX509(trust);
        final X509TrustManager system = firstX509(null);
        return new X509TrustManager() {
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                try {
                    mine.checkServerTrusted(chain, authType);
                } catch (CertificateException e) {
                    system.checkServerTrusted(chain, authType);
                }
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                system.checkClientTrusted(chain, authType);
            }

            public X509Certificate[] getAcceptedIssuers() {
                X509Certificate[] a = mine.getAcceptedIssuers();
                X509Certificate[] b = system.getAcceptedIssuers();
                X509Certificate[] all = new X509Certificate[a.length + b.length];
                System.arraycopy(a, 0, all, 0, a.length);
                System.arraycopy(b, 0, all, a.length, b.length);
                return all;
            }
        };
    }

    static X509TrustManager firstX509(KeyStore ks) throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager");
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    void acceptLoop() {
        while (true) {
            try {
                final Socket client = proxy.accept();
                daemon(() -> tunnel(client), "sdkserver-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers one CONNECT to a "*.example" host by piping bytes to the HTTPS server. */
    void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            int c;
            while (head.length() < 8192 && (c = in.read()) != -1) {
                head.append((char) c);
                if (head.length() >= 4 && head.substring(head.length() - 4).equals("\r\n\r\n")) {
                    break;
                }
            }
            String[] first = head.toString().split("\r\n", 2)[0].split(" ");
            String target = first.length > 1 ? first[1] : "";
            String host = target.contains(":") ? target.substring(0, target.lastIndexOf(':')) : target;
            OutputStream out = client.getOutputStream();
            // Anything other than a CONNECT to a host ending in ".example" gets a 403 and is
            // closed, so this proxy never opens a connection to a real host on the network.
            if (!"CONNECT".equals(first[0]) || !host.toLowerCase().endsWith(".example")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            final Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            daemon(() -> pipe(client, server), "sdkserver-pipe").start();
            pipe(server, client);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Copies until either side ends, then closes both. */
    static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        } finally {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends only "*.example" hosts to the tunnel; every other URI goes to the previous selector. */
    static final class ExampleSelector extends ProxySelector {
        final ProxySelector previous;
        final Proxy tunnel;

        ExampleSelector(ProxySelector previous, Proxy tunnel) {
            this.previous = previous;
            this.tunnel = tunnel;
        }

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (host != null && host.toLowerCase().endsWith(".example")) {
                return Collections.singletonList(tunnel);
            }
            return previous != null ? previous.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            String host = uri.getHost();
            if (previous != null && !(host != null && host.toLowerCase().endsWith(".example"))) {
                previous.connectFailed(uri, sa, ioe);
            }
        }
    }
}
