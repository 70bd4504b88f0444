/*
 * Builds the world-selection screen, which scrolls sideways over the desert and ice backgrounds
 * with a play button for each world. The two background regions from the skin are widened while
 * this screen is up. Their original widths are put back just before a play button opens that
 * world's level selection. show() widens them again on every return. If the platform supports
 * Facebook and the player is not logged in, a second row holds login buttons. A successful login
 * hides them and refreshes online data.
 */
package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.FacebookIntegration;
import dk.evlalia.util.LevelManager;
import dk.evlalia.util.NetRequest;
import dk.evlalia.wordcrush.WordCrush;

/**
 * The start screen, where the player picks a world to play.
 */
public class StartScreen extends SelectionScreen {

  /**
   * Indices into the per-world arrays. They also index mFbButton, which has one button per world.
   */
  private static final int DESERT = 0;
  private static final int ICE = 1;
  private static final int WORLDS_NUM = 2;
  private Image nextWorld;
  private ImageButton[] mFbButton;
  private ImageButton[] mPlayButtons;

  /**
   * The main content table, a replacing storage for play buttons.
   */
  private Table mContentTable;

  /**
   * Widened skin regions and their original widths, kept so the width can be restored.
   */
  private TextureRegion[] textureRegions = new TextureRegion[WORLDS_NUM];
  private int[] oldBgWidths = new int[WORLDS_NUM];

  /**
   * Constructor.
   *
   * @param game The current game.
   */
  public StartScreen(WordCrush game) {
    super(game);
    setFpsWarning(false);
    initialize();
  }


