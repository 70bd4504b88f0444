/*
 * Checks, on the temporary database from Headless.start, that the word table holds one row per
 * line of data/words.txt, that a second ensureFilled adds nothing, and how Spellchecker and
 * WordGridLevel.isWordLegit answer.
 */
package dk.evlalia.spellchecker;

import com.badlogic.gdx.Gdx;

import org.junit.Test;

import dk.evlalia.Headless;
import dk.evlalia.level.WordGridLevel;
import dk.evlalia.wordcrush.desktop.DesktopDatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WordTableTest {

    @Test
    public void theWordListFillsTheTableOnceAndDecidesWhatIsAWord() throws Exception {
        DesktopDatabaseProvider database = Headless.start();
        long words = database.getDao().countOf();
        // The counts match only while the list has no blank or repeated lines, since ensureFilled
        // skips those.
        assertEquals(Gdx.files.internal("data/words.txt").readString().trim().split("\n").length, words);
        database.ensureFilled();
        assertEquals(words, database.getDao().countOf());

        Spellchecker spellchecker = new Spellchecker();
        assertTrue(spellchecker.wordExists("cat"));
        assertTrue(spellchecker.wordExists("CaT"));
        assertFalse(spellchecker.wordExists("qzxv"));
        assertFalse(spellchecker.wordExists(null));

        database.getDao().create(new Word("ox"));
        WordGridLevel level = new WordGridLevel();
        assertTrue(spellchecker.wordExists("OX"));
        // OX is in the table and Spellchecker finds it, yet the level refuses it, so the level's
        // check is more than a table lookup.
        assertFalse(level.isWordLegit("OX"));
        assertTrue(level.isWordLegit("CAT"));
    }
}
