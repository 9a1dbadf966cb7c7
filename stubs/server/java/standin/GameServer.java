// Stand-in for the game server the native game client talks to: a TCP line protocol (LOGIN, REGISTER, BALANCE)
// over the balances the other stand-ins credit and debit.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** One thread per connection; the connection stays open across requests. */
final class GameServer {
    static final int VERSION = 1207;

    private final int mPort;
    private final Map<String, Long> mClientIds = new ConcurrentHashMap<>();
    private final AtomicLong mNextClientId = new AtomicLong(500001);
    private final Set<Socket> mConnections = ConcurrentHashMap.newKeySet();
    private ServerSocket mServerSocket;
    private volatile boolean mUp;

    GameServer(int port) {
        mPort = port;
    }

    /** Down: open connections are dropped and new ones closed at once, so that a client's connect fails. */
    synchronized void setUp(boolean up) {
        try {
            if (mServerSocket == null) {
                mServerSocket = new ServerSocket();
                mServerSocket.setReuseAddress(true);
                mServerSocket.bind(new InetSocketAddress("127.0.0.1", mPort));
                daemon(this::accept);
            }
            mUp = up;
            if (!up) {
                for (Socket socket : mConnections) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("game server stand-in on port " + mPort, e);
        }
    }

    private void accept() {
        while (true) {
            try {
                Socket socket = mServerSocket.accept();
                if (!mUp) {
                    socket.close();
                    continue;
                }
                mConnections.add(socket);
                daemon(() -> serve(socket));
            } catch (IOException e) {
                // a connection that failed as it came in
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket;
             BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
             Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = in.readLine()) != null && mUp) {
                out.write(answer(line.trim()) + "\n");
                out.flush();
            }
        } catch (IOException e) {
            // the client or setUp(false) dropped the connection
        } finally {
            mConnections.remove(socket);
        }
    }

    private String answer(String line) {
        String[] words = line.split("\\s+");
        String argument = words.length == 2 ? words[1] : null;
        try {
            if (words[0].equals("LOGIN") && argument != null) {
                return ok(Long.parseLong(argument));
            } else if (words[0].equals("REGISTER") && argument != null) {
                return ok(mClientIds.computeIfAbsent(argument, id -> mNextClientId.getAndIncrement()));
            } else if (words[0].equals("BALANCE") && argument != null) {
                return "OK " + StandIns.getBalance(Long.parseLong(argument));
            }
        } catch (NumberFormatException e) {
            return "ERR bad number " + argument;
        }
        return "ERR unknown request " + line;
    }

    private static String ok(long clientId) {
        int serverType = "LOCAL".equals(StandIns.sServerType) ? 0 : 1;
        return "OK " + clientId + " " + serverType + " " + VERSION;
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "standin-game");
        thread.setDaemon(true);
        thread.start();
    }
}
