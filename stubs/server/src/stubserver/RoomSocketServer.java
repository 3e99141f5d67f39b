// The live rooms' socket server for the stand-in backend: one JSON object per line (UTF-8) each
// way. A line from a client carries "cmd" (the message key), "uid" and "room"; the sender gets it
// back as {"type":cmd,"flag":"ack","rid":room,...its fields}, and every other client in the same
// room gets the same with "flag":"broadcast" (except for "login", which only logs the
// connection in). Started with StubServer on a free loopback port (port()).
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RoomSocketServer {
    private static final Pattern FIELD = Pattern.compile("\"(cmd|room|uid)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();

    RoomSocketServer(ExecutorService pool) throws IOException {
        this.pool = pool;
        this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::accept);
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) c.close();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Conn c = new Conn(socket.accept());
                conns.add(c);
                pool.execute(c::read);
            } catch (IOException e) {
                return;
            }
        }
    }

    private final class Conn {
        final Socket s;
        volatile String room = "";

        Conn(Socket s) {
            this.s = s;
        }

        void read() {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("{") && line.endsWith("}")) answer(line);
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        private void answer(String line) {
            String cmd = "", rid = "";
            Matcher m = FIELD.matcher(line);
            while (m.find()) {
                String v = m.group(3) != null ? m.group(3) : m.group(2);
                if (m.group(1).equals("cmd")) cmd = v;
                if (m.group(1).equals("room")) rid = v;
            }
            if (!rid.isEmpty()) room = rid;
            String rest = line.substring(1).trim();
            String head = "{\"type\":\"" + cmd + "\",\"rid\":" + (rid.matches("-?\\d+") ? rid : "-1");
            String tail = rest.equals("}") ? "}" : "," + rest;
            send(head + ",\"flag\":\"ack\"" + tail);
            if (cmd.equalsIgnoreCase("login")) return;
            String broadcast = head + ",\"flag\":\"broadcast\"" + tail;
            for (Conn c : conns) {
                if (c != this && !room.isEmpty() && room.equals(c.room)) c.send(broadcast);
            }
        }

        synchronized void send(String json) {
            try {
                OutputStream out = s.getOutputStream();
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
