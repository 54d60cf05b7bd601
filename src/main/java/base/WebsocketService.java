/*
 * Contract for the lobby server: it keeps the sockets waiting in the menu, sends them broadcasts,
 * creates and lists open lobbies by name, moves a socket into a lobby and reports game results to
 * players.
 */
package base;

import com.google.gson.JsonObject;

import gameplay.GamePlayer;
import gameplay.GameSession;

import java.util.Map;

import websockets.GameSocket;

public interface WebsocketService {
    void notifyGameOver(GamePlayer user, boolean win);

    void sendMenuUsers(JsonObject data);

    Boolean lobbyExists(String name);

    GameSession createLobby(String name, GameSocket creator);

    Map<String, GameSession> getOpenLobbies();

    void addMenuUser(GameSocket user);

    void removeMenuUser(GameSocket user);

    boolean userToLobby(GameSocket user, GameSession session);
}
