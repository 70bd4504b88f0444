/*
 * Answers whether a word is in the word table by lower-casing it and checking the DAO for that id,
 * using a DAO taken from AssetLoader once at construction.
 */
package dk.evlalia.spellchecker;

import com.j256.ormlite.dao.Dao;

import dk.evlalia.util.AssetLoader;

import java.sql.SQLException;

public class Spellchecker {

    private static final boolean DEBUG = false;

    private Dao<Word, String> mWords;

    public Spellchecker() {
        // The DAO is read only here, so AssetLoader.create must have run before a Spellchecker is
        // built.
        mWords = AssetLoader.getDao();
    }

    public boolean wordExists(String word) {
        long startTime = 0;
        if (DEBUG) startTime = System.currentTimeMillis();

        // A null word counts as missing instead of reaching the database.
        if (word == null) return false;
        word = word.toLowerCase();
        try {
            if (DEBUG) printTime("Ensurefilled", startTime);
            return mWords.idExists(word);
        } catch (SQLException e) {
            e.printStackTrace();
            // A database error is reported as a missing word.
            return false;
        }
    }

    private void printTime(String msg, long startTime) {
        System.out.println(msg + " took " + (System.currentTimeMillis() - startTime) + "ms");
    }
}
