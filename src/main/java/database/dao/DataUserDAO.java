/*
 * Reads and writes UserProfile rows over one Connection that the caller supplies and closes; the
 * DAO never closes it. Each method prepares its statement, binds parameters, runs it, and frees
 * the statement and result set through try-with-resources. Table names are unqualified, so the
 * connection's current catalog must be the game database, which the pool's URL selects.
 */
package database.dao;

import database.datasets.UserProfile;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.jetbrains.annotations.Nullable;

public class DataUserDAO {
    String getQuery = "select * from UserProfile where user_name = ?";
    String getAllQuery = "select * from UserProfile";
    /**
     * There is no ORDER BY, so which ten rows come back is left to the database; fewer than ten
     * rows yield a shorter list.
     */
    String getTenQuery = "select * from UserProfile limit 10";
    /**
     * INSERT IGNORE turns a duplicate user_name into a skipped row with zero rows affected rather
     * than an exception, which writeUser reports as false.
     */
    String writeUserQuery = "INSERT IGNORE INTO UserProfile(user_name, user_password, user_email, win_count, lose_count, draw_count) VALUES (?,?,?,?,?,?)";
    /**
     * The counter is incremented inside the UPDATE instead of being read and written back from
     * Java, so two concurrent updates both count.
     */
    String updateWinCount = "update UserProfile set win_count = win_count + 1 where user_name = ?";
    String updateLoseCount = "update UserProfile set lose_count = lose_count + 1 where user_name = ?";
    String updateDrawCount = "update UserProfile set draw_count = draw_count + 1 where user_name = ?";

    private Connection connect;

    public DataUserDAO(Connection connection) {
        connect = connection;
    }

    /**
     * Returns null when no row matches the name; otherwise the single matching profile.
     */
    @Nullable
    public UserProfile getUser(String name) throws SQLException {
        try (PreparedStatement state = connect.prepareStatement(getQuery)) {
            state.setString(1, name);
            try (ResultSet result = state.executeQuery()) {
                // Only the first row is read, and since user_name is the primary key there is at
                // most one.
                if (result.next()) {
                    return new UserProfile(result.getString("user_name"),
                            result.getString("user_password"),
                            result.getString("user_email"),
                            result.getInt("win_count"),
                            result.getInt("lose_count"),
                            result.getInt("draw_count"));
                }
            }
        }
        return null;
    }

    public ArrayList<UserProfile> getAllUsers() throws SQLException {
        try (PreparedStatement state = connect.prepareStatement(getAllQuery)) {
            try (ResultSet result = state.executeQuery()) {
                ArrayList<UserProfile> resultList = new ArrayList<>();
                // Each row becomes a new UserProfile; an empty table gives an empty list, never
                // null.
                while (result.next()) {
                    resultList.add(new UserProfile(result.getString("user_name"),
                            result.getString("user_password"),
                            result.getString("user_email"),
                            result.getInt("win_count"),
                            result.getInt("lose_count"),
                            result.getInt("draw_count")));
                }
                return resultList;
            }
        }
    }

    public ArrayList<UserProfile> getTenUsers() throws SQLException {
        try (PreparedStatement state = connect.prepareStatement(getTenQuery)) {
            try (ResultSet result = state.executeQuery()) {
                ArrayList<UserProfile> resultList = new ArrayList<>();
                while (result.next()) {
                    resultList.add(new UserProfile(result.getString("user_name"),
                            result.getString("user_password"),
                            result.getString("user_email"),
                            result.getInt("win_count"),
                            result.getInt("lose_count"),
                            result.getInt("draw_count")));
                }
                return resultList;
            }
        }
    }

    public boolean writeUser(UserProfile user) throws SQLException{
        try (PreparedStatement state = connect.prepareStatement(writeUserQuery)) {
            state.setString(1, user.getLogin());
            state.setString(2, user.getPasswordMD5());
            state.setString(3, user.getEmail());
            state.setInt(4, user.getWinCount());
            state.setInt(5, user.getLoseCount());
            state.setInt(6, user.getDrawCount());

            // executeUpdate returns the number of affected rows: 1 when the user was inserted, 0
            // when INSERT IGNORE skipped a duplicate name.
            return state.executeUpdate() == 1;
        }
    }

    /**
     * Only the profile's login is used; the result is false when no row has that name, because
     * zero rows are updated.
     */
    public boolean updateWinCount(UserProfile user) throws SQLException{
        try (PreparedStatement state = connect.prepareStatement(updateWinCount)) {
            state.setString(1, user.getLogin());

            return state.executeUpdate() == 1;
        }
    }

    public boolean updateLoseCount(UserProfile user) throws SQLException{
        try (PreparedStatement state = connect.prepareStatement(updateLoseCount)) {
            state.setString(1, user.getLogin());

            return state.executeUpdate() == 1;
        }
    }

    public boolean updateDrawCount(UserProfile user) throws SQLException{
        try (PreparedStatement state = connect.prepareStatement(updateDrawCount)) {
            state.setString(1, user.getLogin());

            return state.executeUpdate() == 1;
        }
    }
}
