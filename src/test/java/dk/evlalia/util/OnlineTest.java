/*
 * Runs the online jobs of LevelManager and AssetLoader against a ScoreServerStandIn on this
 * machine, whose addresses go into system properties before Headless.start. online() signs a user
 * in through the wordcrush.fbId property and saves a score as that user; awaitOnline polls the
 * server's query endpoint until one user's scores read as expected; onlineData and highscores turn
 * listener callbacks into return values through a one-slot queue. Each test gets its own server
 * and a new database, and relies on the user signed in last being the player for the calls that
 * follow.
 */
package dk.evlalia.util;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import dk.evlalia.Headless;
import dk.evlalia.stub.ScoreServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The online jobs against the score server stand-in on this machine, signed in through the
 * sign-in stand-in.
 */
public class OnlineTest {
    private ScoreServerStandIn mServer;

    @Before
    public void start() throws Exception {
        // Built with port 0; the port in use comes back from getPort and goes into both addresses.
        mServer = new ScoreServerStandIn(0);
        System.setProperty("wordcrush.scoreUrl", "http://127.0.0.1:" + mServer.getPort() + "/1/classes/score/");
        System.setProperty("wordcrush.graphUrl", "http://127.0.0.1:" + mServer.getPort() + "/graph/");
        Headless.start();
    }

    @After
    public void stop() {
        mServer.stop();
    }

    @Test
    public void syncKeepsTheBetterScoreOnEitherSide() throws Exception {
        online("1001", 1, 200, "HIGH");
        online("1001", 2, 50, "LOW");
        online("1001", 3, 70, "ONLY");
        // Waiting here makes the three uploads land before the local rows exist, so sync meets
        // both sides as set up.
        awaitOnline("1001", "1:200:HIGH 2:50:LOW 3:70:ONLY");
        Dao<LocalData, Integer> local = AssetLoader.getLocalDao();
        local.create(new LocalData(1, "LOCAL", 100));
        local.create(new LocalData(2, "LOCAL", 80));
        local.create(new LocalData(5, "NEW", 90));

        // Per level: on 1, 200 online beats 100 local, so local takes HIGH 200; on 2, local 80
        // beats 50 and goes up; 3 exists only online and is copied down; 5 exists only locally and
        // is uploaded. Local then holds levels 1, 2, 3 and 5.
        LevelManager.sync();

        awaitOnline("1001", "1:200:HIGH 2:80:LOCAL 3:70:ONLY 5:90:NEW");
        assertEquals("HIGH", local.queryForId(1).getWord());
        assertEquals(200, local.queryForId(1).getScore());
        assertEquals(80, local.queryForId(2).getScore());
        assertEquals("ONLY", local.queryForId(3).getWord());
        assertEquals(4, local.countOf());
    }

    @Test
    public void uploadSavesTheFirstScoreAndThenOnlyAHigherOne() throws Exception {
        logIn("1001");
        LevelManager.saveHighscore(7, 100, "FIRST");
        awaitOnline("1001", "7:100:FIRST");
        LevelManager.saveHighscore(7, 150, "HIGHER");
        awaitOnline("1001", "7:150:HIGHER");
        LevelManager.saveHighscore(7, 120, "LOWER");
        // The sleep gives a wrongly sent 120 time to reach the server before the check that 150
        // still stands.
        Thread.sleep(1000);
        awaitOnline("1001", "7:150:HIGHER");
    }

    @Test
    public void friendsProgressArrivesAfterLogin() throws Exception {
        online("1002", 1, 30, "A");
        online("1002", 2, 40, "B");
        online("1003", 6, 50, "C");
        // This leaves 1001 signed in as the player, and its own level-1 score is among the four
        // results.
        online("1001", 1, 20, "D");
        awaitOnline("1003", "6:50:C");

        JsonValue results = friendScores().get("results");

        String found = "";
        for (JsonValue score : results)
            found += score.get("userID").getString("fbId") + ":" + score.getString("level") + " ";
        for (String expected : new String[]{"1002:1", "1002:2", "1003:6", "1001:1"})
            assertTrue(found, found.contains(expected + " "));
        assertEquals(4, results.size);

        // A friend who saved a score since is among the friends when the level selection asks again.
        online("1004", 9, 60, "E");
        // online() left 1004 signed in, so the player switches back to 1001 before asking again.
        logIn("1001");
        assertEquals(5, onlineData().get("results").size);
    }

