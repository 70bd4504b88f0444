/*
 * Builds the level-selection row for one theme. initialize() loads the theme, lays out numbered
 * level buttons side by side with a locked and an unlocked progress line behind them, and puts one
 * profile container per button on the stage. show() reads saved progress to enable buttons and set
 * the length of the unlocked line, then fades the row in. When the player is logged in to
 * Facebook, show() also fetches online scores and loads each friend's picture into the container
 * of the level that friend reached. Clicking an enabled button opens the start-level dialog; back
 * closes that dialog or pops this screen.
 */
package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;

import dk.evlalia.actor.DistanceFieldButton;
import dk.evlalia.actor.ProfileContainer;
import dk.evlalia.actor.StartLevelWidgetManager;
import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.LevelManager;
import dk.evlalia.util.NetRequest;
import dk.evlalia.wordcrush.WordCrush;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeIn;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.fadeOut;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

public class LevelSelectionScreen extends SelectionScreen {
    /**
     * Horizontal gap, in world units, between neighbouring buttons.
     */
    private int mLevelSelectorOffset = 100;
    private Image mBg;
    private DistanceFieldButton[] mLevelButtons;
    private WidgetGroup mLevelSelectors;
    /**
     * Replaced in initialize() by the level count of the current world.
     */
    private int mNumberOfLevels = 20;
    private Table mTable;
    private int mLevelsCompleted = 0;
    private Image[] mImageLines;
    private Pixmap[] mLines;
    private TextureRegion[] mImageRegions;
    private Dialog mStartLevelWidget;
    private StartLevelWidgetManager mStartLevelWidgetManager;
    /**
     * Holds one container per level button, at the same index.
     */
    private Array<ProfileContainer> mProfileContainers = new Array<ProfileContainer>();

    public LevelSelectionScreen(WordCrush game, String theme) {
        super(game);
        initialize(theme);
    }

    public void initialize(String theme) {

            // The theme is loaded before the skin and the level count are read.
            AssetLoader.loadTheme(theme);
            final Skin skin = AssetLoader.getSkin();

            mNumberOfLevels = LevelManager.getNumberOfLevelsInCurWorld();

            mStartLevelWidgetManager = new StartLevelWidgetManager(this, getStage());
            mStartLevelWidget = mStartLevelWidgetManager.build();

            mBg = new Image(skin.getRegion("bg"));
            mBg.setScaling(Scaling.fill);
            mBg.setAlign(Align.left);

            setBackground(mBg);


            mTable = new Table().pad(0).center();
            mLevelSelectors = new WidgetGroup();


            mTable.add(mLevelSelectors).expandX().left();

            mLevelButtons = new DistanceFieldButton[mNumberOfLevels];

            // One listener serves every button; it reads the level from the button's name.
            ClickListener clickListener = new ClickListener() {

                @Override
                public void clicked(InputEvent event, float x, float y) {
                    Button b = (Button) event.getTarget();
                    if (!b.isDisabled()) {
                        // The button is unchecked so it does not stay toggled after the click.
                        b.setChecked(false);
                        showStartLevelWidget(Integer.parseInt(b.getName()));

                    }

                }
            };

            for (int i = 0; i < mLevelButtons.length; i++) {

                // Labels show global level numbers; for example, with offset 20, button 0 reads
                // "21".
                DistanceFieldButton b = new DistanceFieldButton(String.valueOf(AssetLoader.getLevelOffset() + i + 1), skin);
                b.addListener(clickListener);

                b.getLabel().setFontScale(0.5f);

                // An untouchable label makes the event target the button itself, which the
                // listener's cast needs.
                b.getLabel().setTouchable(Touchable.disabled);

                mLevelSelectors.addActor(b);

                // x = i * (prefWidth + gap); with an 80-wide button and a gap of 100, button 3
                // sits at 540.
                b.setX(i * b.getPrefWidth() + mLevelSelectorOffset * i);
                b.setSize(b.getPrefWidth(), b.getPrefHeight());

                b.setName("" + (AssetLoader.getLevelOffset() + i + 1));

                mLevelButtons[i] = b;

                // The flag alternates between buttons and is true for even indices.
                mProfileContainers.add(new ProfileContainer(mLevelButtons[i], i % 2 == 0));
                // The containers go on the stage, not in the table, so updatePositions must place
                // them by hand.
                getStage().addActor(mProfileContainers.get(mProfileContainers.size - 1));
            }

            mLines = new Pixmap[2];
            mImageRegions = new TextureRegion[2];
            mImageLines = new Image[2];

            // Two progress lines: index 0 for locked, index 1 for unlocked levels
            for (int i = 0; i < mLines.length; i++) {

                // A one-pixel texture in the line colour is stretched by the Image into a bar 10
                // units high.
                mLines[i] = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
                if (i == 0) {
                    mLines[i].setColor(skin.getColor("levelSelectionLocked"));
                } else {
                    mLines[i].setColor(skin.getColor("levelSelectionUnlocked"));
                }
                mLines[i].fillRectangle(0, 0, 1, 10);

                mImageRegions[i] = new TextureRegion(new Texture(mLines[i]), 1, 10);
                // Only the texture is kept; it is disposed in dispose().
                mLines[i].dispose();

                mImageLines[i] = new Image(mImageRegions[i]);

                // Inserting at index 0 and 1 puts the lines below the buttons, and the unlocked
                // line draws over the locked one.
                mLevelSelectors.addActorAt(i, mImageLines[i]);
            }

            setContent(mTable);
    }

