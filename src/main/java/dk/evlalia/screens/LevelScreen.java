/*
 * Runs one word-grid level. setLevel must be called first, because show() throws without a level.
 * show() builds a bottom-aligned table holding the point bar, the current word, the grid, a
 * settings button and a moves panel, and it wires the level's score, moves, text and completion
 * events to those widgets. resize() uses the table and dialogs made in show(), slides the table in
 * from above and trims the grid to a square. The back key and the settings image both open the
 * settings dialog. Finishing a level fills the result dialog, and the highscore is saved only when
 * at least one star was earned.
 */
package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import dk.evlalia.actor.Constrains;
import dk.evlalia.actor.LevelCompletedWidgetManager;
import dk.evlalia.actor.OnLevelCompleteListener;
import dk.evlalia.actor.OnMovesChangedListener;
import dk.evlalia.actor.OnScoreChangedListener;
import dk.evlalia.actor.OnTextChangedListener;
import dk.evlalia.actor.PointBar;
import dk.evlalia.actor.SettingsWidgetManager;
import dk.evlalia.actor.TextLabel;
import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.actor.grid.GridLevelView;
import dk.evlalia.level.LevelProperties;
import dk.evlalia.level.WordGridLevel;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.LevelManager;
import dk.evlalia.util.ShakeAction;
import dk.evlalia.wordcrush.WordCrush;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static java.lang.Math.abs;

public class LevelScreen extends BaseScreen {

    private Table mTable;
    private PointBar mPointBar;
    private GridLevelView mGrid;
    private WordGridLevel mLevel;
    private TextLabel mCurrentWord;
    private Constrains mConstrains;
    private Dialog mLevelComplete;
    private Dialog mSettingWidget;
    private LevelCompletedWidgetManager mLevelCompletedWidgetManager;

    public LevelScreen(WordCrush game) {
        super(game);

    }

    public void resize(int width, int height){
        super.resize(width, height);
        Gdx.app.log("resize", width + ", " + height);
        // The camera is centred, so x = -width/2 is the left edge of the view; the table starts
        // fully above the view.
        mTable.setPosition(-getVirtualWidth() / 2.0f, getVirtualHeight());
        mTable.setSize(getVirtualWidth(), getVirtualHeight());
        // Every resize replays the drop-in. For an 480x800 world, the table moves from (-240, 800)
        // to (-240, -400) over one second, overshooting slightly with SwingOut.
        mTable.addAction(moveTo(-getVirtualWidth() / 2.0f, -getVirtualHeight() / 2.0f, 1, new Interpolation.SwingOut(1)));

        // The dialogs are invalidated so they lay out again for the new size.
        mLevelComplete.invalidate();
        mSettingWidget.invalidate();

        mTable.invalidate();

        // Keep the grid square
        if (abs(mGrid.getHeight() - mGrid.getWidth()) < 0.01f) {
            // The cell's preferred size is set from the screen width in pixels, not the virtual
            // width.
            mTable.getCell(mGrid).prefSize(width);
        }

        // Otherwise the longer side of the laid out grid is cut to the shorter one.
        mTable.validate();
        // Validating first makes the grid's size reflect the current layout. For example, a 480 by
        // 600 grid gets a cell height of 480, applied at the next layout.
        if (mGrid.getHeight() > mGrid.getWidth()) {
            mTable.invalidate();
            mTable.getCell(mGrid).height(mGrid.getWidth());
        } else if (mGrid.getHeight() < mGrid.getWidth()) {
            mTable.invalidate();
            mTable.getCell(mGrid).width(mGrid.getHeight());
        }

    }

