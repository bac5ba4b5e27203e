package updateserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's update host (BuildConfig.UPDATE_URL, https://updates.example/...): a
 * small HTTPS server on 127.0.0.1 that serves the files of a folder. prepare.sh makes its key and
 * the folder; the JVM's hosts file (stubs/update-server/hosts) points updates.example here.
 */
public final class UpdateServer {
    private final HttpsServer server;

    public UpdateServer(File root, File keystore, int port) throws Exception {
        SSLContext ssl = tls(keystore);
        String base = root.getCanonicalPath() + File.separator;
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
            boolean found = file.isFile() && file.getPath().startsWith(base);
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The server side of TLS with the key in KEYSTORE (made by prepare.sh). */
    public static SSLContext tls(File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        return ssl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Serves FOLDER with KEYSTORE (made by prepare.sh) on port 443 until the process ends. */
    public static void main(String[] args) throws Exception {
        new UpdateServer(new File(args[0]), new File(args[1]), 443);
        System.out.println("Update server on https://updates.example/ (127.0.0.1:443), serving " + args[0]);
    }
}
