/*
 * STAND-IN for the management web server (ClientApp.HMMO_NAME) that relays the client's commands
 * to the path agents over HTTP and keeps the failover server list and the profiles. Plain
 * java.net sockets, HTTP/1.0 style: one request per connection, Content-Length, then close.
 * The first path segment (the application name) is taken as given, whatever it is.
 *
 *   GET  /<name>/binary?AgentHost=h&PassWord=<hex>[&ProcId=pid]&Command=code&Name=value...
 *        relays to the simulated agent h (address or host name), in process; the body is the
 *        agent's text or binary reply. PassWord is WClientComm's hexify(password, code, ProcId),
 *        seed 1234 when there is no ProcId. A wrong one answers "INFORMATION: Validation
 *        failed<EoM>" (text command) or that text as the 31-byte binary header (468, 469). An
 *        unknown or stopped agent answers "ERROR: ..." (text) or an "ERROR: ..." header.
 *   GET  /<name>/FailOverServers/Get   one "host=<server> policy:<policy>" line per line of the
 *        --failover file ("<server> [policy]"); no file: an empty list (SPFailover reads it).
 *   GET  /<name>/Profiles/List | Get?Name= | Delete?Name=, POST /<name>/Profiles/Put?Name=
 *        the profile store that WProfileHandler uses: one file per profile in the --profiles folder.
 *   GET  anything else: a tiny HTML page, so that pages the client opens (showDocument) load.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import standin.AgentStandIn.Host;

class WebStandIn
{
    private static File profiles;
    private static String failover;

    static void start(int port, String profileDir, String failoverFile) throws IOException
    {
        profiles = new File(profileDir);
        profiles.mkdirs();
        failover = failoverFile;
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        new Thread("web server") {
            public void run()
            {
                while (true) {
                    try {
                        final Socket s = server.accept();
                        new Thread("web request") {
                            public void run() { serve(s); }
                        }.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }.start();
    }

    private static void serve(Socket s)
    {
        try {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            String request = line(in);
            int length = 0;
            String header;
            while ((header = line(in)).length() > 0)
                if (header.toLowerCase().startsWith("content-length:"))
                    length = Integer.parseInt(header.substring(15).trim());
            byte[] body = new byte[length];
            for (int n = 0, r; n < length && (r = in.read(body, n, length - n)) > 0; n += r);

            String[] parts = request.split(" ");
            String target = parts.length > 1 ? parts[1] : "/";
            int q = target.indexOf('?');
            String path = q < 0 ? target : target.substring(0, q);
            HashMap<String, String> query = new HashMap<String, String>();
            if (q >= 0)
                for (String pair : target.substring(q + 1).split("&")) {
                    int e = pair.indexOf('=');
                    if (e > 0)
                        query.put(URLDecoder.decode(pair.substring(0, e), "UTF-8"),
                                  URLDecoder.decode(pair.substring(e + 1), "UTF-8"));
                }
            // drop the first segment, the application name
            int slash = path.indexOf('/', 1);
            String rest = slash < 0 ? "" : path.substring(slash + 1);
            answer(s.getOutputStream(), parts[0], rest, query, body);
            AgentStandIn.log("http " + request);
        } catch (Exception e) {
            AgentStandIn.log("http: " + e);
        } finally {
            try { s.close(); } catch (IOException e) { }
        }
    }

    private static String line(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n')
            if (c != '\r')
                b.write(c);
        return b.toString("ISO-8859-1");
    }

    private static void send(OutputStream out, int code, String type, byte[] body) throws IOException
    {
        String head = "HTTP/1.0 " + code + (code == 200 ? " OK" : code == 404 ? " Not Found" : " Bad Request")
            + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
            + "\r\nConnection: close\r\n\r\n";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(head.getBytes("ISO-8859-1"));
        b.write(body);
        b.writeTo(out);                  // one write: the client reads the 31-byte header at once
        out.flush();
    }

    private static void sendText(OutputStream out, int code, String text) throws IOException
    {
        send(out, code, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
    }

    private static void answer(OutputStream out, String method, String rest,
                               HashMap<String, String> query, byte[] body) throws IOException
    {
        if (rest.equals("binary")) {
            relay(out, query);
        } else if (rest.equals("FailOverServers/Get")) {
            StringBuilder list = new StringBuilder();
            if (failover != null)
                for (String l : Files.readAllLines(Paths.get(failover), StandardCharsets.UTF_8)) {
                    String[] f = l.trim().split("\\s+", 2);
                    if (f[0].length() > 0 && !f[0].startsWith("#"))
                        list.append("host=").append(f[0]).append(" policy:")
                            .append(f.length > 1 ? f[1] : "").append("\n");
                }
            sendText(out, 200, list.toString());
        } else if (rest.startsWith("Profiles/")) {
            profile(out, method, rest.substring(9), query.get("Name"), body);
        } else if (method.equals("GET")) {
            send(out, 200, "text/html", "<html><body><p>Stand-in page</p></body></html>".getBytes("ISO-8859-1"));
        } else {
            sendText(out, 404, "Not found");
        }
    }

    /** The profile store (see the header). */
    private static void profile(OutputStream out, String method, String op, String name, byte[] body)
        throws IOException
    {
        if (op.equals("List")) {
            String[] names = profiles.list();
            Arrays.sort(names);
            StringBuilder b = new StringBuilder();
            for (String n : names)
                b.append(n).append("\n");
            sendText(out, 200, b.toString());
            return;
        }
        if (name == null || !name.matches("[A-Za-z0-9 ._-]+")) {
            sendText(out, 400, "Bad profile name");
            return;
        }
        File f = new File(profiles, name);
        if (op.equals("Put") && method.equals("POST")) {
            Files.write(f.toPath(), body);
            sendText(out, 200, "OK");
        } else if (!f.isFile()) {
            sendText(out, 404, "Not found");
        } else if (op.equals("Get")) {
            send(out, 200, "text/plain; charset=UTF-8", Files.readAllBytes(f.toPath()));
        } else if (op.equals("Delete")) {
            f.delete();
            sendText(out, 200, "OK");
        } else {
            sendText(out, 404, "Not found");
        }
    }

    /** WClientComm.hexify: the password XORed with the digits of code and seed, as hex. */
    static String hexify(String password, int code, int seed)
    {
        String key = Integer.toString(code) + Integer.toString(seed);
        while (key.length() < password.length())
            key += key;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < password.length(); i++) {
            int x = (password.charAt(i) ^ key.charAt(i)) & 0xff;
            b.append(Character.forDigit(x >> 4, 16)).append(Character.forDigit(x & 15, 16));
        }
        return b.toString();
    }

    private static void relay(OutputStream out, HashMap<String, String> query) throws IOException
    {
        int code;
        int pid;
        try {
            code = Integer.parseInt(query.get("Command"));
            pid = query.containsKey("ProcId") ? Integer.parseInt(query.get("ProcId")) : -1;
        } catch (RuntimeException e) {
            sendText(out, 400, "ERROR: bad request<EoM>");
            return;
        }
        boolean binary = AgentCommands.isBinary(code);
        String who = query.get("AgentHost");
        Host h;
        boolean killed;
        synchronized (AgentStandIn.LOCK) {
            h = who == null ? null : AgentStandIn.findHost(who);
            killed = h != null && h.killed;
        }
        byte[] reply;
        if (h == null || killed) {
            String error = "ERROR: no agent at " + who;
            reply = binary ? AgentCommands.binaryHeader(error) : (error + "<EoM>").getBytes("ISO-8859-1");
        } else if (!hexify(h.password, code, pid < 0 ? 1234 : pid).equalsIgnoreCase(query.get("PassWord"))) {
            String error = "INFORMATION: Validation failed";
            reply = binary ? AgentCommands.binaryHeader(error) : (error + "<EoM>").getBytes("ISO-8859-1");
        } else {
            reply = AgentCommands.execute(h, code, pid, query);
        }
        send(out, 200, binary ? "application/octet-stream" : "text/plain", reply);
        if (code == 900 && reply[0] == '|')      // the agent answered: it stops now
            AgentCommands.kill(h);
    }
}
