package dk.evlalia;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import dk.evlalia.stub.StandInFacebookIntegration;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.wordcrush.desktop.DesktopDatabaseProvider;

/**
 * A headless application with the game's services wired as the desktop launcher wires them, on
 * a new temporary database; AssetLoader.create then runs as the loading screen runs it.
 */
public class Headless {

    public static DesktopDatabaseProvider start() throws IOException {
        if (Gdx.app == null) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
            // The headless backend has no GL; with this one every shader fails to compile.
            Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null;
                        }
                    });
        }
        File file = File.createTempFile("wordcrush", ".db");
        file.deleteOnExit();
        DesktopDatabaseProvider database = new DesktopDatabaseProvider(file.getPath());
        AssetLoader.setDatabaseProvider(database);
        AssetLoader.setFacebookIntegration(new StandInFacebookIntegration());
        AssetLoader.setLocalDao(database.getLocalDao());
        AssetLoader.create();
        return database;
    }
}
