/*
 * Keeps the game's words and local progress in one SQLite file opened through ORMLite over JDBC,
 * creating the words and LocalData tables when they are missing and exposing a DAO for each.
 * ensureFilled loads data/words.txt into the words table in a single transaction and does nothing
 * once the table has rows; ensureFilledAsync runs the same work on a new thread. The constructor
 * sets every field the other methods use, and close releases the one connection source that both
 * DAOs share.
 */
package dk.evlalia.wordcrush.desktop;

import com.badlogic.gdx.Gdx;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import dk.evlalia.spellchecker.DatabaseProvider;
import dk.evlalia.spellchecker.Word;
import dk.evlalia.util.LocalData;

/**
 * The word table and the local progress in one SQLite file, through ORMLite. The word table is
 * filled from data/words.txt, one word a line.
 */
public class DesktopDatabaseProvider implements DatabaseProvider {

    private ConnectionSource mConnectionSource;
    private Dao<Word, String> mDao;
    private Dao<LocalData, Integer> mLocalDao;

    public DesktopDatabaseProvider(String path) {
        try {
            mConnectionSource = new JdbcConnectionSource("jdbc:sqlite:" + path);
            // createTableIfNotExists leaves an existing table and its rows alone, so reopening the
            // same file keeps the words and the stored progress.
            TableUtils.createTableIfNotExists(mConnectionSource, Word.class);
            TableUtils.createTableIfNotExists(mConnectionSource, LocalData.class);
            mDao = DaoManager.createDao(mConnectionSource, Word.class);
            mLocalDao = DaoManager.createDao(mConnectionSource, LocalData.class);
        } catch (SQLException e) {
            // An SQLException at any step ends construction, so no caller holds a provider with a
            // missing DAO.
            throw new RuntimeException("Cannot open the database " + path, e);
        }
    }

    @Override
    public Dao<Word, String> getDao() {
        return mDao;
    }

    public Dao<LocalData, Integer> getLocalDao() {
        return mLocalDao;
    }

    @Override
    public synchronized void ensureFilled() {
        try {
            if (mDao.countOf() > 0) return;
            // If reading or inserting throws, the transaction rolls back, so the table stays empty
            // and the next ensureFilled starts over.
            TransactionManager.callInTransaction(mConnectionSource, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    BufferedReader reader = new BufferedReader(Gdx.files.internal("data/words.txt").reader("UTF-8"));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Lines are trimmed and lowercased and blank ones skipped;
                            // createIfNotExists turns a repeat such as "Cat" after "cat" into one
                            // row instead of a primary-key error.
                            if (!line.trim().isEmpty()) mDao.createIfNotExists(new Word(line.trim().toLowerCase()));
                        }
                    } finally {
                        reader.close();
                    }
                    return null;
                }
            });
        } catch (SQLException e) {
            Gdx.app.error("Database", "filling the word table failed", e);
        }
    }

    @Override
    public void ensureFilledAsync() {
        // Returns at once; the caller learns neither when the fill ends nor whether it failed,
        // beyond the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ensureFilled();
            }
        }).start();
    }

    @Override
    public void close() {
        try {
            mConnectionSource.close();
        } catch (IOException e) {
            Gdx.app.error("Database", "closing failed", e);
        }
    }
}
