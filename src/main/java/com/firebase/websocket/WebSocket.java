/*
 * Opens a client WebSocket over a plain or TLS socket and splits the work between the caller, a
 * daemon reader thread and a WebSocketWriter. connect does the HTTP upgrade on the caller's
 * thread, starts the writer and the reader, then calls onOpen. The reader decodes frames and
 * passes text to the listener, while send and close go out through the writer. The closed flag,
 * set once under close's lock, ends the reader loop and silences the IO error that closing the
 * socket causes.
 */
package com.firebase.websocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.channels.Channels;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.net.ssl.SSLSocketFactory;

/**
 * A client websocket (RFC 6455): the opening handshake, a reader thread for incoming frames and
 * the WebSocketWriter for outgoing ones. Text messages only.
 */
public class WebSocket {

    public interface Listener {
        void onOpen();

        void onMessage(String message);

        void onClose();

        void onError(WebSocketException error);
    }

    /**
     * Shared by all instances and incremented under the class lock, so each socket gets a distinct
     * index for its thread names.
     */
    private static int clientCount = 0;

    private final URI uri;
    private final Listener listener;
    private final int index;
    private Socket socket;
    private WebSocketWriter writer;
    /**
     * Volatile, so the reader thread sees a close made on another thread.
     */
    private volatile boolean closed = false;

    public WebSocket(URI uri, Listener listener) {
        this.uri = uri;
        this.listener = listener;
        synchronized (WebSocket.class) {
            this.index = clientCount++;
        }
    }

    /** Opens the link; blocks until the handshake is done, then reads on a thread of its own. */
    public void connect() {
        try {
            boolean secure = "wss".equals(uri.getScheme());
            // With no port in the URI, wss uses 443 and anything else uses 80.
            int port = uri.getPort() != -1 ? uri.getPort() : secure ? 443 : 80;
            socket = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
            byte[] nonce = new byte[16];
            // The handshake key is 16 random bytes, base64-encoded as RFC 6455 requires.
            new SecureRandom().nextBytes(nonce);
            String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                    + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            String request = "GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + ":" + port
                    + "\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Key: "
                    + Base64.getEncoder().encodeToString(nonce) + "\r\nSec-WebSocket-Version: 13\r\n\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(request.getBytes(StandardCharsets.US_ASCII));
            out.flush();
            final DataInputStream in = new DataInputStream(socket.getInputStream());
            String status = readLine(in);
            // Any status line without " 101 ", such as "HTTP/1.1 403 Forbidden", fails the
            // handshake.
            if (status == null || !status.contains(" 101 ")) {
                throw new WebSocketException("Handshake refused: " + status);
            }
            // Reads and discards headers up to the blank line, leaving the stream at the first
            // frame byte.
            while (!readLine(in).isEmpty()) {
                // the rest of the response headers
            }
            writer = new WebSocketWriter(this, "WebSocket", index);
            writer.channel = Channels.newChannel(out);
            writer.start();
            Thread reader = new Thread(new Runnable() {
                @Override
                public void run() {
                    read(in);
                }
            }, "WebSocketReader-" + index);
            // A daemon thread, so an open socket does not keep the process alive.
            reader.setDaemon(true);
            reader.start();
            listener.onOpen();
        } catch (IOException e) {
            throw new WebSocketException("Failed to connect to " + uri, e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Reads one byte at a time, so nothing past the header block is consumed; carriage returns
        // are dropped and a newline ends the line.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // Null only at end of stream with nothing read; a blank line returns an empty string.
        return c == -1 && line.length() == 0 ? null : line.toString();
    }

    private void read(DataInputStream in) {
        try {
            while (!closed) {
                int first = in.readUnsignedByte();
                int second = in.readUnsignedByte();
                // The low seven bits give the length: 126 means a 16-bit length follows and 127 a
                // 64-bit one, so a second byte of 0xFE announces a masked frame with a two-byte
                // length.
                long length = second & 0x7F;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    length = in.readLong();
                }
                byte[] mask = null;
                if ((second & 0x80) != 0) {
                    mask = new byte[4];
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) length];
                in.readFully(payload);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        // Unmasking XORs each byte with the mask byte at its position modulo 4.
                        payload[i] ^= mask[i % 4];
                    }
                }
                // Opcode 1 is text, 9 a ping answered with a pong (10) that carries the same
                // payload, and 8 a close. Other opcodes are read in full and dropped, which keeps
                // the stream aligned on frame boundaries.
                int opcode = first & 0x0F;
                if (opcode == 1) {
                    listener.onMessage(new String(payload, StandardCharsets.UTF_8));
                } else if (opcode == 9) {
                    writer.sendFrame((byte) 10, payload);
                } else if (opcode == 8) {
                    close();
                }
            }
        } catch (IOException e) {
            // Closing the socket makes the blocked read throw; once closed is set, that exception
            // is expected and not reported.
            if (!closed) {
                handleError(new WebSocketException("IO Exception", e));
            }
        }
    }

    public void send(String message) {
        try {
            writer.sendFrame((byte) 1, message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            handleError(new WebSocketException("IO Exception", e));
        }
    }

    public synchronized void close() {
        // Only the first call does anything, so onClose fires once even when both threads close.
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (writer != null) {
                writer.sendFrame((byte) 8, new byte[0]);
                writer.closing = true;
            }
        } catch (IOException ignored) {
            // the link is going away anyway
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
        listener.onClose();
    }

    void handleError(WebSocketException error) {
        // The listener gets onError before onClose.
        listener.onError(error);
        close();
    }
}
