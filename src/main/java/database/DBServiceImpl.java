/*
 * Sets up a DBCP connection pool for MySQL from ServerConfig settings, then, while still in the
 * constructor, creates the database and the Game and UserProfile tables if they are missing. Each
 * public data method borrows a pooled connection, wraps it in a DataUserDAO for that one call, and
 * closes the connection afterwards, which returns it to the pool. shutdown closes the whole pool,
 * so it belongs after every other call.
 */
package database;

import base.DBService;

import database.dao.DataUserDAO;
import database.datasets.UserProfile;

import java.beans.PropertyVetoException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.dbcp.BasicDataSource;

import resourceSystem.resourceObjects.ServerConfig;

public class DBServiceImpl implements DBService {
    private BasicDataSource ds;

    public DBServiceImpl() throws IOException, SQLException, PropertyVetoException {
        ServerConfig serverConfig = ServerConfig.getInstance();

        ds = new BasicDataSource();
        ds.setDriverClassName("com.mysql.jdbc.Driver");
        ds.setUsername(serverConfig.getDB_user());
        ds.setPassword(serverConfig.getDB_pass());
        ds.setUrl("jdbc:mysql://" + serverConfig.getDB_ip() + ':' + serverConfig.getDB_port() + '/' + serverConfig.getDB_name() +
                "?createDatabaseIfNotExist=true&autoreconnect=true&useUnicode=yes&characterEncoding=UTF-8");
        // Validating with Select 1 on both borrow and return means a dead connection is discarded
        // instead of being handed to a caller.
        ds.setTestOnBorrow(true);
        ds.setValidationQuery("Select 1");
        ds.setTestOnReturn(true);

        // config() must run last because it borrows from the pool and needs the driver,
        // credentials and URL already set.
        config();
    }

    public Connection getConnection() throws SQLException {
        return ds.getConnection();
    }

    private void autoDBCreation(Connection connect, Statement statement) throws SQLException, IOException {
        ServerConfig serverConfig = ServerConfig.getInstance();

        statement.executeUpdate("CREATE DATABASE IF NOT EXISTS " + serverConfig.getDB_name());
    }

    private void autoTablesCreation(Connection connect, Statement statement) throws SQLException, IOException {
        ServerConfig serverConfig = ServerConfig.getInstance();

        // Table names are qualified with the database name so they are created there whatever the
        // connection's current catalog is; IF NOT EXISTS makes repeated startups leave existing
        // tables and data untouched.
        statement.executeUpdate(
                "CREATE TABLE IF NOT EXISTS " + serverConfig.getDB_name() + "." + "Game (" +
                "  id_game int(11) NOT NULL AUTO_INCREMENT," +
                "  TeamWinner int(11) NOT NULL DEFAULT '0'," +
                "  PRIMARY KEY (id_game)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
        // user_name is the primary key, so a second profile with the same name is rejected, and
        // the three counters start at 0 when not supplied.
        statement.executeUpdate(
                "CREATE TABLE IF NOT EXISTS " + serverConfig.getDB_name() + "." + "UserProfile (" +
                "  user_name varchar(255) NOT NULL," +
                "  user_password varchar(255)," +
                "  user_email varchar(255)," +
                "  win_count int(11) NOT NULL DEFAULT '0'," +
                "  lose_count int(11) NOT NULL DEFAULT '0'," +
                "  draw_count int(11) NOT NULL DEFAULT '0'," +
                "  PRIMARY KEY (user_name)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8;");
    }

    private void config() throws IOException, SQLException {
        ServerConfig serverConfig = ServerConfig.getInstance();

        try (Connection con = ds.getConnection()) {
            try (Statement statement = con.createStatement()) {
                autoDBCreation(con, statement);
                autoTablesCreation(con, statement);

                con.setCatalog(serverConfig.getDB_name());
            }
        }
    }

    @Override
    public ArrayList<UserProfile> getUsers() throws SQLException {
        // return the pooled connection once the query is done
        try (Connection con = ds.getConnection()) {
            // The DAO is bound to this borrowed connection and must not outlive the try block,
            // because the connection goes back to the pool when the block ends.
            DataUserDAO userDAO = new DataUserDAO(con);
            return userDAO.getAllUsers();
        }
    }

    @Override
    public ArrayList<UserProfile> getTen() throws SQLException {
        try (Connection con = ds.getConnection()) {
            DataUserDAO userDAO = new DataUserDAO(con);
            return userDAO.getTenUsers();
        }
    }

    @Override
    public boolean addUser(UserProfile user) throws SQLException{
        try (Connection con = ds.getConnection()) {
            DataUserDAO userDAO = new DataUserDAO(con);
            return userDAO.writeUser(user);
        }
    }

    @Override
    public void shutdown() throws SQLException {
        ds.close();
    }
}
