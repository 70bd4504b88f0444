/*
 * Talks to two REST services through libGDX's asynchronous HTTP: the Facebook Graph API for friend
 * lists and profile pictures, and a Parse score class for reading and updating high scores. Each
 * request method builds a fresh request, sends it with Gdx.net and returns at once, and results
 * reach the listeners later. Profile pictures are turned into textures on the render thread
 * through postRunnable; other callbacks run where libGDX delivers the response. Parse queries are
 * JSON where clauses matching score rows whose user is among the _User rows with given Facebook
 * ids; they are URL-encoded and carry the key headers set by resetRequest. uploadHighscore chains
 * a lookup with a create or a PUT.
 */
package dk.evlalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

public class NetRequest {

    // Parse server keys
    private static final String APP_ID = "YOUR_PARSE_APP_ID";
    /**
     * APP_ID and REST_API_KEY are attached by resetRequest as headers on every Parse request; the
     * Facebook calls carry the access token in the URL instead.
     */
    private static final String REST_API_KEY = "YOUR_PARSE_REST_API_KEY";

    /**
     * The score class on the Parse server; the system property wordcrush.scoreUrl points it
     * elsewhere.
     */
    public static String scoreUrl() {
        // The property is read on each call, so changing it redirects later requests; the trailing
        // slash matters because uploadHighscore appends an objectId straight onto this URL.
        return System.getProperty("wordcrush.scoreUrl", "https://api.parse.com/1/classes/score/");
    }

    /**
     * The Facebook Graph API; the system property wordcrush.graphUrl points it elsewhere.
     */
    public static String graphUrl() {
        return System.getProperty("wordcrush.graphUrl", "https://graph.facebook.com/");
    }

    // Http requests
    private Net.HttpRequest parsePostRequest = new Net.HttpRequest(Net.HttpMethods.POST);
    private Net.HttpRequest fbGetRequest = new Net.HttpRequest(Net.HttpMethods.GET);

    /**
     * Used only by uploadHighscore, to read the player's Facebook id and to create a score row
     * when none exists yet.
     */
    private FacebookIntegration mFacebookInt;

    public NetRequest(FacebookIntegration fbInt) {
        this.mFacebookInt = fbInt;
    }

    public void getFacebookFriends(final FetchFacebookFriendsCompleteListener listener) {
        String token = AssetLoader.getFacebookIntegration().getAccessToken();

        Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGet.setUrl(graphUrl() + "me/friends?access_token=" + token);

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                // libGDX runs this on its network thread, not the render thread, so the listener
                // must not touch GL state directly. Each response gets its own reader, as responses
                // can be parsed on several threads at once.
                JsonValue values = new JsonReader().parse(httpResponse.getResultAsString());
                // The friend list is the response's "data" child; if the body has no such key,
                // JsonValue.get gives the listener null.
                listener.onFacebookFriendsComplete(values.get("data"));
            }

            @Override
            public void failed(Throwable t) {
                // Failure and cancellation only log, so the listener is never called in those
                // cases.
                Gdx.app.log("facebook", t.getMessage());
            }

