// The live rooms' socket server for the stand-in backend: one JSON object per line (UTF-8) each
// way. A line from a client carries "cmd" (the message key), "uid" and "room"; the sender gets it
// back as {"type":cmd,"flag":"ack","rid":room,...its fields}, and every other client in the same
// room gets the same with "flag":"broadcast" (except for "login", which only logs the
// connection in; a later line names its room). A "join" to a room with a password
// (data/rooms.tsv) needs it as "pass" (else code 509); only the room's owner may "kickuser" (the
// room hears it as "cmd":"server", and "touid" leaves the room). Started with StubServer on a
// free loopback port (port()).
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
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class RoomSocketServer {
    private static final Pattern FIELD = Pattern.compile("\"(cmd|room|uid|pass|touid)\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)");

    private final ServerSocket socket;
    private final ExecutorService pool;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** A room's row of data/rooms.tsv by its id, or null. */
    private final Function<String, Map<String, String>> rooms;

    RoomSocketServer(ExecutorService pool, Function<String, Map<String, String>> rooms) throws IOException {
        this.pool = pool;
        this.rooms = rooms;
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
        volatile String uid = "";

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
            Map<String, String> f = new java.util.HashMap<>();
            Matcher m = FIELD.matcher(line);
            while (m.find()) f.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(2));
            String cmd = f.getOrDefault("cmd", ""), rid = f.getOrDefault("room", "");
            String rest = line.substring(1).trim();
            String head = "{\"type\":\"" + cmd + "\",\"rid\":" + (rid.matches("-?\\d+") ? rid : "-1");
            String tail = rest.equals("}") ? "}" : "," + rest;
            Map<String, String> row = rid.isEmpty() ? null : rooms.apply(rid);
            String pass = row == null ? "" : row.getOrDefault("password", "");
            if (cmd.equalsIgnoreCase("join") && !pass.isEmpty() && !pass.equals(f.getOrDefault("pass", ""))) {
                send(head + ",\"flag\":\"ack\",\"code\":509,\"error\":\"房间密码错误\"}");
                return;
            }
            if (cmd.equalsIgnoreCase("kickuser") && (row == null || !uid.equals(row.get("owner")))) {
                send(head + ",\"flag\":\"ack\",\"code\":403,\"error\":\"只有房主能踢人\"}");
                return;
            }
            if (f.containsKey("uid")) uid = f.get("uid");
            if (!rid.isEmpty() && !cmd.equalsIgnoreCase("login")) room = rid;
            send(head + ",\"flag\":\"ack\"" + tail);
            if (cmd.equalsIgnoreCase("login")) return;
            String broadcast = head + ",\"flag\":\"broadcast\"" + tail;
            // a kick comes to the room from the server itself
            if (cmd.equalsIgnoreCase("kickuser")) broadcast = broadcast.replaceFirst("\"cmd\"\\s*:\\s*\"[^\"]*\"", "\"cmd\":\"server\"");
            for (Conn c : conns) {
                if (c != this && !room.isEmpty() && room.equals(c.room)) c.send(broadcast);
            }
            if (cmd.equalsIgnoreCase("kickuser")) {
                for (Conn c : conns) {
                    if (room.equals(c.room) && c.uid.equals(f.get("touid"))) c.room = "";
                }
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