    public void loadProfilePicture(String id, final int level){

        AssetLoader.requestFacebookPicture(id, 80, new NetRequest.FetchFacebookPictureCompleteListener() {
            @Override
            public void onFacebookPictureCompleteListener(Texture profileTexture) {
                Image fbImage = new Image(profileTexture);
                // Levels beyond the last button fall into the last container.
                mProfileContainers.get(level < mProfileContainers.size ? level : mProfileContainers.size - 1).addProfilePicture(fbImage);
            }
        });
    }

    @Override
    public void show() {

        super.show();

        setExtraPadding(-getVirtualWidth() / 4);

        updateProgress();


        mLevelSelectors.clearActions();
        // Alpha drops to zero at once and then rises over 0.3 s, so each show fades the row in
        // from nothing.
        mLevelSelectors.addAction(sequence(fadeOut(0), fadeIn(0.3f)));

        if(AssetLoader.getFacebookIntegration().isLoggedIn()){
        AssetLoader.requestOnlineData(new AssetLoader.OnlineDataReadyListener() {
            @Override
            public void onOnlineDataReady(JsonValue values) {
                // Highest level reached per user id
                ObjectMap<String, String> levelMap = new ObjectMap<String, String>();
                Gdx.app.log("scores" , values.toString() );
                // The results are read as the elements of the first entry of the response.
                for(JsonValue result : values.get(0)){
                    try{
                        String fbId = result.get("userID").getString("fbId");
                        String level = result.getString("level");
                        // The default "0" makes the first score seen for an id always win the
                        // comparison.
                        String savedLevel = levelMap.get(fbId, "0");

                        Gdx.app.log("test", level + ", " + fbId);

                        // For the same id with levels 5, 12 and 7, the map keeps 12.
                        if(Integer.parseInt(level) > Integer.parseInt(savedLevel)){
                            levelMap.put(fbId, level);
                        }

                    }catch(IllegalArgumentException | NullPointerException e){
                        Gdx.app.log("JSON", "not found in JSON: " + e.getMessage());
                    }
                }


                // The containers are emptied first so repeated shows do not pile up pictures.
                for(ProfileContainer pf : mProfileContainers){
                    pf.reset();
                }
                for(ObjectMap.Entry<String, String> entry : levelMap){
                    // Container i belongs to the button of level offset + i + 1, the level after
                    // the player's last; a player still before this world gets no picture in it.
                    int level = Integer.parseInt(entry.value) - AssetLoader.getLevelOffset();
                    if (level < 0) continue;

                    // Capacity is raised now; the picture itself arrives later through
                    // loadProfilePicture's callback.
                    mProfileContainers.get(level < mProfileContainers.size ? level : mProfileContainers.size - 1).increaseCapacity();

                    loadProfilePicture(entry.key, level);
                }

            }
        }, true);
        }




    }