    @Test
    public void friendsHighscoresAreTheTopThreeOfTheLevelOrAnError() throws Exception {
        online("1002", 4, 90, "A");
        online("1003", 4, 150, "B");
        online("1004", 4, 60, "C");
        online("1005", 4, 120, "D");
        online("1005", 5, 500, "E");
        online("1001", 4, 100, "F");
        // Level 4 holds 90, 150, 60, 120 and 100; 1005's 500 is on level 5 and does not count.
        awaitOnline("1001", "4:100:F");
        friendScores();

        // A level's score goes up while the start dialog asks for another level's scores.
        LevelManager.saveHighscore(6, 80, "G");
        JsonValue results = highscores(4).get("results");
        String top = "";
        for (JsonValue score : results) top += score.get("userID").getString("fbId") + ":" + score.getInt("highscore") + " ";
        // Only the top three of level 4 come back, highest first; 90 and 60 fall out.
        assertEquals("1003:150 1005:120 1001:100 ", top);
        awaitOnline("1001", "4:100:F 6:80:G");

        // No server answers at the score address any more.
        System.setProperty("wordcrush.scoreUrl", "http://127.0.0.1:9/1/classes/score/");
        // With no server the listener still gets a value, carrying an error key instead of
        // results.
        assertNotNull(highscores(4).get("error"));
    }

    /** As after the Facebook button: the friend list, then the scores of the friends. */
    private static JsonValue friendScores() throws Exception {
        AssetLoader.getFacebookFriends();
        return onlineData();
    }

    /** As the level selection asks for the friends' scores when it shows. */
    private static JsonValue onlineData() throws Exception {
        // A missed answer makes poll return null after 5 seconds, and the caller's next get then
        // fails the test.
        final BlockingQueue<JsonValue> answer = new ArrayBlockingQueue<JsonValue>(1);
        AssetLoader.requestOnlineData(new AssetLoader.OnlineDataReadyListener() {
            @Override
            public void onOnlineDataReady(JsonValue values) {
                answer.add(values);
            }
        }, true);
        return answer.poll(5, TimeUnit.SECONDS);
    }

    /** As the start dialog's high score container asks for them. */
    private static JsonValue highscores(int level) throws Exception {
        final BlockingQueue<JsonValue> answer = new ArrayBlockingQueue<JsonValue>(1);
        AssetLoader.requestHighscores(level, 3, new AssetLoader.OnlineDataReadyListener() {
            @Override
            public void onOnlineDataReady(JsonValue values) {
                answer.add(values);
            }
        });
        return answer.poll(5, TimeUnit.SECONDS);
    }

    private static void logIn(String fbId) {
        // The property decides which user the next sign-in uses.
        System.setProperty("wordcrush.fbId", fbId);
        AssetLoader.getFacebookIntegration().linkAndLogIn(new NetRequest.OnFacebookLoginCompleteListener() {
            @Override
            public void onFacebookLoginComplete() {
            }
        });
    }

    /** The user saves a score online, as the sign-in's saveScore does. */
    private static void online(String fbId, int level, int score, String word) {
        logIn(fbId);
        AssetLoader.getFacebookIntegration().saveScore("" + level, score, word);
    }

    /** Waits until the user's online scores, by level, read as expected ("level:score:word ..."). */
    private static void awaitOnline(String fbId, String expected) throws Exception {
        // Selects score rows whose userID is a _User with this fbId; the fbId is pasted into the
        // JSON, so it must not contain quotes.
        String where = "{\"userID\":{\"$inQuery\":{\"where\":{\"fbId\":{\"$in\":[\"" + fbId + "\"]}},\"className\":\"_User\"}}}";
        URL url = new URL(NetRequest.scoreUrl() + "?where=" + URLEncoder.encode(where, "UTF-8"));
        String found = null;
        // Up to 50 reads, 100 ms apart after the first, about 5 seconds in all; the loop stops at
        // the first match.
        for (int i = 0; i < 50 && !expected.equals(found); i++) {
            if (i > 0) Thread.sleep(100);
            Map<Integer, String> byLevel = new TreeMap<Integer, String>();
            // The TreeMap orders levels numerically, so 10 follows 9; merge joins two rows of one
            // level with a space, so a duplicate upload such as "7:100:FIRST 7:150:HIGHER" fails
            // against "7:150:HIGHER" instead of hiding.
            for (JsonValue score : new JsonReader().parse(url.openStream()).get("results"))
                byLevel.merge(score.getInt("level"), score.getString("level") + ":" + score.getInt("highscore") + ":" + score.getString("word"),
                        (first, second) -> first + " " + second);
            found = String.join(" ", byLevel.values());
        }
        assertEquals(expected, found);
    }
}
