/*
 * Draws a shared background stage and a per-screen foreground stage, and routes input through an
 * InputMultiplexer. The foreground stage reuses the background stage's viewport and batch, so both
 * scale and draw the same way. show() installs the multiplexer with a back-key adapter ahead of
 * the stage, and that adapter calls back() on whichever screen the game is showing. Subclasses
 * override back(), hideActors() and the lifecycle hooks.
 */
package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;

import dk.evlalia.util.AssetLoader;
import dk.evlalia.wordcrush.WordCrush;

public abstract class BaseScreen implements Screen {
    private WordCrush mGame;

    private Stage mStage;
    private Stage mBackgroundStage;

    private boolean mFpsWarning = true;
    private final InputAdapter mBackAdapter;
    /**
     * Static, so every screen shares this field; each constructor replaces it, and
     * getInputMultiplexer returns the one made by the latest constructed screen.
     */
    private static InputMultiplexer mInputMultiplexer;

    public BaseScreen(WordCrush game) {
        mGame = game;

        mBackgroundStage = mGame.getBackgroundStage();

        // Sharing the viewport object means resizing this stage's viewport also resizes the
        // background stage.
        mStage = new Stage(mBackgroundStage.getViewport(), mBackgroundStage.getBatch());
        mInputMultiplexer = new InputMultiplexer();
        mBackAdapter = new InputAdapter() {
            public boolean keyDown (int keycode) {
                // The back action goes to the game's current screen, not necessarily the screen
                // that built this adapter.
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    ((BaseScreen) mGame.getScreen()).back();
                }
                // Only the back keys stop here; the InputMultiplexer passes other keys on to the
                // stage added after this adapter.
                return keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK;
            }
        };

    }

    public void back(){

    }

    public Stage getStage() {
        return mStage;
    }

    public Stage getBackgroundStage() {
        return mBackgroundStage;
    }

    @Override
    public void render(float delta) {
        Gdx.gl20.glClearColor(1, 1, 1, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Only the foreground stage is advanced here; the background stage is drawn but not acted.
        mStage.act(Gdx.graphics.getDeltaTime());

        // The background is drawn first so the foreground is painted over it.
        mBackgroundStage.draw();
        mStage.draw();

    }

    public void hideActors(float duration){

    }

    @Override
    public void resize(int width, int height) {
        mStage.getViewport().update(width, height, true);
        // Putting the camera at the origin makes world (0,0) the centre of the view, which
        // subclasses rely on when they place actors at negative half-sizes.
        mStage.getCamera().position.set(0, 0, 0);
    }

    public void show() {
        Gdx.input.setInputProcessor(mInputMultiplexer);
        mInputMultiplexer.clear();
        // Without this, the Android back key would leave the app instead of reaching the adapter.
        Gdx.input.setCatchBackKey(true);
        // The adapter is added before the stage so it sees key presses first.
        mInputMultiplexer.addProcessor(mBackAdapter);
        mInputMultiplexer.addProcessor(mStage);

    }

    public String getWorld(){
        return AssetLoader.getTheme();
    }
    public InputMultiplexer getInputMultiplexer(){
        return mInputMultiplexer;
    }

    public void hide() {

    }

    public void pause() {

    }

    public void resume() {

    }

    public void dispose() {
        // Only the foreground stage is disposed, because the background stage comes from the game.
        getStage().dispose();
    }

    public float getVirtualWidth(){
        return mStage.getViewport().getWorldWidth();
    }

    public float getVirtualHeight(){
        return mStage.getViewport().getWorldHeight();
    }

    public WordCrush getGame(){
        return mGame;
    }


    public void setFpsWarning(boolean warn){
        mFpsWarning = warn;
    }

}