    private void updateProgress() {
        // The count covers completed levels across all worlds, which is why the level offset is
        // subtracted below.
        mLevelsCompleted = LevelManager.getNumberOfCompleteLevels();
        updatePositions();

        for (int i = 0; i < mLevelButtons.length; i++) {
            // With offset 20 and 22 completed levels, buttons 0 to 2 (levels 21 to 23) are enabled
            // and button 3 is disabled, so the level after the last completed one is open.
            mLevelButtons[i].setDisabled(AssetLoader.getLevelOffset() + i > mLevelsCompleted);
        }
    }


    public void updatePositions() {
        // Progress earlier than this world is floored at zero.
        int levelsCompletedInWorld = Math.max(mLevelsCompleted - AssetLoader.getLevelOffset(), 0);

        // Width = n*w + (n-1)*gap; for example, 20 buttons of 80 with a gap of 100 give 1600 +
        // 1900 = 3500.
        mTable.setWidth(mNumberOfLevels * mLevelButtons[0].getWidth() + (mNumberOfLevels - 1) * mLevelSelectorOffset);

        super.updatePositions();

        for (Image img : mImageLines) {
            // Both lines start at the centre of the first button and are centred on the buttons
            // vertically.
            img.setPosition(mLevelButtons[0].getWidth() / 2f, mLevelButtons[0].getHeight() / 2f - img.getHeight() / 2f);
        }


        // Each level not yet reached removes one step (gap + width). With content width 3500, w
        // 80, gap 100, 20 levels and 3 completed, the result is 3420 - 180*16 = 540, which ends at
        // the centre of button 3. The count of reached levels is capped at n-1, so a finished
        // world gets the full line.
        mImageLines[1].setSize((getContentWidth() - mLevelButtons[0].getWidth()) - ((mLevelSelectorOffset + mLevelButtons[0].getWidth()) * (mNumberOfLevels - (levelsCompletedInWorld >= mNumberOfLevels ? mNumberOfLevels - 1 : levelsCompletedInWorld) - 1)), 10);
        // The locked line runs from the centre of the first button to the centre of the last.
        mImageLines[0].setSize(getContentWidth() - mLevelButtons[0].getWidth(), 10);

        // The containers sit on the stage, so the offsets include the scrolled table's position,
        // with the level buttons laid out.
        mTable.validate();
        for(ProfileContainer profileContainer : mProfileContainers){
            // The x offset adds the table and group positions to half a button width, which lands
            // on the first button's centre.
            profileContainer.setOffsetX(mTable.getX() + mLevelSelectors.getX() +  mLevelButtons[0].getWidth() / 2);
            // Containers with isUp() sit at the buttons' top edge; the others sit at their bottom
            // edge.
            profileContainer.setOffsetY(mTable.getY() + (profileContainer.isUp() ? mLevelSelectors.getY() + mLevelButtons[0].getHeight() : mLevelSelectors.getY()));
        }
    }

    public void showStartLevelWidget(int level) {
        // The level is set before the dialog is shown, so the dialog opens with that level.
        mStartLevelWidgetManager.set(level);
        mStartLevelWidget.show(true);
    }

    @Override
    public void hideActors(float duration) {
        // Only the button row fades; the background and profile containers stay.
        mLevelSelectors.addAction(fadeOut(duration));
    }

    public void back() {

        // While the start-level dialog is open, back only closes it.
        if (mStartLevelWidget.isActive()) {
            mStartLevelWidget.dismiss(true);
        } else {

            getGame().popScreen(false);
        }

    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {
        super.dispose();
        // The background stage comes from the game, so clearing it removes the background image
        // this screen set on it.
        getBackgroundStage().clear();
        // Stage disposal does not free these two line textures, so they are released here.
        for (TextureRegion region : mImageRegions) region.getTexture().dispose();

    }

}
