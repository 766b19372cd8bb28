// Stand-in of the plugin's update host (see README): serves version.json and the mobs.yml files over HTTPS.
package standin.updates;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * A static file server on 127.0.0.1:443 for the files under site/ in this jar. Its key store is the file that
 * -Djavax.net.ssl.trustStore names, so the JVM that trusts it is the one that runs the plugin; it is made with a
 * self-signed certificate for updates.example when it is missing. -Djdk.net.hosts.file maps that name here.
 */
public final class UpdateHost {
    private UpdateHost() {
    }

    /** Starts the host, then runs the main class that the first argument names, if any, with the other arguments. */
    public static void main(String[] args) throws Exception {
        start();
        if (args.length > 0) {
            Class.forName(args[0]).getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        }
    }

    public static HttpsServer start() throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
        if (!new File(store).isFile()) {
            new File(store).getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store,
                    "-storetype", "PKCS12", "-storepass", password, "-alias", "updates", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=updates.example", "-ext", "SAN=dns:updates.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + store);
            }
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            try (exchange; InputStream file = UpdateHost.class.getResourceAsStream("/site" + exchange.getRequestURI().getPath())) {
                byte[] body = file == null ? "Not found".getBytes(StandardCharsets.UTF_8) : file.readAllBytes();
                exchange.sendResponseHeaders(file == null ? 404 : 200, body.length);
                exchange.getResponseBody().write(body);
            }
        });
        server.start();
        return server;
    }
}
