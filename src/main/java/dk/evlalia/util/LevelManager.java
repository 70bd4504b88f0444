/*
 * Keeps each level's best score and word in the local table and reconciles them with the user's
 * online scores. create must receive the Facebook integration and net request first;
 * AssetLoader.create does this. saveHighscore stores a local score unless a higher one is already
 * saved and uploads it in every case. sync fetches the user's own online scores, takes higher
 * online ones into the local table, and sends back local scores that beat the online ones or
 * belong to levels above the highest online level.
 */
package dk.evlalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LevelManager {
    private static FacebookIntegration sFacebookIntegration;
    private static NetRequest sNetRequest;

    public static void create(FacebookIntegration fbInt, NetRequest netRequest) {
        sFacebookIntegration = fbInt;
        sNetRequest = netRequest;
    }

    /**
     * Takes the highest stored level number from one row sorted descending, so a gap below it
     * still counts as complete; returns 0 for an empty table or on error.
     */
    public static int getNumberOfCompleteLevels() {
        Dao<LocalData, Integer> dao = AssetLoader.getLocalDao();
        QueryBuilder<LocalData, Integer> builder = dao.queryBuilder();
        int levels = 0;
        try {
            List<LocalData> list = dao.query(builder.orderBy("level", false).limit(1l).prepare());
            if (list != null && list.size() == 1) levels = list.get(0).getLevel();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return levels;
    }

    public static int getNumberOfCompleteWorlds() {
        // Integer division by 20 levels per world, e.g. 45 completed levels give 2 worlds.
        return getNumberOfCompleteLevels() / 20;
    }

    public static int getNumberOfLevelsInCurWorld() {
        // The level count is the number of entries listed in the current theme's folder.
        FileHandle[] fileHandle = Gdx.files.internal(AssetLoader.getWorldPath()).list();
        // Every entry in the world folder is a level file.
        return fileHandle.length;
    }

    public static void saveHighscore(int level, int score, String word) {
        Dao<LocalData, Integer> dao = AssetLoader.getLocalDao();
        try {
            LocalData oldHighscore = dao.queryForId(level);
            if (oldHighscore == null)
                dao.create(new LocalData(level, word, score));
            else {
                // An equal score also replaces the stored word.
                if (score >= oldHighscore.getScore()) {
                    oldHighscore.setScore(score);
                    oldHighscore.setWord(word);
                    dao.update(oldHighscore);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Uploads even when the local save was skipped or failed.
        sNetRequest.uploadHighscore("" + level, score, word);
    }

    public static void sync() {
        Gdx.app.log("Sync", "requesting sync");
        // Asks for the user's own id only, so the results hold just this user's online scores.
        sNetRequest.getFriendScores(Array.with(sFacebookIntegration.getFacebookId()), new NetRequest.FetchFriendScoreCompleteListener() {
            @Override
            public void onFriendScoreCompleteListener(JsonValue values) {
                Gdx.app.log("Sync", "friends fetched");
                String word;
                String objectId;
                int score;
                int level;
                LocalData local;
                Dao<LocalData, Integer> dao = AssetLoader.getLocalDao();
                int online_max_level = 0;
                Array<LocalData> localDataArray = new Array<LocalData>();
                for (JsonValue value : values.get("results")) {
                    try {
                        level = value.getInt("level");
                        // highscore and objectId have defaults, but a missing level or word throws
                        // IllegalArgumentException, which skips only that entry.
                        score = value.getInt("highscore", 0);
                        objectId = value.getString("objectId", "");
                        word = value.getString("word");
                        // The highest level seen online decides below which local levels are sent
                        // back.
                        online_max_level = Math.max(online_max_level, level);
                        local = dao.queryForId(level);
                        if (local != null) {
                            Gdx.app.log("sync", local.getLevel() + " " + local.getScore() + " " + local.getWord());
                            Gdx.app.log("sync", level + " " + score + " " + word);
                            // E.g. local 300 and online 400: the local row takes 400 and the
                            // online word; local 300 and online 250: the online entry is deleted
                            // and 300 queued for upload.
                            if (score > local.getScore()) {
                                Gdx.app.log("sync", "online score " + score + " was bigger than " + local.getScore());
                                local.setScore(score);
                                local.setWord(word);
                                dao.update(local);
                            } else if (score < local.getScore()) {
                                Gdx.app.log("sync", "online score " + score + " was less than " + local.getScore());
                                // The lower online entry is deleted by its objectId and the local
                                // row is queued to replace it.
                                sFacebookIntegration.deleteScore(objectId);
                                localDataArray.add(local);
                            } else Gdx.app.log("sync", "it fits " + level);
                        } else {
                            Gdx.app.log("sync", "no local score, online score " + score + " is the new local score");
                            // A level known only online is copied into the local table.
                            dao.create(new LocalData(level, word, score));
                        }
                    } catch (IllegalArgumentException | NullPointerException e) {
                        Gdx.app.log("JSON", "not found in JSON: " + e.getMessage());
                    } catch (SQLException e) {
                        Gdx.app.log("Database", "query failed");
                        e.printStackTrace();
                    }
                }
                QueryBuilder<LocalData, Integer> builder = dao.queryBuilder();
                List<LocalData> list = null;
                try {
                    // Local levels above the highest online level are queued for upload, e.g.
                    // online max 5 sends local 6 and 7; with no online results the max stays 0 and
                    // every stored level is sent.
                    list = dao.query(builder.where().gt("level", online_max_level).prepare());
                    for (LocalData data : list) {
                        localDataArray.add(data);
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                for (LocalData data : localDataArray) {
                    // Queued scores go out through FacebookIntegration.saveScore, not through
                    // NetRequest.
                    sFacebookIntegration.saveScore("" + data.getLevel(), data.getScore(), data.getWord());
                }
            }
        });
    }
}
