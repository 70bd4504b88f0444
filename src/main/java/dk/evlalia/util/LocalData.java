/*
 * ORMLite row of the local_data table holding one best score and its word per level.
 */
package dk.evlalia.util;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "local_data")
public class LocalData {

    /**
     * level is the primary key, so each level has one row and queryForId(level) fetches it.
     */
    @DatabaseField(id = true)
    int level;

    @DatabaseField
    String word;

    @DatabaseField
    int score;

    /**
     * ORMLite needs a no-argument constructor to build rows from query results.
     */
    public LocalData() {

    }

    /**
     * Used by saveHighscore and sync to create a level's first row.
     */
    public LocalData(int level, String word, int score) {
        this.level = level;
        this.word = word;
        this.score = score;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getLevel() {
        return level;
    }

    public String getWord() {
        return word;
    }

    public int getScore() {
        return score;
    }
}
