/*
 * Keeps one TCP connection to the centre. The constructor queues connect and login on a single
 * writer thread, a separate reader thread then splits the stream into frames, and every outcome is
 * posted to the main thread. Because connect is the writer's first task, any package sent early is
 * written only after the login frame. The closed flag is checked again at delivery, so nothing is
 * reported once closeSocket has run.
 */
package com.galravio.company.net;

import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * A connection to the TCP centre ("host:port"). It connects and logs in by itself; packages are
 * written on its own thread in the order given; the listener hears on the main thread: 0 logged
 * in, 1 connect or login failed, 3 one whole frame, 4 connection lost. Nothing is reported after
 * closeSocket().
 */
public class SocketTCP {
    private static final int TIMEOUT = 10 * 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private final SocketResult socketResult;
    private volatile Socket socket;
    private volatile boolean closed;

    /**
     * Returns at once; whether the connection worked arrives later as code 0 or 1.
     */
    public SocketTCP(final String center, SocketResult socketResult, final String login) {
        this.socketResult = socketResult;
        writer.execute(new Runnable() {
            @Override
            public void run() {
                connect(center, login);
            }
        });
    }

    private void connect(String center, String login) {
        final Socket s = new Socket();
        try {
            int colon = center.lastIndexOf(':');
            s.connect(new InetSocketAddress(center.substring(0, colon), Integer.parseInt(center.substring(colon + 1))), TIMEOUT);
            // Set before closed is read, so either closeSocket sees this socket or this check sees
            // closed; the socket gets closed whichever runs first.
            socket = s;
            if (closed) {
                s.close();
                return;
            }
            s.getOutputStream().write(new MakePackage().generalPackage(1, login));
        } catch (Exception e) {
            // Shutting the writer down makes later sendPkg calls get rejected instead of queued
            // behind a dead connection.
            writer.shutdown();
            close(s);
            post(1, null);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                read(s);
            }
        }).start();
    }

    private void read(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] head = new byte[5];
            while (true) {
                in.readFully(head);
                // Head text that is not digits throws NumberFormatException and ends the loop as
                // code 4. A head of "00012" asks for 7 more bytes: the marker, the type and 5
                // payload bytes.
                int length = Integer.parseInt(new String(head, "US-ASCII"));
                // A length below the head size would leave no room for the type byte.
                if (length < MakePackage.HEAD) {
                    throw new IOException("bad frame length " + length);
                }
                byte[] frame = new byte[length];
                System.arraycopy(head, 0, frame, 0, head.length);
                in.readFully(frame, head.length, length - head.length);
                if ((frame[6] & 0xFF) == 1) {
                    // the login answer: "1" accepted, anything else refused
                    post("1".equals(new MakePackage().parseBytes(frame)) ? 0 : 1, frame);
                } else {
                    post(3, frame);
                }
            }
        } catch (Exception e) {
            // Also reached when closeSocket closes the socket, but post then drops the report.
            post(4, null);
        }
    }

    private void post(final int code, final byte[] frame) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread at delivery time, so reports already queued when
                // closeSocket runs are dropped as well.
                if (!closed) {
                    socketResult.content(code, frame);
                }
            }
        });
    }

    public void sendPkg(final byte[] pkg) {
        if (closed) {
            return;
        }
        try {
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    Socket s = socket;
                    if (s == null || closed) {
                        return;
                    }
                    try {
                        s.getOutputStream().write(pkg);
                    } catch (IOException e) {
                        close(s); // the reader then reports the loss
                    }
                }
            });
        } catch (RejectedExecutionException e) {
            // closed meanwhile
        }
    }

    /** Closes the connection; later calls do nothing. */
    public void closeSocket() {
        if (closed) {
            return;
        }
        closed = true;
        writer.shutdown();
        if (socket != null) {
            close(socket);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // already gone
        }
    }
}
