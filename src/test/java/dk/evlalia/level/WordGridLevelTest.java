/*
 * Builds 3 x 3 WordGridLevels from level text given inline, through LevelParser and LevelFactory,
 * and plays them by hand: letters are set and selected directly, wordSelected scores the word, and
 * remove makes fields fall. Headless.start runs once for the class so the word table is ready.
 */
package dk.evlalia.level;

import org.junit.BeforeClass;
import org.junit.Test;

import dk.evlalia.Headless;
import dk.evlalia.actor.OnLevelCompleteListener;
import dk.evlalia.level.field.GridField;
import dk.evlalia.level.field.LetterField;
import dk.evlalia.level.field.StoneField;
import dk.evlalia.level.parser.LevelParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WordGridLevelTest {

    @BeforeClass
    public static void start() throws Exception {
        Headless.start();
    }

    /** A 3 x 3 level whose placement rows run from the bottom up. */
    private static WordGridLevel level(String placement) {
        // # is a LetterField, s a StoneField and x a GridField that cannot fall; each
        // space-separated group is one row, so in "### #x# s##" the x sits at (1, 1) and the stone
        // at (0, 2).
        return (WordGridLevel) LevelFactory.createLevel(new LevelParser().parse("{parser: dk.evlalia.level.parser.WordGridLevelParser,"
                + " class: dk.evlalia.level.WordGridLevel, properties: {moves: 2, bronze: 20, silver: 30, gold: 60, level: 5, theme: desert},"
                + " fields_config: {width: 3, height: 3}, fields: ["
                + " {class: dk.evlalia.level.field.LetterField, identifier: \"#\", chance: 1},"
                + " {class: dk.evlalia.level.field.StoneField, identifier: s, chance: 1},"
                + " {class: dk.evlalia.level.field.GridField, identifier: x, chance: 1, canFall: false}],"
                + " fields_placement: \"" + placement + "\"}"));
    }

    /**
     * Fields are indexed [x][y], y counting up from the bottom. The lookup is by position, so
     * after a word is removed it reaches whatever field has fallen there.
     */
    private static LetterField letter(WordGridLevel level, int x, int y, String letter) {
        LetterField field = (LetterField) level.getFields()[x][y];
        field.setLetter(letter);
        return field;
    }

    @Test
    public void wordsOfAdjacentLettersScoreUseAMoveAndTheLastMoveEndsTheLevel() {
        WordGridLevel level = level("### ### ###");
        final int[] result = new int[3];
        final String[] best = new String[1];
        level.setOnLevelCompletedListener(new OnLevelCompleteListener() {
            @Override
            public void onLevelComplete(int number, int score, String word, int stars) {
                result[0] = number;
                result[1] = score;
                result[2] = stars;
                best[0] = word;
            }
        });
        LetterField c = letter(level, 0, 0, "C"), a = letter(level, 1, 0, "A"), t = letter(level, 2, 0, "T");
        LetterField far = letter(level, 2, 2, "S");

        // S at (2, 2) is not next to C and stays out of the word; choosing A again after T drops
        // T, and T is then chosen again to make CAT.
        c.select();
        far.select();
        a.select();
        t.select();
        a.select();
        assertEquals(2, level.getCurrentWord().size());
        t.select();
        assertTrue(t.isLegit());
        level.wordSelected();
        assertEquals(18, level.getScore());
        assertEquals("Moves\n1", level.getConstrains());
        assertFalse(t.isHit());

        letter(level, 0, 2, "Q").select();
        letter(level, 1, 2, "Q").select();
        letter(level, 2, 2, "Q").select();
        // QQQ is not a word: score and moves stay as they were.
        level.wordSelected();
        assertEquals(18, level.getScore());
        assertEquals("Moves\n1", level.getConstrains());

        letter(level, 0, 1, "D").select();
        letter(level, 1, 1, "O").select();
        letter(level, 2, 1, "G").select();
        // DOG adds 18 and uses the last move, ending the level: 36 passes silver 30 but not gold
        // 60, so 2 stars. DOG ties CAT at 18, and the earlier CAT stays the best word.
        level.wordSelected();
        assertEquals(36, level.getScore());
        assertEquals(5, result[0]);
        assertEquals(36, result[1]);
        assertEquals(2, result[2]);
        assertEquals("CAT (18)", best[0]);
    }

    @Test
    public void stonesFallAndGoAtTheBottomWhileLettersPassFixedCells() {
        WordGridLevel level = level("### #x# s##");
        GridField stone = level.getFields()[0][2];
        GridField fixed = level.getFields()[1][1];
        assertTrue(stone instanceof StoneField);

        // The stone falls from (0, 2) to (0, 1); a second removal brings it to the bottom, and the
        // final loop expects it gone.
        level.remove(level.getFields()[0][0]);
        assertEquals(stone, level.getFields()[0][1]);
        level.remove(level.getFields()[0][0]);
        GridField above = level.getFields()[1][2];
        // The fixed cell at (1, 1) stays, and the letter from y = 2 passes it to land at y = 0.
        level.remove(level.getFields()[1][0]);

        assertEquals(above, level.getFields()[1][0]);
        assertEquals(fixed, level.getFields()[1][1]);
        for (GridField[] column : level.getFields())
            for (GridField field : column) {
                assertTrue(field instanceof LetterField || field == fixed);
            }
    }

    @Test
    public void theFileSetsTheDistributionAndAFieldOfChanceZeroIsNeverDrawn() {
        // With no fields_placement the test expects every cell to be a LetterField: the chance-0
        // GridField never comes up though listed first on the same identifier.
        WordGridLevel level = (WordGridLevel) LevelFactory.createLevel(new LevelParser().parse("{parser: dk.evlalia.level.parser.WordGridLevelParser,"
                + " class: dk.evlalia.level.WordGridLevel, properties: {moves: 2, bronze: 20, silver: 30, gold: 60, level: 5, theme: desert},"
                + " fields_config: {width: 3, height: 3, distribution: 1}, fields: ["
                + " {class: dk.evlalia.level.field.GridField, identifier: \"#\", chance: 0, canFall: false},"
                + " {class: dk.evlalia.level.field.LetterField, identifier: \"#\", chance: 1}]}"));
        assertEquals(1, level.getDistribution());
        for (GridField[] column : level.getFields())
            for (GridField field : column) assertTrue(field instanceof LetterField);
    }
}
