/*
 * Keeps the registry of open lobbies and the set of sockets still in the menu, behind a lazily
 * created singleton. Lobbies are stored by name in a concurrent map, and a socket leaves the menu
 * set when it creates or joins a lobby; a lobby that fills up starts its game. setProperties has
 * to run before the first getInstance, since the constructor reads the static team and member
 * counts for its two preset lobbies and every later lobby reads them too.
 */
package websockets;

import base.WebsocketService;

import com.google.gson.JsonObject;

import gameplay.GamePlayer;
import gameplay.GameSession;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class WebSocketServiceImpl implements WebsocketService {
    private Map<String, GameSession> openLobbies = new ConcurrentHashMap<>();
    @NotNull
    private Set<GameSocket> usersInMenu;

    private static int countTeams;
    private static int countMembers;
    private static WebSocketServiceImpl instance;

    private WebSocketServiceImpl() {
        GameSession officialLobby1 = new GameSession("test", countTeams, countMembers);
        openLobbies.put("test", officialLobby1);
        GameSession officialLobby2 = new GameSession("Official#1", countTeams, countMembers);
        openLobbies.put("Official#1", officialLobby2);

        // A set backed by ConcurrentHashMap lets sendMenuUsers iterate while other threads add or
        // remove menu users.
        usersInMenu = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    public static WebSocketServiceImpl getInstance(){
        if(instance == null){
            instance = new WebSocketServiceImpl();
        }
        return instance;
    }

    @Override
    public void notifyGameOver(GamePlayer user, boolean win) {
        JsonObject data = new JsonObject();
        data.addProperty("gameOver", true);
        data.addProperty("win", win);
        user.getSocket().send(data);
    }

    @Override
    public void sendMenuUsers(JsonObject data){
        for(GameSocket user : usersInMenu){
            // A failed send to one socket is printed and skipped so the remaining menu users still
            // receive the message.
            try {
                user.getSession().getRemote().sendString(data.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @NotNull
    public Boolean lobbyExists(String name) {
        return openLobbies.containsKey(name);
    }

    public void removeLobby(GameSession lobby){
        openLobbies.remove(lobby.getName());
    }

    /**
     * put overwrites any lobby already registered under that name, so callers check lobbyExists
     * first to keep an existing one.
     */
    @Override
    @NotNull
    public GameSession createLobby(String name, GameSocket creator) {
        removeMenuUser(creator);
        GameSession lobby = new GameSession(name, countTeams, countMembers);
        lobby.addUser(creator);
        openLobbies.put(lobby.getName(), lobby);
        return lobby;
    }

    @Override
    @NotNull
    public Map<String, GameSession> getOpenLobbies() {
        // Returns the live map, not a copy, so callers see and cause changes to the registry
        // directly.
        return openLobbies;
    }

    @Override
    public void addMenuUser(GameSocket user) {
        usersInMenu.add(user);
    }

    @Override
    public void removeMenuUser(GameSocket user) {
        usersInMenu.remove(user);
    }

    @Override
    public boolean userToLobby(GameSocket user, GameSession session) {
        usersInMenu.remove(user);
        session.addUser(user);

        // The game starts at the moment the join makes the count equal the maximum; the method
        // returns true in every case.
        if (session.getUserCount() == session.getMaxCount()){
            session.autoGameStart();
        }

        return true;
    }

    public static void setProperties(int teams, int members){
        countTeams = teams;
        countMembers = members;
    }
}
