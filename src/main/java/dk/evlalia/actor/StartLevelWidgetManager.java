/*
 * Builds and refreshes the dialog shown before a level starts. The constructor sets up a
 * Dialog.DialogBuilder with an arrow button, target and move labels, and a high-score panel only
 * when Facebook integration reports support. build() creates the dialog and takes the builder's
 * header label. set(level) then reads that level's JSON file and updates the labels. set() writes
 * to that header, so build() must run first; until then mHeader is null. The arrow button hides
 * the screen's actors, plays the animated dismiss, and loads the level only once the dialog is
 * gone.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.screens.BaseScreen;
import dk.evlalia.util.AssetLoader;

/**
 * This class manages the info-dialog that is shown before a level is started by the player.
 *
 */
public class StartLevelWidgetManager {
    private TextLabel mHeader;
    private TextLabel mPointsMessage;
    private TextLabel mConstrainsMessage;
    private HighScoreContainer mHighScores;

    private Dialog.DialogBuilder mBuilder;
    /**
     * Static, so one JSON reader is shared by every instance.
     */
    private static JsonReader sJsonReader = new JsonReader();

    /**
     * Set by set(); the arrow button's callback reads it later and turns it into a string for
     * loadLevel.
     */
    private int mLevel;

    public StartLevelWidgetManager(final BaseScreen screen, Stage stage) {
        mBuilder = new Dialog.DialogBuilder(stage);
        mBuilder.setPositiveImageButton("arrow", new Dialog.DialogListener() {
            @Override
            public void clicked(final Dialog dialog) {
                screen.hideActors(Dialog.ANIMATION_DURATION);
                dialog.dismiss(true, new Dialog.DismissedListener() {
                    @Override
                    public void dismissed() {
                        // Runs after the dismiss delay, so the level loaded is whichever set()
                        // stored last, not the one current when the button was built.
                        screen.getGame().loadLevel(screen.getWorld(), mLevel + "");
                    }
                });
            }
        });

        // Placeholder only; set() replaces the text with "Level " plus the number.
        mBuilder.setHeaderText("Level: ");

        Table content = new Table();

        Skin skin = AssetLoader.getSkin();
        mPointsMessage = new TextLabel("Target: ", skin, "dialog");
        mPointsMessage.setFontScale(0.35f);
        content.add(mPointsMessage).pad(10f);
        content.row();
        mConstrainsMessage = new TextLabel("Moves: ", skin, "dialog");
        mConstrainsMessage.setFontScale(0.35f);
        content.add(mConstrainsMessage).padBottom(20f);

        mBuilder.setContent(content);

        // When unsupported, mHighScores stays null, and set() and getHighScoreContainer() must
        // allow for that.
        if (AssetLoader.getFacebookIntegration().isFacebookSupported()) {
            mHighScores = new HighScoreContainer();
            mBuilder.setBottomContent(mHighScores);
        }
    }

    public void set(int level) {
        mLevel = level;
        if (mHighScores != null) {
            mHighScores.setLevel(level);
        }
        final FileHandle levelToBeRead = Gdx.files.internal(AssetLoader.getLevelPath(level + ""));
        final String cfg = levelToBeRead.readString();
        // The level file must hold a "properties" object with integer "moves" and "bronze" fields;
        // the bronze value is shown as the target.
        final JsonValue properties = sJsonReader.parse(cfg).get("properties");
        int moves = properties.getInt("moves");
        int score = properties.getInt("bronze");
        mHeader.setText("Level " + level);
        mPointsMessage.setText("Target: " + score);
        mConstrainsMessage.setText("Moves: " + moves);
        if (mHighScores != null) {
            mHighScores.fetchData();
        }
    }

    public Dialog build() {
        Dialog d = mBuilder.build();
        // The builder's header label is the one placed in the built dialog, so later setText calls
        // change what is shown.
        mHeader = mBuilder.getHeader();

        return d;
    }

    public HighScoreContainer getHighScoreContainer() {
        return mHighScores;
    }
}
