/*
 * Desktop entry point: opens .wordcrush.db in the user's home folder, registers it, its LocalData
 * DAO and a StandInFacebookIntegration with AssetLoader, and only then starts WordCrush in an
 * LWJGL window.
 */
package dk.evlalia.wordcrush.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;

import java.io.File;

import dk.evlalia.stub.StandInFacebookIntegration;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.wordcrush.WordCrush;

/**
 * Starts the game on the desktop. The working directory must be the assets folder.
 */
public class DesktopLauncher {
    public static void main(String[] arg) {
        // A level given on the command line with -D is kept; only an unset one becomes INFO.
        if (System.getProperty("com.j256.ormlite.logger.level") == null)
            System.setProperty("com.j256.ormlite.logger.level", "INFO");

        DesktopDatabaseProvider database = new DesktopDatabaseProvider(
                new File(System.getProperty("user.home"), ".wordcrush.db").getPath());
        AssetLoader.setDatabaseProvider(database);
        AssetLoader.setFacebookIntegration(new StandInFacebookIntegration());
        AssetLoader.setLocalDao(database.getLocalDao());

        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.title = "WordCrush";
        // 450 x 800 has the same ratio as the 720 x 1280 world (450 / 800 = 720 / 1280 = 0.5625),
        // so the FitViewport fills the window without bars.
        config.width = 450;
        config.height = 800;
        // The game plays no sound.
        LwjglApplicationConfiguration.disableAudio = true;
        new LwjglApplication(new WordCrush(), config);
    }
}
