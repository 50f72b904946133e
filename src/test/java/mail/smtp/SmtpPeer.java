package mail.smtp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * An SMTP server on loopback port 25, or 465 over TLS, for the tests: it answers each command, with a
 * multi-line EHLO reply, refuses the command that starts with {@link #refuse}, and keeps
 * what it reads (bytes as cp1251) in {@link #received}.
 */
public class SmtpPeer extends Thread {
    public final StringBuffer received = new StringBuffer();
    /**
     * No command the client sends starts with "-", so nothing is refused by default.
     */
    public String refuse = "-";
    private ServerSocket server;
    /**
     * Volatile, so close() on the test thread sees the current connection.
     */
    private volatile Socket socket;

    public SmtpPeer(int port) throws Exception {
        if (port == 465) {
            // a key of its own, made by the JDK's keytool
            File store = new File("target/peer.p12");
            // Removed first so keytool does not fail on an existing key.
            store.delete();
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-dname", "CN=localhost", "-keystore", store.getPath(), "-storepass", "secret").start().waitFor();
            // Set before the default SSL factory is first used, which reads these properties then.
            System.setProperty("javax.net.ssl.keyStore", store.getPath());
            System.setProperty("javax.net.ssl.keyStorePassword", "secret");
            // Loopback only, with a queue of 5 connections.
            server = SSLServerSocketFactory.getDefault().createServerSocket(port, 5, InetAddress.getLoopbackAddress());
        } else
            server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        // Daemon, so a peer left running does not keep the JVM alive.
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            while (true) {
                socket = server.accept();
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                reply(out, "220 peer ready");
                boolean data = false;
                String line;
                while ((line = readLine(in)) != null) {
                    // Locked because the test thread reads this buffer at the same time.
                    synchronized (received) {
                        received.append(line).append('\n');
                    }
                    if (data) {
                        // Lines inside DATA get no reply; a lone "." ends the data with 250.
                        data = !line.equals(".");
                        if (!data)
                            reply(out, "250 queued");
                    } else if (line.startsWith(refuse)) {
                        // Refusal wins over every other rule; RCPT gets the temporary 450, others
                        // 550.
                        reply(out, refuse.startsWith("RCPT") ? "450 mailbox busy" : "550 refused");
                    } else if (line.startsWith("EHLO")) {
                        // Multi-line reply: "250-" lines continue, the "250 " line ends it.
                        reply(out, "250-peer\r\n250-SIZE 1000\r\n250 AUTH PLAIN");
                    } else if (line.equals("DATA")) {
                        data = true;
                        reply(out, "354 go on");
                    } else {
                        reply(out, line.equals("QUIT") ? "221 bye" : "250 ok");
                    }
                }
                // One connection at a time; close() makes accept throw, which ends the loop.
                socket.close();
            }
        } catch (IOException e) {
        }
    }

    public String received() {
        synchronized (received) {
            return received.toString();
        }
    }

    /** Stops listening and ends the open connection, and waits for both, so that the port is free again */
    public void close() throws Exception {
        server.close();
        if (socket != null)
            socket.close();
        // Waits at most 5 seconds for the thread to end.
        join(5000);
    }

    private static void reply(OutputStream out, String text) throws IOException {
        // One byte per char, matching what Connection sends and reads.
        out.write((text + "\r\n").getBytes("Cp1251"));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != '\n') {
            // Null at end of stream; a partial line is dropped.
            if (c < 0)
                return null;
            if (c != '\r')
                line.append(new String(new byte[]{(byte) c}, "Cp1251"));
        }
        return line.toString();
    }
}
