/*
 * Loads every level file under data/levels/desert and data/levels/ice through an AssetManager with
 * the game's LevelLoader, after Headless.start has set up the headless backend and services. Each
 * theme must hold exactly 20 files, each file's name must equal its level number and its folder
 * its theme, and no grid cell may be null.
 */
package dk.evlalia.level;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import dk.evlalia.Headless;
import dk.evlalia.level.field.GridField;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class LevelFilesTest {

    @Test
    public void everyLevelFileLoadsIntoAFullGrid() throws Exception {
        Headless.start();
        AssetManager manager = new AssetManager();
        // Without this loader the AssetManager cannot load Level; the internal resolver reads
        // paths from the assets folder.
        manager.setLoader(Level.class, new LevelLoader(new InternalFileHandleResolver()));
        for (String theme : new String[]{"desert", "ice"}) {
            FileHandle[] files = Gdx.files.internal("data/levels/" + theme).list();
            assertEquals(20, files.length);
            for (FileHandle file : files) {
                manager.load(file.path(), Level.class);
                manager.finishLoading();
                WordGridLevel level = (WordGridLevel) manager.get(file.path(), Level.class);
                // Compared as strings: 7.json passes for level 7, while 07.json would fail.
                assertEquals(file.nameWithoutExtension(), "" + level.getLevelProperties().levelNumber);
                assertEquals(theme, level.getLevelProperties().theme);
                for (GridField[] column : level.getFields())
                    for (GridField field : column)
                        assertNotNull(file.path(), field);
            }
        }
    }
}
