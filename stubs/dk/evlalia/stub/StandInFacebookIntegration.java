// Stand-in for the Facebook sign-in, which is not rebuilt here; see the README.
package dk.evlalia.stub;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.utils.JsonWriter;

import java.io.IOException;
import java.io.StringWriter;

import dk.evlalia.util.FacebookIntegration;
import dk.evlalia.util.NetRequest;

/**
 * Stand-in for the Facebook sign-in, which is not rebuilt. Logging in makes the player the user
 * that the system property wordcrush.fbId names (a numeric id, 1001 by default); the access token
 * is that id. saveScore and deleteScore send their requests to the score server at
 * NetRequest.scoreUrl(), as the real integration does with the Parse server.
 */
public class StandInFacebookIntegration implements FacebookIntegration {

    private String mFacebookId;

    @Override
    public void initialize() {
    }

    @Override
    public boolean isFacebookSupported() {
        return true;
    }

    @Override
    public void linkAndLogIn(NetRequest.OnFacebookLoginCompleteListener listener) {
        mFacebookId = System.getProperty("wordcrush.fbId", "1001");
        Gdx.app.log("facebook", "logged in as " + mFacebookId);
        listener.onFacebookLoginComplete();
    }

    @Override
    public boolean isLoggedIn() {
        return mFacebookId != null;
    }

    @Override
    public String getFacebookId() {
        return mFacebookId;
    }

    @Override
    public String getAccessToken() {
        return mFacebookId;
    }

    @Override
    public void saveScore(String level, int score, String word) {
        if (!isLoggedIn()) {
            Gdx.app.log("facebook", "not logged in, score of level " + level + " not saved");
            return;
        }
        StringWriter body = new StringWriter();
        try {
            JsonWriter writer = new JsonWriter(body);
            writer.setOutputType(JsonWriter.OutputType.json);
            writer.object().set("level", level).set("highscore", score).set("word", word).set("fbId", mFacebookId).pop();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        send(Net.HttpMethods.POST, NetRequest.scoreUrl(), body.toString());
    }

    @Override
    public void deleteScore(String id) {
        if (isLoggedIn()) send(Net.HttpMethods.DELETE, NetRequest.scoreUrl() + id, "");
    }

    private void send(final String method, String url, String content) {
        Net.HttpRequest request = new Net.HttpRequest(method);
        request.setUrl(url);
        request.setHeader("Content-Type", "application/json");
        request.setContent(content);
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                Gdx.app.log("facebook", method + " score: " + httpResponse.getResultAsString());
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("facebook", method + " score failed: " + t.getMessage());
            }

            @Override
            public void cancelled() {
            }
        });
    }
}
