package dk.evlalia.wordcrush;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.screens.BaseScreen;
import dk.evlalia.screens.LevelSelectionScreen;
import dk.evlalia.screens.LoadingScreen;
import dk.evlalia.screens.StartScreen;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.LevelLoading;

/**
 * The game: one background stage shared by every screen, and a stack of screens where the top one
 * is shown.
 */
public class WordCrush extends Game {

    public static final float WORLD_WIDTH = 720, WORLD_HEIGHT = 1280;

    private Stage mBackgroundStage;
    private Array<Screen> mScreens = new Array<Screen>();

    @Override
    public void create() {
        mBackgroundStage = new Stage(new FitViewport(WORLD_WIDTH, WORLD_HEIGHT));
        pushScreen(new LoadingScreen(this), false);
    }

    public Stage getBackgroundStage() {
        return mBackgroundStage;
    }

    /**
     * Shows screen on top of the current one, which stays beneath. With animate the current screen
     * hides its actors first and the switch follows after Dialog.ANIMATION_DURATION.
     */
    public void pushScreen(final Screen screen, boolean animate) {
        switchAfter(animate, new Runnable() {
            @Override
            public void run() {
                mScreens.add(screen);
                setScreen(screen);
            }
        });
    }

    /**
     * Disposes the top screen and shows the one beneath again.
     */
    public void popScreen(boolean animate) {
        switchAfter(animate, new Runnable() {
            @Override
            public void run() {
                Screen top = mScreens.pop();
                setScreen(mScreens.peek());
                top.dispose();
            }
        });
    }

    private void switchAfter(boolean animate, Runnable change) {
        if (animate && getScreen() instanceof BaseScreen) {
            BaseScreen current = (BaseScreen) getScreen();
            current.hideActors(Dialog.ANIMATION_DURATION);
            current.getStage().addAction(Actions.delay(Dialog.ANIMATION_DURATION, Actions.run(change)));
        } else {
            change.run();
        }
    }

    /**
     * The start screen takes the loading screen's place at the bottom of the stack.
     */
    public void showStartScreen() {
        mScreens.clear();
        pushScreen(new StartScreen(this), false);
    }

    public void showLevelSelectionScreen(String theme) {
        pushScreen(new LevelSelectionScreen(this, theme), false);
    }

    public void loadLevel(String world, String level) {
        new LevelLoading(this).loadLevel(world, level);
    }

    @Override
    public void dispose() {
        super.dispose();
        AssetLoader.dispose();
        AssetLoader.getDatabaseProvider().close();
    }
}