            @Override
            public void cancelled() {
                Gdx.app.log("facebook", "Cancellede friend fetch");
            }
        });
    }

    public void getProfilePicture(final String id, final int dimension,
                                  final FetchFacebookPictureCompleteListener listener) {
        String token = AssetLoader.getFacebookIntegration().getAccessToken();

        Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
        // Width and height both take dimension, so a square picture is requested; id 123 with
        // dimension 64 asks for 123/picture?width=64&height=64.
        httpGet.setUrl(graphUrl() + id + "/picture?width="
                        + dimension + "&height=" + dimension + "&access_token=" + token);

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                final byte[] result = httpResponse.getResult();
                // Creating a Texture needs the GL context, so only the raw bytes are captured here
                // and decoding runs on the render thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.log("facebook", "got picture from " + id + "&" + dimension);
                        Pixmap pixmap = new Pixmap(result, 0, result.length);
                        Texture tex = new Texture(pixmap);
                        // Once the Texture has taken the pixels, the Pixmap's native memory is no
                        // longer needed and is freed.
                        pixmap.dispose();
                        // The cache key joins id and size with '&', e.g. "123&64", so each size of
                        // one user's picture is cached separately; the listener receives the same
                        // texture.
                        AssetLoader.putFbTexture(id + "&" + dimension, tex);
                        listener.onFacebookPictureCompleteListener(tex);
                    }
                });
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("facebook", "failed get profile picture: " + t.getMessage());
            }

            @Override
            public void cancelled() {
                Gdx.app.log("facebook", "Profile pic fetch cancelled");
            }
        });
    }

    public void getFriendScores(Array<String> friendIds, final FetchFriendScoreCompleteListener listener) {
        // With no ids the listener is called at once, on the caller's thread, with null and no
        // request is sent, so implementers must accept null.
        if (friendIds.size == 0) {
            listener.onFriendScoreCompleteListener(null);
            return;
        }
        Net.HttpRequest httpGet = getParseGetRequest(scoreUrl());

        //fbId string
        String s = "";
        // Joins the quoted ids with ", ": ids a and b give "a", "b", ", and the substring removes
        // the last separator; the check above guarantees at least one entry.
        for (String f : friendIds) {
            s += quote(f) + ", ";
        }
        s = s.substring(0, s.length() - 2);

        //query string
        String content = "where={\"userID\":{\"$inQuery\":{\"where\"" +
                ":{\"fbId\":{\"$in\":[" + s + "]}},\"className\":\"_User\"}}}";
        try {
            // Only the JSON is URL-encoded; the include parameter is already URL-safe and is
            // appended as is, asking Parse to embed the user object rather than a pointer.
            content = URLEncoder.encode(content, "UTF-8") + "&include=userID";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // libGDX appends a GET request's content to the URL after '?', so this becomes the query
        // string rather than a body.
        httpGet.setContent(content);

        Gdx.app.log("getFriendScores", "request");

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                Gdx.app.log("getFriendScores", "returned");
                listener.onFriendScoreCompleteListener(new JsonReader().parse(httpResponse.getResultAsString()));
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("getFriendScores", "failed: " + t.getMessage());
            }

            @Override
            public void cancelled() {
                Gdx.app.log("getFriendScores", "cancelled");
            }
        });
    }

    private static String quote(String value) {
        String str = String.valueOf(value);
        StringBuilder sb = new StringBuilder(str.length() + 2);
        sb.append('"');
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * A new request for each call, so requests sent close together keep their own listeners.
     */
    private Net.HttpRequest getParseGetRequest(String url) {
        return resetRequest(new Net.HttpRequest(Net.HttpMethods.GET), url);
    }

    private Net.HttpRequest getParsePutRequest(String url) {
        return resetRequest(new Net.HttpRequest(Net.HttpMethods.PUT), url);
    }

    /**
     * Clears headers and content before setting the URL and exactly three headers, so the request
     * carries the JSON content type and both Parse keys and nothing else.
     */
    private Net.HttpRequest resetRequest(Net.HttpRequest request, String url) {
        request.getHeaders().clear();
        request.setContent("");
        request.setUrl(url);
        request.setHeader("Content-Type", "application/json");
        request.setHeader("X-Parse-Application-Id", APP_ID);
        request.setHeader("X-Parse-REST-API-Key", REST_API_KEY);
        return request;
    }

    /**
     * Looks up this player's existing score for the level, then either creates one through
     * saveScore or updates it with a PUT; both steps are asynchronous, so the method returns
     * before anything is stored.
     */
    public void uploadHighscore(final String level, final int score, final String bestWord) {
        //is high score, get current hs, compare
        final String id = mFacebookInt.getFacebookId();

        Net.HttpRequest httpGet = getParseGetRequest(scoreUrl());

        String content = "where={\"level\":" + quote(level) + "," +
                "\"userID\":" + "{\"$inQuery\":{\"where\"" +
                ":{\"fbId\":{\"$in\":[" + quote(id) + "]}},\"className\":\"_User\"}}}";
        try {
            // limit=1 means at most one existing row is examined even if several match.
            content = URLEncoder.encode(content, "UTF-8") + "&include=userID&limit=1";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpGet.setContent(content);

        Gdx.app.log("uploadHighscore", "request");
        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                JsonValue results = new JsonReader().parse(httpResponse.getResultAsString());
                //could not find prior data
                if (results.get(0).size == 0) {
                    mFacebookInt.saveScore(level, score, bestWord);
                }
                //found prior data
                Iterator<JsonValue> iterator = results.get(0).iterator();
                while (iterator.hasNext()) {
                    JsonValue result = iterator.next();
                    // Only a strictly higher score replaces the stored one; an equal score leaves
                    // the row and its word unchanged.
                    int oldScore = result.getInt("highscore");
                    //compare if high
                    if (score > oldScore) {
                        //change highest score
                        //build http put
                        Net.HttpRequest putRequest = getParsePutRequest(scoreUrl() + result.getString("objectId"));
                        // Score 120 with word cat gives the body {"highscore":120,"word":"cat"};
                        // quote keeps any word valid JSON.
                        putRequest.setContent("{\"highscore\":" + score + ",\"word\":" + quote(bestWord) + "}");
                        Gdx.net.sendHttpRequest(putRequest, new Net.HttpResponseListener() {

                            @Override
                            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                                Gdx.app.log("uploadHighscore", httpResponse.getResultAsString());
                            }

                            @Override
                            public void failed(Throwable t) {
                                Gdx.app.log("uploadHighscore", "failed put: " + t.getMessage());
                            }

                            @Override
                            public void cancelled() {

                            }
                        });
                    }
                }
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("fail", t.getMessage());
            }

            @Override
            public void cancelled() {

            }
        });

    }

    /**
     * Holds a response and a listener so that parsing and the callback can run later as a
     * Runnable; each run parses the body anew.
     */
    private class HandleRunnable implements Runnable {

        Net.HttpResponse mResponse;
        AssetLoader.OnlineDataReadyListener mOnlineDataReadyListener;

        private HandleRunnable(Net.HttpResponse response, AssetLoader.OnlineDataReadyListener onlineDataReadyListener) {
            this.mResponse = response;
            this.mOnlineDataReadyListener = onlineDataReadyListener;
        }

        @Override
        public void run() {
            mOnlineDataReadyListener.onOnlineDataReady(new JsonReader().parse(mResponse.getResultAsString()));
        }
    }

    public void getHighscores(Array<String> friendIds, final int level, final int limit,
                              final AssetLoader.OnlineDataReadyListener listener) {
        Net.HttpRequest httpGet = getParseGetRequest(scoreUrl());

        //fbId string
        String s = "";
        for (String f : friendIds) {
            s += quote(f) + ", ";
        }
        // Unlike getFriendScores, an empty id list is allowed: the guard skips trimming and the
        // query gets an empty $in array.
        if (s.length() >= 2) {
            s = s.substring(0, s.length() - 2);
        }

        //query string
        String content = "where={\"level\":\"" + level + "\"," +
                "\"userID\":" + "{\"$inQuery\":{\"where\"" +
                ":{\"fbId\":{\"$in\":[" + s + "]}},\"className\":\"_User\"}}}";

        //sorting string
        try {
            // limit caps the row count and order=-highscore sorts by highscore, highest first, so
            // the listener gets the top scores.
            content = URLEncoder.encode(content, "UTF-8") + "&include=userID&limit=" + limit + "&order=-highscore";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        httpGet.setContent(content);

        Gdx.app.log("highscoreFetch", "requested");

        Gdx.net.sendHttpRequest(httpGet, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                Gdx.app.log("highscoreFetch", "returned");
                listener.onOnlineDataReady(new JsonReader().parse(httpResponse.getResultAsString()));
            }

            @Override
            public void failed(Throwable t) {
                Gdx.app.log("highscoreFetch", "failed: " + t.getMessage());
                t.printStackTrace();
                // The listener still receives a JSON object, holding a single "error" key, so
                // callers can tell a failure from results by checking for that key.
                listener.onOnlineDataReady(new JsonReader().parse("{ \"error\": \"No internet connection\"}"));
            }

            @Override
            public void cancelled() {
                // Cancellation only logs; the listener is not called.
                Gdx.app.log("highscoreFetch", "cancelled");
            }
        });
    }

    public interface OnFacebookLoginCompleteListener {
        void onFacebookLoginComplete();
    }

    public interface FetchFriendScoreCompleteListener {
        /**
         * scores is null when getFriendScores was given no ids, otherwise the parsed Parse
         * response.
         */
        void onFriendScoreCompleteListener(JsonValue scores);
    }

    public interface FetchFacebookPictureCompleteListener {
        void onFacebookPictureCompleteListener(Texture texture);
    }

    public interface FetchFacebookFriendsCompleteListener {
        void onFacebookFriendsComplete(JsonValue friends);
    }
}
