/*
 * Runs the real WordCrush in an LWJGL window on a temporary home folder, its own database and a
 * ScoreServerStandIn, and drives it from the JUnit thread. Anything that reads or changes game
 * state goes through on(), which posts a FutureTask to the render thread and waits for its result;
 * await and awaitLabel poll through it for a screen or a label, find and collect walk a screen's
 * actor tree, and touch and drag turn actor centres into screen coordinates fed to the input
 * processor the screens install. All tests share one game and one database, so screens and
 * progress left by one are there for the next.
 */
package dk.evlalia.wordcrush;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import dk.evlalia.actor.DistanceFieldButton;
import dk.evlalia.actor.ProfileContainer;
import dk.evlalia.actor.TextLabel;
import dk.evlalia.actor.field.FieldView;
import dk.evlalia.actor.field.FieldViewProvider;
import dk.evlalia.level.WordGridLevel;
import dk.evlalia.level.field.FieldConfig;
import dk.evlalia.level.field.FieldProvider;
import dk.evlalia.level.field.LetterField;
import dk.evlalia.level.field.StoneField;
import dk.evlalia.screens.BaseScreen;
import dk.evlalia.screens.LevelScreen;
import dk.evlalia.screens.LevelSelectionScreen;
import dk.evlalia.screens.LoadingScreen;
import dk.evlalia.screens.StartScreen;
import dk.evlalia.stub.ScoreServerStandIn;
import dk.evlalia.stub.StandInFacebookIntegration;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.NetRequest;
import dk.evlalia.wordcrush.desktop.DesktopDatabaseProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The real game in a window (under Xvfb where there is no display), driven by touches and keys
 * sent through the input processor that the screens install.
 */
public class PlayTest {
    /**
     * Written on the render thread after each frame; it ends as the highest value the loading bar
     * showed.
     */
    private static WordCrush sGame;
    private static ScoreServerStandIn sServer;
    private static float sLoadingBarMost;

    @BeforeClass
    public static void start() throws Exception {
        File home = Files.createTempDirectory("home").toFile();
        // The database is built in this folder as DesktopLauncher builds it in the home folder, so
        // each run starts with no stored progress.
        System.setProperty("user.home", home.getPath());
        sServer = new ScoreServerStandIn(0);
        System.setProperty("wordcrush.scoreUrl", "http://127.0.0.1:" + sServer.getPort() + "/1/classes/score/");
        System.setProperty("wordcrush.graphUrl", "http://127.0.0.1:" + sServer.getPort() + "/graph/");
        DesktopDatabaseProvider database = new DesktopDatabaseProvider(new File(home, ".wordcrush.db").getPath());
        AssetLoader.setDatabaseProvider(database);
        AssetLoader.setFacebookIntegration(new StandInFacebookIntegration());
        AssetLoader.setLocalDao(database.getLocalDao());
        LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
        config.width = 450;
        config.height = 800;
        // With forceExit false, Gdx.app.exit in stop ends the game without System.exit, which
        // would end the JUnit process too.
        config.forceExit = false;
        // disableAudio is static and must be set before the application is created.
        LwjglApplicationConfiguration.disableAudio = true;
        sGame = new WordCrush() {
            @Override
            public void render() {
                super.render();
                // The loading bar after each frame that loading went on in.
                if (getScreen() instanceof LoadingScreen)
                    for (ProgressBar bar : find((LoadingScreen) getScreen(), ProgressBar.class, null))
                        sLoadingBarMost = Math.max(sLoadingBarMost, bar.getValue());
            }
        };
        // The application runs on its own thread and the constructor returns at once; await holds
        // setup until the start screen appears.
        new LwjglApplication(sGame, config);
        await(StartScreen.class);
    }

    @AfterClass
    public static void stop() {
        Gdx.app.exit();
        sServer.stop();
    }

