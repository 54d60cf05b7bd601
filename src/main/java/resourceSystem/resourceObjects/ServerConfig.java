/*
 * Reads the server settings once from the JSON file cfg/server.json and hands the same object to
 * every caller: database login and location, listening port, and the team and member counts for
 * lobbies.
 */
package resourceSystem.resourceObjects;

import com.google.gson.Gson;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

public class ServerConfig {
    private static ServerConfig instance;

    /**
     * Gson fills fields by their exact names, so JSON keys must match, such as DB_user; missing
     * keys leave the field null or 0.
     */
    private String DB_user;
    private String DB_pass;
    private String DB_ip;
    private int DB_port;
    private String DB_name;
    private int port;
    private int teams;
    private int members;

    /**
     * Synchronized so that two first callers cannot both read the file; if reading fails, the
     * IOException propagates and instance stays null, so the next call tries again.
     */
    public static synchronized ServerConfig getInstance() throws IOException {
        if (instance == null) {
            try (Reader reader = new FileReader("cfg/server.json")) {
                instance = new Gson().fromJson(reader, ServerConfig.class);
            }
        }
        return instance;
    }

    public String getDB_user() {
        return DB_user;
    }

    public String getDB_pass() {
        return DB_pass;
    }

    public String getDB_ip() {
        return DB_ip;
    }

    public int getDB_port() {
        return DB_port;
    }

    public String getDB_name() {
        return DB_name;
    }

    public int getPort() {
        return port;
    }

    public int getTeams() {
        return teams;
    }

    public int getMembers() {
        return members;
    }
}
