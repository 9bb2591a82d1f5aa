// Stands in for the tracking platform that commands the vehicles: its HTTP APIs, TCP centre and mail host.
package server;

import com.galravio.application.TrackingApiConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * The stand-in server, all on TrackingApiConfig.HOST: HTTP (both API bases, video, update, LBS,
 * news, violations, images), the TCP centre and an SMTP host that keeps every mail. Its data is
 * stubs/server/seed.json; what the app writes is kept in memory until stop().
 */
public class TrackingServer {
    static final Charset GBK = Charset.forName("GBK");
    private static TrackingServer running;

    private final Api api;
    private final List<String> mails = Collections.synchronizedList(new ArrayList<String>());
    private final Set<Socket> clients = Collections.synchronizedSet(new HashSet<Socket>());
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tracking-server");
        t.setDaemon(true);
        return t;
    });
    private final HttpServer http;
    private final ServerSocket centre, mail;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("tracking stand-in: http " + TrackingApiConfig.HTTP_PORT + ", centre "
                + TrackingApiConfig.CENTER_PORT + ", smtp " + TrackingApiConfig.MAIL_PORT + " on " + TrackingApiConfig.HOST);
    }

    /**
     * Starts the server unless it runs already. Test sandboxes load this class in class loaders
     * of their own, so every call is handed to the class of the system class loader: one server
     * per JVM.
     */
    public static void start() {
        if (shared() != TrackingServer.class) {
            call("start");
            return;
        }
        synchronized (TrackingServer.class) {
            // a port closed a moment ago may still be held for a short while: try for 5 s
            for (int tries = 50; running == null; tries--) {
                try {
                    running = new TrackingServer();
                } catch (IOException e) {
                    if (tries == 0) {
                        throw new IllegalStateException("stand-in server cannot start", e);
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException interrupted) {
                        throw new IllegalStateException(interrupted);
                    }
                }
            }
        }
    }

    /** Closes all ports and forgets what the app wrote; start() begins again from the seed. */
    public static void stop() {
        if (shared() != TrackingServer.class) {
            call("stop");
            return;
        }
        synchronized (TrackingServer.class) {
            if (running != null) {
                running.close();
                running = null;
            }
        }
    }

    /** The raw text of every mail received since start(), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> mails() {
        if (shared() != TrackingServer.class) {
            return (List<String>) call("mails");
        }
        synchronized (TrackingServer.class) {
            return running == null ? new ArrayList<String>() : new ArrayList<>(running.mails);
        }
    }

    /** The video control calls received since start(), oldest first: "<simID>,<cmdType>,<devChn>". */
    public static List<String> videoCalls() {
        return received("videoCalls", api -> api.videoCalls);
    }

    /** The push registrations received since start(), oldest first: their parameters as JSON. */
    public static List<String> registrations() {
        return received("registrations", api -> api.registrations);
    }

    /** A copy of one of the Api's lists; method names the public method that returns it. */
    @SuppressWarnings("unchecked")
    private static List<String> received(String method, Function<Api, List<String>> list) {
        if (shared() != TrackingServer.class) {
            return (List<String>) call(method);
        }
        synchronized (TrackingServer.class) {
            if (running == null) {
                return new ArrayList<String>();
            }
            synchronized (running.api) {
                return new ArrayList<>(list.apply(running.api));
            }
        }
    }

    private static Class<?> shared() {
        try {
            return Class.forName(TrackingServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return TrackingServer.class;
        }
    }

    private static Object call(String method) {
        try {
            return shared().getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private TrackingServer() throws IOException {
        api = new Api(readSeed(), TrackingApiConfig.HOST + ":" + TrackingApiConfig.CENTER_PORT);
        InetAddress host = InetAddress.getByName(TrackingApiConfig.HOST);
        http = HttpServer.create(new InetSocketAddress(host, TrackingApiConfig.HTTP_PORT), 50);
        try {
            centre = new ServerSocket(TrackingApiConfig.CENTER_PORT, 50, host);
            try {
                mail = new ServerSocket(TrackingApiConfig.MAIL_PORT, 50, host);
            } catch (IOException e) {
                centre.close();
                throw e;
            }
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
        accept(centre, this::centreClient);
        accept(mail, this::mailClient);
    }

    private void close() {
        http.stop(0);
        List<Closeable> open;
        synchronized (clients) {
            open = new ArrayList<Closeable>(clients);
        }
        open.add(centre);
        open.add(mail);
        for (Closeable c : open) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        pool.shutdownNow();
    }

    /** seed.json from stubs/server under the working directory, else from the class path. */
    private static JsonElement readSeed() throws IOException {
        File file = new File("stubs/server/seed.json");
        if (file.isFile()) {
            return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        InputStream in = TrackingServer.class.getResourceAsStream("/server/seed.json");
        if (in == null) {
            throw new IOException("seed.json not found");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private interface Client {
        void talk(Socket socket) throws IOException;
    }

    private void accept(ServerSocket server, Client client) {
        pool.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    clients.add(socket);
                    pool.execute(() -> {
                        try (Socket s = socket) {
                            client.talk(s);
                        } catch (IOException | RuntimeException ignored) {
                            // the peer went away
                        } finally {
                            clients.remove(socket);
                        }
                    });
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        List<String> cookies = new ArrayList<>();
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList())) {
            for (String part : header.split("[;,]")) {
                cookies.add(part.substring(part.indexOf('=') + 1).trim());
            }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        Api.Req req = new Api.Req(query, cookies, "http://" + (host != null ? host : TrackingApiConfig.HOST + ":" + TrackingApiConfig.HTTP_PORT) + "/");
        int code = 200;
        Object out;
        try {
            synchronized (api) {
                out = api.handle(path, req);
            }
            if (out == null) {
                code = 404;
                out = "no such path: " + path;
            }
        } catch (Exception e) {
            code = 500;
            out = String.valueOf(e);
        }
        byte[] body;
        if (out instanceof byte[]) {
            body = (byte[]) out;
        } else {
            body = (out instanceof String ? (String) out : Api.GSON.toJson(out)).getBytes(StandardCharsets.UTF_8);
            if (req.type == null) {
                req.type = out instanceof String ? "text/plain;charset=utf-8" : "application/json;charset=utf-8";
            }
        }
        ex.getResponseHeaders().set("Content-Type", req.type == null ? "application/octet-stream" : req.type);
        if (req.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + req.cookie + "; Path=/");
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- TCP centre ----
    // A frame: 5 ASCII digits (length of the whole frame), byte 5 (0xF0 from the app, 0xF1 from
    // the centre), byte 6 the type, then the payload in GBK. Types: 0 heartbeat, 1 login
    // "1,<uid>" / "2,<vehicle>", 2 realtime, 3 detail, 4 control, 5 fence-alarm cancel, 6 push
    // time. Every request is answered with the same type; a realtime batch ends with an empty
    // 0x02 frame.

    private void centreClient(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        String login = null;
        byte[] head = new byte[5];
        while (true) {
            in.readFully(head);
            int length = Integer.parseInt(new String(head, StandardCharsets.US_ASCII));
            byte[] rest = new byte[length - 5];
            in.readFully(rest);
            int type = rest[1] & 0xFF;
            String body = new String(rest, 2, rest.length - 2, GBK);
            if (type != 1 && login == null) {
                return;
            }
            String answer;
            synchronized (api) {
                switch (type) {
                    case 1:
                        login = api.centreLogin(body) ? body : null;
                        answer = login != null ? "1" : "0";
                        break;
                    case 2:
                        answer = api.realtime(body);
                        break;
                    case 3:
                        answer = api.detail(body);
                        break;
                    case 4:
                        answer = api.control(login, body);
                        break;
                    case 5:
                        answer = api.cancelFenceAlarm(body);
                        break;
                    default:
                        answer = type == 0 ? "" : "1";
                }
            }
            if (type == 2) {
                if (!answer.equals("[]")) {
                    out.write(frame(2, answer));
                }
                answer = "";
            }
            out.write(frame(type, answer));
            out.flush();
        }
    }

    static byte[] frame(int type, String payload) {
        byte[] text = payload.getBytes(GBK);
        byte[] frame = new byte[7 + text.length];
        byte[] length = String.format("%05d", frame.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(length, 0, frame, 0, 5);
        frame[5] = (byte) 0xF1;
        frame[6] = (byte) type;
        System.arraycopy(text, 0, frame, 7, text.length);
        return frame;
    }

    // ---- SMTP ----

    private void mailClient(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.ISO_8859_1);
        reply(out, "220 " + TrackingApiConfig.HOST + " stand-in mail host");
        String line;
        while ((line = in.readLine()) != null) {
            String verb = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
            // Commands are not checked for order here, so DATA is accepted and its text kept even
            // when no MAIL or RCPT came before it; an SMTP server that follows the standard
            // answers 503 (bad sequence of commands) in that case.
            if (verb.equals("DATA")) {
                reply(out, "354 end with <CRLF>.<CRLF>");
                StringBuilder text = new StringBuilder();
                while ((line = in.readLine()) != null && !line.equals(".")) {
                    text.append(line.startsWith(".") ? line.substring(1) : line).append("\r\n");
                }
                mails.add(text.toString());
                reply(out, "250 kept");
            } else if (verb.equals("QUIT")) {
                reply(out, "221 bye");
                return;
            } else if (verb.equals("EHLO") || verb.equals("HELO") || verb.equals("MAIL") || verb.equals("RCPT")
                    || verb.equals("RSET") || verb.equals("NOOP")) {
                reply(out, "250 OK");
            } else {
                reply(out, "502 not served");
            }
        }
    }

    private static void reply(Writer out, String line) throws IOException {
        out.write(line + "\r\n");
        out.flush();
    }
}
