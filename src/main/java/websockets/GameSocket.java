/*
 * Handles one client's websocket connection: on connect it joins the menu and receives the open
 * lobby names, on each text message it creates or joins a lobby, and on close it leaves the menu.
 * Every reply is a JSON object sent through send, and shared lobby state lives in the single
 * WebSocketServiceImpl instance.
 */
package websockets;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

@WebSocket
public class GameSocket {
    /**
     * Set in onConnect; send must not be called before then.
     */
    private Session session;
    private WebSocketServiceImpl service = WebSocketServiceImpl.getInstance();

    public Session getSession() {
        return session;
    }

    public void send(JsonObject data) {
        // async, so that it never collides with a blocking sendMenuUsers from another thread
        session.getRemote().sendStringByFuture(data.toString());
    }

    /**
     * Builds the menu message from the open lobby names, such as
     * {"lobbies":["test","Official#1"]}.
     */
    private JsonObject lobbies() {
        JsonObject data = new JsonObject();
        data.add("lobbies", new Gson().toJsonTree(service.getOpenLobbies().keySet()));
        return data;
    }

    @OnWebSocketConnect
    public void onConnect(Session session) {
        this.session = session;
        // Registered before the list is sent, so a lobby created in between still reaches this
        // socket through the broadcast.
        service.addMenuUser(this);
        send(lobbies());
    }

    @OnWebSocketClose
    public void onClose(int statusCode, String reason) {
        service.removeMenuUser(this);
    }

    @OnWebSocketMessage
    public void onMessage(String message) {
        // Expects an object with string fields action and name, as in
        // {"action":"join","name":"Y"}.
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        String action = request.get("action").getAsString();
        String name = request.get("name").getAsString();
        JsonObject reply = new JsonObject();
        // Create succeeds only for an unused name; the creator is answered first, then every menu
        // socket gets the updated list.
        if ("create".equals(action) && !service.lobbyExists(name)) {
            service.createLobby(name, this);
            reply.addProperty("lobby", name);
            send(reply);
            service.sendMenuUsers(lobbies());
        } else if ("join".equals(action) && service.lobbyExists(name)) {
            // The reply is queued before the move into the lobby, so the client sees its lobby
            // confirmation ahead of anything the lobby sends next.
            reply.addProperty("lobby", name);
            send(reply);
            service.userToLobby(this, service.getOpenLobbies().get(name));
        } else {
            // Unknown actions, taken names on create and unknown names on join all end here, such
            // as {"error":"cannot join lobby none"}.
            reply.addProperty("error", "cannot " + action + " lobby " + name);
            send(reply);
        }
    }
}
