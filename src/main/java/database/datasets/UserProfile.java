/*
 * Immutable record of one account: login, password hash, email, and win, lose and draw counts, all
 * fixed by the constructor because there are no setters.
 */
package database.datasets;

public class UserProfile {
    private String login;
    private String passwordMD5;
    private String email;
    private int winCount;
    private int loseCount;
    private int drawCount;

    /**
     * Arguments go in field order; the tests build new players with counts 0, 0, 0.
     */
    public UserProfile(String login, String passwordMD5, String email, int winCount, int loseCount, int drawCount) {
        this.login = login;
        this.passwordMD5 = passwordMD5;
        this.email = email;
        this.winCount = winCount;
        this.loseCount = loseCount;
        this.drawCount = drawCount;
    }

    public String getLogin() {
        return login;
    }

    public String getPasswordMD5() {
        return passwordMD5;
    }

    public String getEmail() {
        return email;
    }

    public int getWinCount() {
        return winCount;
    }

    public int getLoseCount() {
        return loseCount;
    }

    public int getDrawCount() {
        return drawCount;
    }
}
