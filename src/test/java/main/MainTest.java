/*
 * End-to-end tests that start the real server on a daemon thread over an emptied database and talk
 * to it through JDK websocket clients. Each Client puts every text frame in a queue, so tests read
 * replies and broadcasts strictly in arrival order and must consume each message they do not
 * check. The tests cover the starting lobby list, lobby creation and its broadcast, lobbies that
 * start when full and leave the menu, and broadcasts after clients disconnect.
 */
package main;

import com.google.gson.Gson;

import database.DBServiceImpl;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import resourceSystem.resourceObjects.ServerConfig;

import static database.DBServiceImplTest.emptyServer;
import static database.DBServiceImplTest.tables;
import static org.junit.Assert.*;

public class MainTest {
    private static DBServiceImpl probe;
    /**
     * The lobby list seen by the first client to connect, kept for the startup test.
     */
    private static List<?> firstMenu;

    private static class Client implements WebSocket.Listener {
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        private final WebSocket socket;
        private final List<?> menu;

        /**
         * Blocks until connected, then reads the list the server sends on connect, so every later
         * next() starts after it.
         */
        Client() throws Exception {
            socket = HttpClient.newHttpClient().newWebSocketBuilder().buildAsync(
                    URI.create("ws://localhost:" + ServerConfig.getInstance().getPort() + "/gameplay"), this).get();
            menu = lobbies();
        }

        @Override
        public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
            inbox.add(data.toString());
            // Asks for the next frame; without this call the JDK client delivers no further
            // messages.
            webSocket.request(1);
            return null;
        }

        String next() throws InterruptedException {
            // Waits at most five seconds and returns null on timeout, so a missing message fails
            // an assertion instead of hanging.
            return inbox.poll(5, TimeUnit.SECONDS);
        }

        String send(String action, String name) throws Exception {
            // Builds the request JSON by hand, so names must not contain quotes; it returns the
            // next queued message, which is not always the reply to this request.
            socket.sendText("{\"action\":\"" + action + "\",\"name\":\"" + name + "\"}", true).get();
            return next();
        }

        List<?> lobbies() throws InterruptedException {
            return (List<?>) new Gson().fromJson(next(), Map.class).get("lobbies");
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        probe = emptyServer();
        // main blocks in server.join, so it runs on its own thread; the thread is a daemon so it
        // does not keep the JVM alive after the tests.
        Thread server = new Thread(() -> {
            try {
                Main.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        server.setDaemon(true);
        server.start();
        // Retries every 500 ms until a client connects, giving the server about 30 seconds; the
        // 61st failure is rethrown.
        for (int i = 0; ; i++) {
            try {
                firstMenu = new Client().menu;
                return;
            } catch (Exception e) {
                if (i == 60) throw e;
                Thread.sleep(500);
            }
        }
    }

    @Test
    public void startCreatesTablesAndSendsLobbies() throws Exception {
        assertTrue(tables(probe).containsAll(List.of("Game", "UserProfile")));
        // These two lobbies are expected to be open before any client acts.
        assertTrue(firstMenu.containsAll(List.of("test", "Official#1")));
    }

    @Test
    public void createLobbyReachesMenuOnce() throws Exception {
        Client creator = new Client();
        Client other = new Client();
        assertEquals("{\"lobby\":\"X\"}", creator.send("create", "X"));
        // The creator's reply and the other client's broadcast both come from the same create.
        assertTrue(other.lobbies().contains("X"));
        // The other client's next message after the broadcast is its own error, which shows it got
        // the list only once.
        assertTrue(other.send("create", "X").startsWith("{\"error\""));
    }

    @Test
    public void fullLobbyStartsAndCloses() throws Exception {
        Client creator = new Client();
        Client joiner = new Client();
        // Joining a lobby that does not exist fails.
        assertTrue(joiner.send("join", "none").startsWith("{\"error\""));
        creator.send("create", "Y");
        // Discards the list broadcast caused by creating Y, so the join reply comes next.
        joiner.next();
        assertEquals("{\"lobby\":\"Y\"}", joiner.send("join", "Y"));
        // A second member fills Y, so both players get the start message.
        assertEquals("{\"start\":\"Y\"}", joiner.next());
        assertEquals("{\"start\":\"Y\"}", creator.next());

        Client first = new Client();
        Client second = new Client();
        first.send("join", "Official#1");
        second.send("join", "Official#1");
        // Official#1 starts once two clients join it.
        assertEquals("{\"start\":\"Official#1\"}", second.next());
        assertEquals("{\"start\":\"Official#1\"}", first.next());
        List<?> menu = new Client().menu;
        // A fresh client's menu no longer lists the lobbies that started.
        assertFalse(menu.contains("Y") || menu.contains("Official#1"));
    }

    @Test
    public void leftClientsGetNoList() throws Exception {
        Client stays = new Client();
        for (int i = 0; i < 5; i++) {
            // Each client connects and then closes, so the server must drop it from the menu.
            new Client().socket.sendClose(WebSocket.NORMAL_CLOSURE, "").get();
        }
        // Gives the server time to handle the closes before the broadcast.
        Thread.sleep(500);
        new Client().send("create", "Z");
        // The broadcast for Z still reaches the client that stayed.
        assertTrue(stays.lobbies().contains("Z"));
    }
}
