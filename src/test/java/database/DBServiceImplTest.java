/*
 * Tests the database service against the configured database: the class first drops that database,
 * then each test works through a shared DBServiceImpl and, for lookups and count updates, through
 * a DataUserDAO on one of its connections. Each test uses its own logins, so the tests share one
 * database without depending on run order. MainTest reuses the two static helpers.
 */
package database;

import database.dao.DataUserDAO;
import database.datasets.UserProfile;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import resourceSystem.resourceObjects.ServerConfig;

import static org.junit.Assert.*;

public class DBServiceImplTest {
    private static DBServiceImpl probe;
    private static DBServiceImpl db;

    /**
     * Builds an instance, drops the configured database through one of its connections and returns
     * that instance; the tests expect the next construction to recreate the database and its
     * tables.
     */
    public static DBServiceImpl emptyServer() throws Exception {
        DBServiceImpl probe = new DBServiceImpl();
        try (Connection con = probe.getConnection(); Statement statement = con.createStatement()) {
            statement.executeUpdate("DROP DATABASE " + ServerConfig.getInstance().getDB_name());
        }
        return probe;
    }

    /**
     * Lists every table name in the configured database from JDBC metadata, where the pattern %
     * matches all names.
     */
    public static List<String> tables(DBServiceImpl probe) throws Exception {
        List<String> names = new ArrayList<>();
        try (Connection con = probe.getConnection();
             ResultSet result = con.getMetaData().getTables(ServerConfig.getInstance().getDB_name(), null, "%", null)) {
            while (result.next()) {
                names.add(result.getString("TABLE_NAME"));
            }
        }
        return names;
    }

    @BeforeClass
    public static void start() throws Exception {
        // The drop must happen before db is built, so that db starts on an empty database.
        probe = emptyServer();
        db = new DBServiceImpl();
    }

    @Test
    public void startCreatesTablesAndShutdownClosesPool() throws Exception {
        // probe was built before the drop, so this checks the tables made when db was constructed.
        assertTrue(tables(probe).containsAll(List.of("Game", "UserProfile")));
        DBServiceImpl other = new DBServiceImpl();
        other.shutdown();
        // After shutdown no connection can be taken, which shows the pool is closed.
        assertThrows(SQLException.class, other::getConnection);
    }

    @Test
    public void registerRefusesSecondLogin() throws Exception {
        assertTrue(db.addUser(new UserProfile("anna", "hash1", "anna@mail", 0, 0, 0)));
        // The same login with different data must be refused, and the stored row must keep the
        // first password hash and counts.
        assertFalse(db.addUser(new UserProfile("anna", "hash2", "other@mail", 5, 5, 5)));
        try (Connection con = db.getConnection()) {
            UserProfile user = new DataUserDAO(con).getUser("anna");
            assertEquals("hash1", user.getPasswordMD5());
            assertEquals(0, user.getWinCount());
        }
    }

    @Test
    public void getUsersReturnsEveryStoredProfile() throws Exception {
        db.addUser(new UserProfile("boris", "hash", "boris@mail", 1, 2, 3));
        UserProfile user = db.getUsers().stream().filter(u -> u.getLogin().equals("boris")).findFirst().get();
        assertEquals("hash", user.getPasswordMD5());
        assertEquals("boris@mail", user.getEmail());
        assertEquals(List.of(1, 2, 3), List.of(user.getWinCount(), user.getLoseCount(), user.getDrawCount()));
    }

    @Test
    public void getTenReturnsAtMostTen() throws Exception {
        // Eleven more users guarantee more than ten rows even on an otherwise empty table, so
        // exactly ten must come back.
        for (int i = 0; i < 11; i++) {
            db.addUser(new UserProfile("ten" + i, "hash", "mail", 0, 0, 0));
        }
        assertEquals(10, db.getTen().size());
    }

    @Test
    public void getUserOnTwoHeldConnections() throws Exception {
        db.addUser(new UserProfile("clara", "hash", "clara@mail", 0, 0, 0));
        // Both connections are open at once, checking that the pool hands out two; an unknown
        // login yields null.
        try (Connection first = db.getConnection(); Connection second = db.getConnection()) {
            assertEquals("clara@mail", new DataUserDAO(first).getUser("clara").getEmail());
            assertNull(new DataUserDAO(second).getUser("nobody"));
        }
    }

    @Test
    public void updateCountsRaiseByOne() throws Exception {
        UserProfile user = new UserProfile("dima", "hash", "dima@mail", 0, 0, 0);
        UserProfile unknown = new UserProfile("nobody", "hash", "mail", 0, 0, 0);
        db.addUser(user);
        try (Connection con = db.getConnection()) {
            DataUserDAO dao = new DataUserDAO(con);
            // With &&, all three updates run only while each one succeeds; starting from 0, each
            // count must then read 1.
            assertTrue(dao.updateWinCount(user) && dao.updateLoseCount(user) && dao.updateDrawCount(user));
            UserProfile stored = dao.getUser("dima");
            assertEquals(List.of(1, 1, 1), List.of(stored.getWinCount(), stored.getLoseCount(), stored.getDrawCount()));
            // With ||, the assertion passes only if every update for an unknown login returns
            // false.
            assertFalse(dao.updateWinCount(unknown) || dao.updateLoseCount(unknown) || dao.updateDrawCount(unknown));
        }
    }
}
