/*
 * Wraps the socket of one lobby member so a session can send to it.
 */
package gameplay;

import websockets.GameSocket;

public class GamePlayer {
    private GameSocket socket;

    public GamePlayer(GameSocket socket) {
        this.socket = socket;
    }

    public GameSocket getSocket() {
        return socket;
    }
}
