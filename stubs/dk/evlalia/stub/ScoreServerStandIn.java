// Stand-in for the Parse score server and the Facebook Graph calls, which cannot be reached here; see the README.
package dk.evlalia.stub;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the Parse score server and the Facebook Graph calls, which cannot be reached
 * here: one HTTP server on 127.0.0.1 with its scores in memory. The score class answers at
 * /1/classes/score/ (GET with where, include, limit and order; PUT and DELETE on an objectId; POST
 * of a new score), the Graph calls at /graph/ (me/friends, the users with scores other than the
 * one the access token names; and id/picture, a PNG of one colour made from the id).
 * Start: ScoreServerStandIn PORT
 */
public class ScoreServerStandIn {

    private static final String SCORES = "/1/classes/score/", GRAPH = "/graph/";

    private final HttpServer mServer;
    private final List<Score> mScores = new ArrayList<Score>();
    private int mNextId = 1;

    private static class Score {
        String objectId, level, word, fbId;
        int highscore;
    }

    public ScoreServerStandIn(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(SCORES, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleScores(exchange);
            }
        });
        mServer.createContext(GRAPH, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleGraph(exchange);
            }
        });
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ScoreServerStandIn server = new ScoreServerStandIn(Integer.parseInt(args[0]));
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.getPort() + SCORES
                + " and http://127.0.0.1:" + server.getPort() + GRAPH);
    }

    /**
     * Parse checks its application id and REST key headers, but this handler reads no headers at
     * all.
     */
    private synchronized void handleScores(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String objectId = exchange.getRequestURI().getPath().substring(SCORES.length());
        if (method.equals("GET")) {
            answer(exchange, 200, "application/json", find(query(exchange)).getBytes("UTF-8"));
            return;
        }
        JsonValue body = method.equals("DELETE") ? null : new JsonReader().parse(read(exchange.getRequestBody()));
        Score score = null;
        for (Score s : mScores) if (s.objectId.equals(objectId)) score = s;
        if (method.equals("POST")) {
            score = new Score();
            score.objectId = "score" + mNextId++;
            score.level = body.getString("level");
            score.fbId = body.getString("fbId");
            mScores.add(score);
        } else if (score == null) {
            answer(exchange, 404, "application/json", "{\"error\":\"object not found\"}".getBytes("UTF-8"));
            return;
        }
        if (method.equals("DELETE")) {
            mScores.remove(score);
        } else {
            score.highscore = body.getInt("highscore", score.highscore);
            score.word = body.getString("word", score.word);
        }
        // For a POST, Parse also returns createdAt next to objectId, but this answers only with
        // the objectId.
        answer(exchange, method.equals("POST") ? 201 : 200, "application/json",
                ("{\"objectId\":\"" + score.objectId + "\"}").getBytes("UTF-8"));
    }

    /**
     * The scores that where names (its level, and the users in userID.$inQuery.where.fbId.$in),
     * ordered and limited as asked, with userID included.
     */
    private String find(Map<String, String> query) throws IOException {
        JsonValue where = new JsonReader().parse(query.containsKey("where") ? query.get("where") : "{}");
        // Parse runs a $inQuery as a subquery on another class, but here only its fbId.$in list is
        // read, and level equality is the only other constraint honoured.
        JsonValue users = where.has("userID") ? where.get("userID").get("$inQuery").get("where").get("fbId").get("$in") : null;
        List<Score> found = new ArrayList<Score>();
        for (Score s : mScores) {
            if (where.has("level") && !where.getString("level").equals(s.level)) continue;
            if (users != null && !contains(users, s.fbId)) continue;
            found.add(s);
        }
        // NetRequest orders by highscore alone: "highscore", or "-highscore" for the highest first.
        final String order = query.get("order");
        if (order != null) {
            Collections.sort(found, new Comparator<Score>() {
                @Override
                public int compare(Score a, Score b) {
                    // The comparator sorts by highscore whatever key order names, whereas Parse
                    // sorts by the named keys.
                    return (order.startsWith("-") ? -1 : 1) * Integer.compare(a.highscore, b.highscore);
                }
            });
        }
        // Without limit every match is returned, whereas Parse returns at most 100 by default.
        if (query.containsKey("limit"))
            found = found.subList(0, Math.min(found.size(), Integer.parseInt(query.get("limit"))));

        StringWriter out = new StringWriter();
        JsonWriter writer = new JsonWriter(out);
        writer.setOutputType(JsonWriter.OutputType.json);
        writer.object().array("results");
        for (Score s : found) {
            // userID is written out in full whether or not include asks for it, whereas Parse then
            // returns only a pointer.
            writer.object().set("objectId", s.objectId).set("level", s.level).set("highscore", s.highscore)
                    .set("word", s.word).object("userID").set("fbId", s.fbId).pop().pop();
        }
        writer.pop().pop();
        return out.toString();
    }

    private static boolean contains(JsonValue array, String value) {
        for (JsonValue v : array) if (v.asString().equals(value)) return true;
        return false;
    }

    private synchronized void handleGraph(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(GRAPH.length());
        Map<String, String> query = query(exchange);
        if (path.equals("me/friends")) {
            Set<String> friends = new LinkedHashSet<String>();
            // The Graph API lists the user's friends, but here the friends are every fbId with a
            // score except the one the token names.
            for (Score s : mScores) friends.add(s.fbId);
            friends.remove(query.get("access_token"));
            StringWriter out = new StringWriter();
            JsonWriter writer = new JsonWriter(out);
            writer.setOutputType(JsonWriter.OutputType.json);
            writer.object().array("data");
            for (String id : friends) writer.object().set("id", id).pop();
            writer.pop().pop();
            answer(exchange, 200, "application/json", out.toString().getBytes("UTF-8"));
        } else if (path.endsWith("/picture")) {
            String id = path.substring(0, path.length() - "/picture".length());
            BufferedImage image = new BufferedImage(Integer.parseInt(query.get("width")),
                    Integer.parseInt(query.get("height")), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            // The Graph API serves the user's profile picture, but here the picture is one colour
            // taken from the id's hash.
            g.setColor(new Color((id.hashCode() * 0x9E3779B1) & 0xffffff));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            answer(exchange, 200, "image/png", png.toByteArray());
        } else {
            answer(exchange, 404, "application/json", "{\"error\":\"unknown path\"}".getBytes("UTF-8"));
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        // NetRequest encodes "where={...}" whole, its '=' too, so each pair is decoded before it is split.
        for (String pair : raw.split("&")) {
            String decoded = URLDecoder.decode(pair, "UTF-8");
            int eq = decoded.indexOf('=');
            if (eq > 0) query.put(decoded.substring(0, eq), decoded.substring(eq + 1));
        }
        return query;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
