/*
 * Stand-in for Mojang's profile service (https://api.mojang.com/users/profiles/minecraft/NAME), which
 * this machine cannot reach. It answers over HTTPS on 127.0.0.1:443 from a plain text file of account
 * names, one a line, read on every request: a JSON profile for a listed name, an empty body for any
 * other. The proxy's JVM reaches it through -Djdk.net.hosts.file (api.mojang.com -> 127.0.0.1) and
 * trusts its certificate through -Djavax.net.ssl.trustStore; stubs/proxy.sh sets both. Its certificate
 * also names google.cl, which the plugin opens (with no request) through each proxy to test it.
 */
package stubs.mojang;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ProfileServer {

    private static final String PATH = "/users/profiles/minecraft/";

    public static void start(File accounts, File keystore) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            byte[] body = new byte[0];
            for (String account : Files.readAllLines(accounts.toPath())) {
                if (account.trim().equalsIgnoreCase(name)) {
                    // Mojang gives an account's real id; this derives a fixed one from the name,
                    // the same on every run.
                    String id = UUID.nameUUIDFromBytes(("Account:" + account.trim()).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                    body = ("{\"id\":\"" + id + "\",\"name\":\"" + account.trim() + "\"}").getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(body.length == 0 ? 204 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // a thread per connection: an open connection that sends no request (the plugin's proxy test)
        // must not hold up the others
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }
}
