/*
 * Plugs levels into libGDX's AssetManager. loadAsync reads the file as text, parses it into
 * LevelProperties and builds the level, then loadSync hands back that same instance. The two calls
 * share mLevel, so loadAsync must finish first, which is the order AssetManager uses.
 */
package dk.evlalia.level;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.AsynchronousAssetLoader;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import dk.evlalia.level.parser.LevelParser;

public class LevelLoader extends AsynchronousAssetLoader<Level, LevelLoader.LevelParameter>
{

    /**
     * Holds the level between loadAsync and loadSync.
     */
    Level mLevel;

    public LevelLoader( FileHandleResolver resolver )
    {
        super( resolver );
    }

    @Override
    public Array<AssetDescriptor> getDependencies( String fileName, FileHandle file, LevelParameter parameter )
    {
        // Levels declare no dependent assets.
        return null;
    }

    @Override
    public void loadAsync( AssetManager manager, String fileName, FileHandle file, LevelParameter parameter )
    {
        String cfg = file.readString();
        LevelParser parser = new LevelParser();
        LevelProperties properties = parser.parse( cfg );
        mLevel = LevelFactory.createLevel( properties );
    }

    @Override
    public Level loadSync( AssetManager manager, String fileName, FileHandle file, LevelParameter parameter )
    {
        return mLevel;
    }

    /**
     * Carries no options; it exists to satisfy the loader's type parameter.
     */
    public static class LevelParameter extends AssetLoaderParameters< Level >
    {
    }


}
