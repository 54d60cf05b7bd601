/*
 * Contract for stored user profiles: reading all of them or at most ten, adding one, and closing
 * the store.
 */
package base;

import database.datasets.UserProfile;

import java.sql.SQLException;
import java.util.ArrayList;

public interface DBService {
    ArrayList<UserProfile> getUsers() throws SQLException;

    ArrayList<UserProfile> getTen() throws SQLException;

    boolean addUser(UserProfile user) throws SQLException;

    void shutdown() throws SQLException;
}
