/*
 * Stand-in for the HTTP proxies that the plugin's proxy.yml lists, which this machine has none of: a
 * plain HTTP proxy on 127.0.0.1 that answers "CONNECT HOST:PORT" by opening a tunnel to HOST:PORT and
 * copying bytes both ways. It runs in the stand-in proxy's JVM, so HOST resolves through
 * -Djdk.net.hosts.file (stubs/proxy.sh maps api.mojang.com and google.cl to 127.0.0.1). It prints
 * "proxy PORT: CONNECT HOST:PORT" for each tunnel. Only CONNECT is stood in for.
 */
package stubs.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class HttpProxy {

    private interface Job {
        void run() throws Exception;
    }

    public static void start(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (true) {
                Socket client = server.accept();
                daemon(() -> tunnel(port, client));
            }
        });
    }

    private static void tunnel(int port, Socket client) throws IOException {
        InputStream in = client.getInputStream();
        OutputStream out = client.getOutputStream();
        String[] request = line(in).split(" ");
        while (!line(in).isEmpty()) {
            // the request's headers: none is needed
        }
        int colon = request.length > 1 ? request[1].lastIndexOf(':') : -1;
        if (!request[0].equals("CONNECT") || colon < 0) {
            out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.close();
            return;
        }
        Socket target;
        try {
            target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1)));
        } catch (IOException e) {
            out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            client.close();
            return;
        }
        System.out.println("proxy " + port + ": CONNECT " + request[1]);
        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.flush();
        daemon(() -> {
            copy(target.getInputStream(), out);
            client.close();
        });
        copy(in, target.getOutputStream());
        target.close();
    }

    /** One line of the request, without its CR LF; read byte by byte, so nothing past it is taken. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n';) {
            if (b < 0) {
                throw new IOException("request ended");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    private static void copy(InputStream from, OutputStream to) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = from.read(buffer)) > 0;) {
                to.write(buffer, 0, n);
                to.flush();
            }
        } catch (IOException e) {
            // one side closed: the tunnel ends
        }
    }

    private static void daemon(Job job) {
        Thread thread = new Thread(() -> {
            try {
                job.run();
            } catch (Exception e) {
                // the connection is dropped
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
