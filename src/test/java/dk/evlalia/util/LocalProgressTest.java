/*
 * Checks how LevelManager.saveHighscore keeps progress in the LocalData table and how the counts
 * of complete levels and worlds follow it. @Before runs Headless.start before every test, so each
 * test begins on a new empty database, and the score address points at a port where uploads fail.
 */
package dk.evlalia.util;

import org.junit.Before;
import org.junit.Test;

import dk.evlalia.Headless;

import static org.junit.Assert.assertEquals;

public class LocalProgressTest {

    @Before
    public void start() throws Exception {
        // Uploads go to a closed port on this machine and fail.
        System.setProperty("wordcrush.scoreUrl", "http://127.0.0.1:9/1/classes/score/");
        Headless.start();
    }

    @Test
    public void saveHighscoreKeepsTheBetterScoreAndATieTakesTheNewWord() throws Exception {
        // Traced: 50 stores ONE; 40 is lower and changes nothing; a tie at 50 swaps in TIE; 70
        // stores TOP.
        LevelManager.saveHighscore(4, 50, "ONE (50)");
        LevelManager.saveHighscore(4, 40, "TWO (40)");
        assertStored(4, 50, "ONE (50)");
        LevelManager.saveHighscore(4, 50, "TIE (50)");
        assertStored(4, 50, "TIE (50)");
        LevelManager.saveHighscore(4, 70, "TOP (70)");
        assertStored(4, 70, "TOP (70)");
    }

    @Test
    public void completeLevelsAndWorldsFollowTheStoredLevels() {
        assertEquals(0, LevelManager.getNumberOfCompleteLevels());
        assertEquals(0, LevelManager.getNumberOfCompleteWorlds());
        LevelManager.saveHighscore(1, 10, "A");
        LevelManager.saveHighscore(19, 10, "B");
        // Two rows, for levels 1 and 19, count as 19 complete levels, so the count follows the
        // highest stored level and not the number of rows; worlds go from 0 to 1 only once level
        // 20 is stored.
        assertEquals(19, LevelManager.getNumberOfCompleteLevels());
        assertEquals(0, LevelManager.getNumberOfCompleteWorlds());
        LevelManager.saveHighscore(20, 10, "C");
        assertEquals(20, LevelManager.getNumberOfCompleteLevels());
        assertEquals(1, LevelManager.getNumberOfCompleteWorlds());
    }

    private static void assertStored(int level, int score, String word) throws Exception {
        // Rows are keyed by level number.
        LocalData data = AssetLoader.getLocalDao().queryForId(level);
        assertEquals(score, data.getScore());
        assertEquals(word, data.getWord());
    }
}
