/*
 * Starts the game server: it loads the configuration, passes the team and member counts to the
 * websocket service, sets up the database, then serves websocket connections at /gameplay until
 * the server stops.
 */
package main;

import database.DBServiceImpl;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

import resourceSystem.resourceObjects.ServerConfig;

import websockets.GameSocket;
import websockets.WebSocketServiceImpl;

public class Main {
    public static void main(String[] args) throws Exception {
        ServerConfig serverConfig = ServerConfig.getInstance();
        // Done before server.start, so the settings are in place before any GameSocket asks for
        // the service instance.
        WebSocketServiceImpl.setProperties(serverConfig.getTeams(), serverConfig.getMembers());
        // Kept only for what construction does; the tests expect it to create the Game and
        // UserProfile tables.
        new DBServiceImpl();

        Server server = new Server(serverConfig.getPort());
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new WebSocketServlet() {
            @Override
            public void configure(WebSocketServletFactory factory) {
                // Jetty makes a new GameSocket for each connection.
                factory.register(GameSocket.class);
            }
        }), "/gameplay");
        server.setHandler(context);
        server.start();
        // Blocks this thread until the server stops, which is why the tests run main on a thread
        // of its own.
        server.join();
    }
}
