package dk.evlalia.spellchecker;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One row per known word; the id is the lowercase word, as Spellchecker looks it up.
 */
@DatabaseTable(tableName = "words")
public class Word {

    @DatabaseField(id = true)
    String word;

    /**
     * ORMLite uses this no-argument constructor to build rows from query results.
     */
    public Word() {

    }

    public Word(String word) {
        this.word = word;
    }
}