    @Test
    public void aLevelIsChosenPlayedAndPassed() throws Exception {
        StartScreen start = await(StartScreen.class);
        // The message shows the highest bar value when it never passed 1.
        assertTrue("" + sLoadingBarMost, sLoadingBarMost > 1);
        // A finger that goes down on a play button and lifts elsewhere opens no world.
        drag(start, true, true, find(start, ImageButton.class, "main/desertPlay").first(), find(start, ImageButton.class, "main/icePlay").first());
        // Going down on the desert play button and up on the ice one counts as no click, so the
        // same StartScreen stays.
        assertTrue(await(Screen.class) == start);
        touch(start, find(start, ImageButton.class, "main/desertPlay").first());

        LevelSelectionScreen selection = await(LevelSelectionScreen.class);
        Array<DistanceFieldButton> buttons = find(selection, DistanceFieldButton.class, null);
        assertEquals(20, buttons.size);
        // On the new database only the first level is open: button 0 enabled, 1 to 19 disabled.
        for (int i = 0; i < buttons.size; i++) assertEquals(i > 0, buttons.get(i).isDisabled());

        touch(selection, buttons.get(0));
        JsonValue properties = new JsonReader().parse(Gdx.files.internal("data/levels/desert/1.json")).get("properties");
        // The dialog shows the number, bronze target and moves of desert/1.json, so a changed file
        // changes the expected labels too.
        awaitLabel(selection, "Level 1");
        awaitLabel(selection, "Target: " + properties.getInt("bronze"));
        awaitLabel(selection, "Moves: " + properties.getInt("moves"));
        touch(selection, find(selection, ImageButton.class, "arrow").first());

        final LevelScreen screen = await(LevelScreen.class);
        final WordGridLevel level = screen.getLevel();
        // The grid swings in from above the view, where no touch reaches it.
        Thread.sleep(1500);
        // Every FieldView here must hold a LetterField, and the bottom row must be six wide: a
        // column past 5 makes substring throw, and a narrower row leaves a null in views.
        final Actor[] word = on(new Callable<Actor[]>() {
            @Override
            public Actor[] call() {
                // The bottom row spells JAZZED, from left to right.
                Actor[] views = new Actor[6];
                for (FieldView view : find(screen, FieldView.class, null)) {
                    LetterField field = (LetterField) view.getField();
                    if (field.getPosY() == 0) {
                        field.setLetter("JAZZED".substring(field.getPosX(), field.getPosX() + 1));
                        views[field.getPosX()] = view;
                    }
                }
                return views;
            }
        });
        // The first letter of the level's first word leaves the grid where it stands.
        Vector2 before = stagePosition(word[0]);
        // Going down on J alone must not move its view, checked by its stage position before and
        // after.
        drag(screen, true, false, word[0]);
        assertEquals(before, stagePosition(word[0]));
        // The drag continues from the finger still down on J over A, Z, Z, E, D and lifts on D, so
        // the word is JAZZED: 198 points and one move fewer than the file's moves.
        drag(screen, false, true, Arrays.copyOfRange(word, 1, word.length));
        assertEquals(198, level.getScore());
        assertEquals("Moves\n" + (properties.getInt("moves") - 1), level.getConstrains());

        on(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Escape goes to the screen's input processor directly; the test then expects a
                // dialog with a Done label.
                return input().keyDown(Input.Keys.ESCAPE);
            }
        });
        awaitLabel(screen, "Done");
        touch(screen, find(screen, ImageButton.class, "done").first());
        awaitLabel(screen, "Level 1 passed!");
        touch(screen, find(screen, ImageButton.class, "arrow").first());

        // The same LevelSelectionScreen instance returns, the one that stayed beneath the level
        // screen in WordCrush's stack.
        assertTrue(await(LevelSelectionScreen.class) == selection);
        // Passing level 1 opens level 2's button, read on the render thread, while level 3's stays
        // disabled.
        assertFalse(on(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return buttons.get(1).isDisabled();
            }
        }));
        assertTrue(buttons.get(2).isDisabled());
    }

    @Test
    public void friendsStandInTheIceWorldAtTheLevelAfterTheirLast() throws Exception {
        // Levels 1 to 20 are the desert's, so 21 is the first ice level: 1004 and 1003 have
        // finished it and 1002 stands at level 5, outside the ice screen.
        score("1004", 21);
        score("1003", 21);
        score("1002", 5);
        // As the Facebook button on the start screen: the player logs in and the friend list comes.
        on(() -> {
            // getFacebookFriends runs as the sign-in's completion listener, so the friend list is
            // asked for only after the player is in.
            AssetLoader.getFacebookIntegration().linkAndLogIn(AssetLoader::getFacebookFriends);
            return null;
        });
        // The second time the pictures come from the cache.
        for (int round = 0; round < 2; round++) {
            final LevelSelectionScreen ice = on(() -> {
                // showLevelSelectionScreen pushes without animation, so the switch has happened
                // when getScreen is read.
                sGame.showLevelSelectionScreen("ice");
                return (LevelSelectionScreen) sGame.getScreen();
            });

            // The levels whose containers show pictures, with their cells; the first container is
            // level 21's.
            String pictured = "";
            // Polls up to 50 times, 100 ms apart, until only level 22's container shows pictures,
            // with 2 cells: the two friends who finished 21 stand at 22.
            for (int i = 0; i < 50 && !pictured.equals("22:2 "); i++) {
                Thread.sleep(100);
                pictured = on(() -> {
                    String levels = "";
                    Array<ProfileContainer> containers = find(ice, ProfileContainer.class, null);
                    // Container c belongs to level 21 + c; containers without children are left
                    // out of the string.
                    for (int c = 0; c < containers.size; c++)
                        if (containers.get(c).hasChildren()) levels += (21 + c) + ":" + containers.get(c).getCells().size + " ";
                    return levels;
                });
            }
            // Sent before the assert, so it happens even when the assert fails.
            on(() -> input().keyDown(Input.Keys.ESCAPE));
            assertEquals("22:2 ", pictured);
        }
    }

    @Test
    public void aStoneViewIsSeenAgainWhenItsPoolHandsItOut() throws Exception {
        // A stone view's remove action gets 2 seconds, the view goes back to its pool, and the
        // next view handed out must be fully opaque, alpha 1 with no tolerance.
        assertEquals(1f, on(() -> {
            FieldConfig config = new FieldConfig();
            config.fieldClass = StoneField.class;
            config.identifier = 's';
            config.chance = 1;
            FieldProvider fields = new FieldProvider();
            fields.addField(config);
            FieldViewProvider views = new FieldViewProvider();
            // As the grid removes a stone that reached the bottom, then shows a new one.
            FieldView view = views.obtain(fields.obtain('s'));
            view.addAction(view.getRemoveAction());
            view.act(2);
            view.release();
            return views.obtain(fields.obtain('s')).getColor().a;
        }), 0);
    }

    /** A friend's score on the score server, as the friend's game saves it. */
    private static void score(String fbId, int level) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(NetRequest.scoreUrl()).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // The body is built by hand; 201 is the status the server must answer for a created row.
        post.getOutputStream().write(("{\"level\":\"" + level + "\",\"highscore\":100,\"word\":\"WORD\",\"fbId\":\"" + fbId + "\"}").getBytes("UTF-8"));
        assertEquals(201, post.getResponseCode());
    }

    private static InputProcessor input() {
        return Gdx.input.getInputProcessor();
    }

    /** Runs the task on the render thread and returns its result. */
    private static <T> T on(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        // The task runs in a later frame; get waits at most 10 seconds, throws TimeoutException
        // after that, and wraps anything the task throws in an ExecutionException.
        Gdx.app.postRunnable(future);
        return future.get(10, TimeUnit.SECONDS);
    }

    private static <T extends Screen> T await(final Class<T> type) throws Exception {
        // Up to 100 checks, 100 ms apart; fail throws, so the return after it only satisfies the
        // return type.
        for (int i = 0; i < 100; i++) {
            Screen screen = on(new Callable<Screen>() {
                @Override
                public Screen call() {
                    return sGame.getScreen();
                }
            });
            if (type.isInstance(screen)) return type.cast(screen);
            Thread.sleep(100);
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    /** Waits for the label, then for the dialog that holds it to settle. */
    private static void awaitLabel(final BaseScreen screen, final String text) throws Exception {
        for (int i = 0; i < 100; i++) {
            boolean shown = on(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Only a label whose getStage is non-null counts.
                    for (TextLabel label : find(screen, TextLabel.class, null))
                        if (label.getText().toString().equals(text) && label.getStage() != null) return true;
                    return false;
                }
            });
            if (shown) {
                // The second of waiting lets the dialog holding the label finish moving in before
                // the next touch.
                Thread.sleep(1000);
                return;
            }
            Thread.sleep(100);
        }
        fail("no label " + text);
    }

    /**
     * The actors of the type on the screen's stage; with a style, the image buttons of that style,
     * or else showing that drawable.
     */
    private static <T extends Actor> Array<T> find(BaseScreen screen, Class<T> type, String style) {
        Array<T> found = new Array<T>();
        collect(screen.getStage().getRoot(), type, style, found);
        return found;
    }

    private static <T extends Actor> void collect(Actor actor, Class<T> type, String style, Array<T> found) {
        Skin skin = AssetLoader.getSkin();
        // With a style the actor is cast to ImageButton, so a style goes only with type
        // ImageButton. A skin ImageButtonStyle of that name is matched by identity; otherwise the
        // button's imageUp must be the drawable of that name.
        if (type.isInstance(actor) && (style == null || (skin.has(style, ImageButton.ImageButtonStyle.class)
                ? ((ImageButton) actor).getStyle() == skin.get(style, ImageButton.ImageButtonStyle.class)
                : ((ImageButton) actor).getStyle().imageUp == skin.getDrawable(style))))
            found.add(type.cast(actor));
        // Parents come before children, depth first, so first() is the earliest match in tree
        // order.
        if (actor instanceof Group)
            for (Actor child : ((Group) actor).getChildren()) collect(child, type, style, found);
    }

    private static Vector2 stagePosition(final Actor actor) throws Exception {
        return on(new Callable<Vector2>() {
            @Override
            public Vector2 call() {
                // The actor's local origin, its bottom-left corner, in stage coordinates.
                return actor.localToStageCoordinates(new Vector2());
            }
        });
    }

    /** A finger goes down on the first actor's centre, moves over the others and lifts on the last. */
    private static void touch(BaseScreen screen, Actor... path) throws Exception {
        drag(screen, true, true, path);
    }

    /** A finger moves over the actors' centres, going down on the first and lifting on the last if asked. */
    private static void drag(final BaseScreen screen, final boolean down, final boolean up, final Actor... path) throws Exception {
        on(new Callable<Void>() {
            @Override
            public Void call() {
                Stage stage = screen.getStage();
                for (int i = 0; i < path.length; i++) {
                    // The centre goes from local to stage to screen coordinates, whose y counts
                    // down from the top as the input processor expects.
                    Vector2 p = stage.stageToScreenCoordinates(path[i].localToStageCoordinates(
                            new Vector2(path[i].getWidth() / 2, path[i].getHeight() / 2)));
                    // Pointer 0 throughout. With down false the first point is only a drag,
                    // continuing a finger left down by an earlier call; one actor with both flags
                    // gives a tap on one point.
                    if (i == 0 && down) input().touchDown((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
                    else input().touchDragged((int) p.x, (int) p.y, 0);
                    if (i == path.length - 1 && up) input().touchUp((int) p.x, (int) p.y, 0, Input.Buttons.LEFT);
                }
                return null;
            }
        });
    }
}
