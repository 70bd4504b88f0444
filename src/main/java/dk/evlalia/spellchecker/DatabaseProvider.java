/*
 * Supplies the Word DAO that AssetLoader.create reads after calling ensureFilled.
 */
package dk.evlalia.spellchecker;

import com.j256.ormlite.dao.Dao;

public interface DatabaseProvider {
    Dao<Word, String> getDao();

    void ensureFilled();

    void ensureFilledAsync();

    void close();
}
