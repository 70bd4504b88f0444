/*
 * Loads one level file of the current theme synchronously through a static asset manager and
 * pushes a LevelScreen that plays it.
 */
package dk.evlalia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

import dk.evlalia.level.Level;
import dk.evlalia.level.LevelLoader;
import dk.evlalia.level.WordGridLevel;
import dk.evlalia.screens.LevelScreen;
import dk.evlalia.wordcrush.WordCrush;

public class LevelLoading {

    private WordCrush mGame;
    /**
     * Shared by all instances and separate from AssetLoader's manager, so level files never mix
     * with the game's textures and fonts.
     */
    protected static AssetManager sAssetManager = new AssetManager();
    
    private String mLevel;

    public LevelLoading(WordCrush game) {
        mGame = game;
        
    }
    
    public void loadLevel(String world, String level) {
        long startTime = System.currentTimeMillis();
        // Clearing unloads the previous level, so the manager holds at most one level at a time.
        sAssetManager.clear();
        mLevel = AssetLoader.getLevelPath(level);
        sAssetManager.setLoader(Level.class, new LevelLoader(new InternalFileHandleResolver()));
        sAssetManager.load(mLevel, Level.class);
        // Blocks until the level file is parsed, so get below returns a loaded level.
        sAssetManager.finishLoading();
        LevelScreen levelScreen = new LevelScreen(mGame);
        // The cast needs LevelLoader to have produced a WordGridLevel for this file, or a
        // ClassCastException follows.
        levelScreen.setLevel((WordGridLevel)sAssetManager.get(mLevel, Level.class));
        mGame.pushScreen(levelScreen, true);
        Gdx.app.log("level loaded", "time: " +  (System.currentTimeMillis() - startTime));
    }
}
