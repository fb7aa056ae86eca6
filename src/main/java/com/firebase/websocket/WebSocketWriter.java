/*
 * Writer thread for a WebSocket: sendFrame builds one masked client frame and queues it, and run
 * takes frames off the queue and writes them to the channel. The channel must be assigned before
 * the first write. The closing flag ends the main loop, after which any frames still queued are
 * written before the thread exits. An IOException while writing is reported to the owning
 * WebSocket, and an interruption ends the thread quietly.
 */
package com.firebase.websocket;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class WebSocketWriter extends Thread {
    WritableByteChannel channel;
    private final Random random = new Random();
    /**
     * Volatile so that the write loop sees a change made from another thread.
     */
    volatile boolean closing = false;
    /**
     * Set when a close frame is queued and read under sendFrame's lock.
     */
    private boolean sentClose = false;
    private WebSocket owner;
    private BlockingQueue<ByteBuffer> outgoingQueue;

    WebSocketWriter(WebSocket handler, String namePrefix, int index) {
        this.setName(namePrefix + "Writer-" + index);
        this.owner = handler;
        this.outgoingQueue = new LinkedBlockingQueue<ByteBuffer>();
    }

    final synchronized void sendFrame(byte opcode, byte[] message) throws IOException {
        int bytesLength = message.length;
        // The header is 2 bytes plus a 4-byte mask, plus 2 or 8 extended-length bytes. For
        // example, a 200-byte payload needs 8 + 200 = 208 bytes.
        ByteBuffer buffer = ByteBuffer.allocate((bytesLength >= 126 ? (bytesLength <= 65535 ? 8 : 14) : 6) + message.length);

        // Set FIN bit for single frame messages
        buffer.put((byte) (0x80 | opcode));

        // Set mask bit and message length
        if (bytesLength < 126) {
            buffer.put((byte) (0x80 | bytesLength));
        } else if (bytesLength <= 65535) {
            // 0xFE is the mask bit with length code 126, followed by a 16-bit length. 0xFF uses
            // code 127 with a 64-bit length whose high four bytes are zero.
            buffer.put((byte) 0xFE);
            buffer.putShort((short) bytesLength);
        } else {
            buffer.put((byte) 0xFF);
            buffer.putInt(0);
            buffer.putInt(bytesLength);
        }

        // Random masking key
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        buffer.put(mask);

        // Encode message based on mask and write out the data
        for (int i = 0; i < message.length; i++) {
            // Each payload byte is XORed with the mask byte at its index modulo 4.
            buffer.put((byte) (message[i] ^ mask[i % 4]));
        }

        // Flip buffer for use in the write thread
        ((Buffer) buffer).flip();

        // The buffer was flipped so the writer reads it from the start. Once closing is set, only
        // the first close frame passes, and any other frame throws after it has already been
        // built.
        if (this.closing && (this.sentClose || opcode != 8)) {
            throw new WebSocketException("Shouldn't be sending");
        } else {
            if (opcode == 8) {
                this.sentClose = true;
            }
            this.outgoingQueue.add(buffer);
        }
    }

    @Override
    public final void run() {
        try {
            // Because take blocks, the loop notices closing only when the next frame arrives or
            // the thread is interrupted.
            while (!this.closing && !Thread.interrupted()) {
                this.writeNext();
            }

            // Drain the frames still queued when closing
            while (!this.outgoingQueue.isEmpty()) {
                this.writeNext();
            }
        } catch (IOException e) {
            WebSocketException exc = new WebSocketException("IO Exception", e);
            this.owner.handleError(exc);
        } catch (InterruptedException ignored) {
        }
    }

    private void writeNext() throws InterruptedException, IOException {
        // Blocks until a frame is queued, then writes it to the channel.
        ByteBuffer buffer = this.outgoingQueue.take();
        this.channel.write(buffer);
    }
}
