/*
 * Holds one named lobby's players and its capacity, and starts the game by taking the lobby off
 * the open list and then telling every player.
 */
package gameplay;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import websockets.GameSocket;
import websockets.WebSocketServiceImpl;

public class GameSession {
    private String name;
    private int maxCount;
    /**
     * Copy-on-write, so autoGameStart can iterate while other socket threads add players.
     */
    private List<GamePlayer> users = new CopyOnWriteArrayList<>();

    public GameSession(String name, int countTeams, int countMembers) {
        this.name = name;
        // Capacity is teams times members; for example, 2 teams of 3 give 6.
        maxCount = countTeams * countMembers;
    }

    public String getName() {
        return name;
    }

    public void addUser(GameSocket user) {
        users.add(new GamePlayer(user));
    }

    public int getUserCount() {
        return users.size();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void autoGameStart() {
        // Removed first, so menu lists built afterwards no longer offer a lobby that is starting.
        WebSocketServiceImpl.getInstance().removeLobby(this);
        JsonObject data = new JsonObject();
        data.addProperty("start", name);
        for (GamePlayer user : users) {
            user.getSocket().send(data);
        }
    }
}