  /**
   * Initialize the data.
   */
  private void initialize() {
    Skin skin = AssetLoader.getSkin();

    textureRegions[DESERT] = skin.getRegion("desert/bg");
    oldBgWidths[DESERT] = textureRegions[DESERT].getRegionWidth();
    // The region is cut to 1.5 times the virtual width. With a virtual width of 800 it becomes
    // 1200 pixels wide.
    textureRegions[DESERT].setRegionWidth((int) (getVirtualWidth() * 1.5f));

    Image desertBg = new Image(textureRegions[DESERT]);

    textureRegions[ICE] = skin.getRegion("ice/bg");
    oldBgWidths[ICE] = textureRegions[ICE].getRegionWidth();
    textureRegions[ICE].setRegionWidth((int) (getVirtualWidth() * 1.5f));

    Image iceBg = new Image(textureRegions[ICE]);

    nextWorld = new Image(skin.getDrawable("main/nextWorld"));
    Table nextWorldTable = new Table().right();
    nextWorldTable.add(nextWorld).right().padRight(50);
    // Fades the arrow to 60% alpha over a second and back to full over a second, repeating
    // forever.
    nextWorld.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.6f, 1), Actions.alpha(1, 1))));

    Table bgTable = new Table();
    bgTable.setHeight(getVirtualHeight());

    // Example: a virtual height of 480 and a desert image 960 tall give a scale of 0.5. Two
    // 1200-wide backgrounds then give a table 1200 wide.
    float scale = getVirtualHeight() / desertBg.getHeight();

    bgTable.setWidth((desertBg.getWidth() + iceBg.getWidth()) * scale);

    Stack desertStack = new Stack(desertBg, nextWorldTable);

    bgTable.add(desertStack);
    bgTable.add(iceBg);

    // Passing false adds the table to the main stage, not to the persistent background stage.
    setBackground(bgTable, false);

    final FacebookIntegration fb = AssetLoader.getFacebookIntegration();

    mContentTable = new Table().bottom().pad(0);

    mPlayButtons = new ImageButton[WORLDS_NUM];

    final Drawable desertPlay = skin.getDrawable("main/desertPlay");
    final ImageButton desertPressed = new ImageButton(skin.getDrawable("main/desertPlayPressed"));
    final Drawable icePlay = skin.getDrawable("main/icePlay");
    final ImageButton icePlayPressed = new ImageButton(skin.getDrawable("main/icePlayPressed"));

    mPlayButtons[DESERT] = new ImageButton(desertPlay);
    mPlayButtons[DESERT].addListener(new InputListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        // Puts the pressed image into the button's cell. Returning true keeps this listener
        // receiving the matching touchUp.
        mContentTable.getCell(mPlayButtons[DESERT]).setActor(desertPressed);
        return true;
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        // Swaps the normal button back first, so a drag off the button still restores it.
        mContentTable.getCell(desertPressed).setActor(mPlayButtons[DESERT]);
        // The world opens only when the finger lifts over the button it went down on.
        Vector2 up = event.toCoordinates(mPlayButtons[DESERT], new Vector2());
        // Converts the release point into the button's own coordinates. A hit() that returns null
        // means the finger left the button, so nothing opens.
        if (mPlayButtons[DESERT].hit(up.x, up.y, true) == null) return;
        // Restores the skin region to its original width before leaving for the level selection.
        textureRegions[DESERT].setRegionWidth(oldBgWidths[DESERT]);
        getGame().showLevelSelectionScreen("desert");
      }
    });

    mPlayButtons[ICE] = new ImageButton(icePlay);
    mPlayButtons[ICE].addListener(new InputListener() {
      @Override
      public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
        mContentTable.getCell(mPlayButtons[ICE]).setActor(icePlayPressed);
        return true;
      }

      @Override
      public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
        super.touchUp(event, x, y, pointer, button);
        mContentTable.getCell(icePlayPressed).setActor(mPlayButtons[ICE]);
        Vector2 up = event.toCoordinates(mPlayButtons[ICE], new Vector2());
        if (mPlayButtons[ICE].hit(up.x, up.y, true) == null) return;
        // Restores the ice region to its original width before the ice level selection opens.
        textureRegions[ICE].setRegionWidth(oldBgWidths[ICE]);
        getGame().showLevelSelectionScreen("ice");
      }
    });

    if (fb.isFacebookSupported() && !fb.isLoggedIn()) {
      // Create the facebook login buttons.
      final Drawable fbDrawable = skin.getDrawable("main/fb");
      // Both buttons share one drawable and one listener.
      mFbButton = new ImageButton[2];
      mFbButton[0] = new ImageButton(fbDrawable);
      mFbButton[1] = new ImageButton(fbDrawable);

      InputListener inputListener = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
          return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
          fb.linkAndLogIn(new NetRequest.OnFacebookLoginCompleteListener() {
            @Override
            public void onFacebookLoginComplete() {
              // After login, both buttons are hidden. Then progress is synced, friends are fetched
              // and online data is requested.
              for (ImageButton i : mFbButton) {
                i.setVisible(false);
              }
              LevelManager.sync();
              AssetLoader.getFacebookFriends();
              AssetLoader.requestOnlineData(null, true);
            }
          });
        }
      };

      mFbButton[0].addListener(inputListener);
      mFbButton[1].addListener(inputListener);
    }

    mContentTable.center();
    // The content is as wide as the widened backgrounds, with each play button pushed to its own
    // edge.
    mContentTable.setWidth(getVirtualWidth() * 1.5f);
    mContentTable.add(mPlayButtons[DESERT]).expandX().left();
    mContentTable.add(mPlayButtons[ICE]).expandX().right();


    if (fb.isFacebookSupported() && !fb.isLoggedIn()) {
      mContentTable.row();
      // The padding centres each Facebook button under its play button. A 200-wide play button and
      // an 80-wide Facebook button give a pad of 60.
      mContentTable.add(mFbButton[DESERT]).padLeft(mPlayButtons[DESERT].getWidth() / 2 - mFbButton[DESERT].getWidth() / 2).left().bottom().padTop(30);
      mContentTable.add(mFbButton[ICE]).padRight(mPlayButtons[ICE].getWidth() / 2 - mFbButton[ICE].getWidth() / 2).right().bottom().padTop(30);
    }

    setContent(mContentTable);
    // A negative extra padding lets the scroll limits centre an edge button. With a virtual width
    // of 800 and a 200-wide button, the side padding is 300. The leftmost content x is then -100,
    // so the desert button spans -100 to 100 and its centre sits at 0.
    setExtraPadding(-mPlayButtons[DESERT].getWidth() / 2);
  }

  @Override
  public void show() {
    super.show();

    // Widens the regions again, since leaving through a play button restored their original
    // widths.
    textureRegions[DESERT].setRegionWidth((int) (getVirtualWidth() * 1.5f));
    textureRegions[ICE].setRegionWidth((int) (getVirtualWidth() * 1.5f));
    // The next-world arrow shows only once at least one world is complete.
    nextWorld.setVisible(LevelManager.getNumberOfCompleteWorlds() >= 1);
  }

  /**
   * Load a user profile picture.
   *
   * @param id The user ID.
   */
  public void loadProfilePicture(String id) {

    // Requests an 80-pixel picture. When it arrives, it is appended as a new cell in the content
    // table's current row.
    AssetLoader.getNetRequest().getProfilePicture(id, 80, new NetRequest.FetchFacebookPictureCompleteListener() {

      @Override
      public void onFacebookPictureCompleteListener(Texture profileTexture) {
        mContentTable.add(new Image(profileTexture)).pad(10).size(80);
      }
    });
  }

  @Override
  public void render(float delta) {
    super.render(delta);
  }

  @Override
  public void back() {
    // Back on this screen quits the application.
    Gdx.app.exit();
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
  }
}
