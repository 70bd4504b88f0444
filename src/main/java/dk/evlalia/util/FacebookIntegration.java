/*
 * Facebook operations used by AssetLoader, NetRequest and LevelManager for login state, user id,
 * token and per-level score storage.
 */
package dk.evlalia.util;

public interface FacebookIntegration {
    void saveScore(String id, int score, String word);

    boolean isFacebookSupported();

    void linkAndLogIn(NetRequest.OnFacebookLoginCompleteListener listener);

    boolean isLoggedIn();

    String getFacebookId();

    String getAccessToken();

    void initialize();

    void deleteScore(String id);

}