    @Override
    public void show() {
        super.show();

        Gdx.app.log("show", "called");


        // The check runs before any actor is created, so a failed show() leaves the stage
        // unchanged.
        if (mLevel == null) {
            throw new IllegalStateException("Level hasn't been set.");
        }

        Skin skin = AssetLoader.getSkin();
        mTable = new Table().bottom();

        getStage().addActor(mTable);

        final LevelProperties p = mLevel.getLevelProperties();

        mPointBar = new PointBar(p.bronzeTarget, p.silverTarget, p.goldTarget);

        // colspan(2) is needed because the last row has two cells, the settings image and the
        // moves panel.
        mTable.add(mPointBar).height(mPointBar.getPrefHeight()).colspan(2).fill().expand();
        Gdx.app.log("height", "" + mPointBar.getPrefHeight());
        mTable.row();

        mCurrentWord = new TextLabel(" ", skin);
        mCurrentWord.setFontScale(skin.get("currentWordScale", Float.class));

        mTable.add(mCurrentWord).center().colspan(2);
        mTable.row();

        mGrid = new GridLevelView(mLevel);
        mTable.add(mGrid).expand().fill().colspan(2);
        mTable.row();

        final Image settingImg = new Image(skin.getRegion("settings"));
        // With the origin at the centre, the press animation scales the image around its middle.
        settingImg.setOrigin(settingImg.getWidth() / 2, settingImg.getHeight() / 2);
        mTable.add(settingImg).left().bottom();

        settingImg.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {

                mSettingWidget.show(true);
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                settingImg.addAction(scaleTo(1, 1, 0.1f, Interpolation.pow2Out));
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Pressing shrinks the image to 90%. Lifting the finger, over the image or not,
                // scales it back to 100%.
                settingImg.addAction(scaleTo(0.9f, 0.9f, 0.1f, Interpolation.pow2Out));

                // Returning the ClickListener's result keeps its press tracking, which touchUp and
                // clicked depend on.
                return super.touchDown(event, x, y, pointer, button);
            }

        });


        // The moves panel uses the level's own constrains.
        mConstrains = new Constrains(skin.getRegion("constrains"), mLevel.getConstrains());

        mTable.add(mConstrains).right().bottom();

        mLevelCompletedWidgetManager = new LevelCompletedWidgetManager(this, getStage());
        mLevelComplete = mLevelCompletedWidgetManager.build();

        SettingsWidgetManager settingsWidgetManager = new SettingsWidgetManager(this, getStage());
        mSettingWidget = settingsWidgetManager.build();


        mGrid.getGridLevel().setOnScoreChangedListener(new OnScoreChangedListener() {
            @Override
            public void onScoreChanged(int newScore) {
                        mPointBar.setPoints(newScore);
            }
        });

        mGrid.getGridLevel().setOnMovesChangedListener(new OnMovesChangedListener() {
            @Override
            public void onMovesChanged(int newMoves) {
                // The label shows "Moves", then the new count on a second line.
                mConstrains.getLabel().setText("Moves\n" + String.valueOf(newMoves));
            }
        });

        mGrid.getGridLevel().setOnTextChangedListener(new OnTextChangedListener() {
            @Override
            public void OnTextChanged(final String text, boolean valid) {


                // Pending actions are cleared so an unfinished fade's last step, which blanks the
                // text, cannot wipe a newly shown word.
                mCurrentWord.clearActions();

                        // The colour is reset from the skin, including alpha, which undoes a fade
                        // cut short by the clear above.
                        mCurrentWord.setColor(skin.getColor("currentWordColor"));

                        // A null text means the word has ended. A valid word fades over 1 s with
                        // zero shake arguments; an invalid one fades over 0.4 s while shaking with
                        // arguments 20 and 15.
                        if (text == null) {

                            float fadeTime;

                            if (valid) {
                                fadeTime = 1f;
                            } else {
                                fadeTime = 0.4f;
                            }

                            mCurrentWord.clearActions();
                            mCurrentWord.addAction(sequence(parallel(ShakeAction.shakeAction(valid ? 0 : 20, fadeTime, valid ? 0 : 15, valid, Interpolation.linear), fadeOut(fadeTime)), new Action() {
                                @Override
                                public boolean act(float delta) {
                                    // After the fade, the text is blanked and only alpha is put
                                    // back to 1, so the next word appears opaque in the same
                                    // colour; returning true ends the action after one run.
                                    mCurrentWord.setText(" ");
                                    Color c = mCurrentWord.getColor();
                                    mCurrentWord.setColor(c.r, c.g, c.b, 1);
                                    return true;
                                }
                            }));

                        } else {
                            mCurrentWord.setText(text);
                        }



                // The scale goes back to the skin default only when the word is cleared, so
                // shrinking adds up while a word grows.
                if (text == null || text.equals(" ") || text.equals("")) {
                    mCurrentWord.setFontScale(skin.get("currentWordScale", Float.class));
                }
                // The width is read before the label is laid out again, so the check below
                // compares against the table as it stood.
                float oldTableWidth = mTable.getWidth();
                mCurrentWord.layout();

                // Shrink the word if it no longer fits the table
                if (mTable.getCell(mCurrentWord).getPrefWidth() > oldTableWidth){

                    // Each change shrinks by 20% at most once; for example, 1.0 becomes 0.8, and a
                    // longer word that still overflows then becomes 0.64.
                    mCurrentWord.setFontScale(mCurrentWord.getFontScaleX() * 0.8f);
                }

            }

        });

        mGrid.getGridLevel().setOnLevelCompletedListener(new OnLevelCompleteListener() {
            @Override
            public void onLevelComplete(int level, int score, String bestWord, int stars) {
                // The level number is passed to the dialog manager as a string.
                mLevelCompletedWidgetManager.set("" + level, score, bestWord, stars);
                mLevelComplete.show(true);
                // A zero-star result is shown but not saved.
                if (stars > 0) {
                    LevelManager.saveHighscore(level, score, bestWord);
                }
            }


        });

    }

    public void back() {
        // Back never leaves the level directly; it opens the settings dialog.
        mSettingWidget.show(true);
    }

    @Override
    public void hideActors(float duration) {
        // The table moves to y = height/2, just above the visible area, which reverses the resize
        // drop-in with SwingIn.
        mTable.addAction(moveTo(-getVirtualWidth() / 2.0f, getVirtualHeight() / 2.0f, duration, new Interpolation.SwingIn(1)));
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        super.dispose();
    }


    @Override
    public void hide() {

    }

    public WordGridLevel getLevel() {
        return mLevel;
    }

    /**
     * This must be called before show(); the level is read only there.
     */
    public void setLevel(WordGridLevel level) {
        mLevel = level;
    }

}
