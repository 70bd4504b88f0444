/*
 * Shows a full-width loading image with a progress bar under it while AssetLoader loads assets in
 * the background. show() builds the picture and the bar from new textures and then starts loading.
 * render() then polls the loader every frame. When loading ends, it finalises the assets, frees
 * those textures and hands over to the start screen.
 */
package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import dk.evlalia.util.AssetLoader;
import dk.evlalia.wordcrush.WordCrush;

/**
 * Screen shown while the assets are loading. Switches to the start screen when done.
 */
public class LoadingScreen extends BaseScreen {

  /**
   * The image we show during loading.
   */
  private Image mLoading;

  /**
   * The progress bar.
   */
  private ProgressBar mProgressBar;

  /**
   * Cycling counter from 0 to 100, advanced each frame while loading.
   */
  private float mFakeProgress = 0.0f;

  /**
   * Constructor.
   *
   * @param game The current game.
   */
  public LoadingScreen(WordCrush game) {
    super(game);
    setFpsWarning(false);
  }

  @Override
  public void render(float delta) {
    super.render(delta);

    // The manager's progress runs from 0 to 1 and the bar from 0 to 100.
    mProgressBar.setValue(AssetLoader.getManager().getProgress() * 100);

    // update() advances loading and returns true only once every queued asset has loaded.
    if (AssetLoader.getManager().update()) {
      mProgressBar.setValue(100);
      // finishUp runs only after the manager reports completion.
      AssetLoader.finishUp();
      Gdx.app.log("Loading", "Done");

      // Frees this screen's textures before the switch, since nothing else releases them.
      dispose();

      getGame().showStartScreen();

    } else {
      mFakeProgress += 3;
      // The counter steps 0, 3, …, 99, then 102, which resets it to 0.
      if (mFakeProgress >= 100.0f) {
        mFakeProgress = 0.0f;
      }
    }
  }

  @Override
  public void resize(int width, int height) {
    super.resize(width, height);
  }

  @Override
  public void show() {
    super.show();

    // Load the image we show while assets are loading.
    Texture loadingTexture = new Texture(Gdx.files.internal("loading/loading.png"));
    loadingTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
    mLoading = new Image(loadingTexture);

    // Configure the image.
    getStage().addActor(mLoading);
    // The image is as wide as the world and a quarter as tall, centred on the origin. With a world
    // width of 800 it is 800 by 200, placed at (-400, -100).
    mLoading.setSize(getStage().getViewport().getWorldWidth(), getStage().getViewport().getWorldWidth() / 4);
    mLoading.setPosition(-getStage().getViewport().getWorldWidth() / 2, -mLoading.getHeight() / 2);

    // Create the progress bar.
    Pixmap blackBar = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    blackBar.setColor(Color.BLACK);
    blackBar.fillRectangle(0, 0, 1, 1);
    // The region is 1 wide and 8 tall, and TextureRegionDrawable takes its minimum size from the
    // region, so the filled part of the bar gets a minimum height of 8.
    TextureRegionDrawable trdB = new TextureRegionDrawable(new TextureRegion(new Texture(blackBar), 1, 8));
    // Once the texture holds the pixels, the pixmap is no longer needed.
    blackBar.dispose();
    Pixmap whiteBg = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
    whiteBg.setColor(Color.WHITE);
    whiteBg.fillRectangle(0, 0, 1, 1);
    TextureRegionDrawable trdW = new TextureRegionDrawable(new TextureRegion(new Texture(whiteBg), 1, 1));
    whiteBg.dispose();
    ProgressBar.ProgressBarStyle style = new ProgressBar.ProgressBarStyle();
    style.background = trdW;
    style.knobBefore = trdB;
    mProgressBar = new ProgressBar(0, 100, 0.5f, false, style);
    getStage().addActor(mProgressBar);

    mProgressBar.setSize(getStage().getViewport().getWorldWidth() * 0.9f, 0);
    // The bar is 90% of the world width, centred, and sits a tenth of the image width below the
    // image. With a width of 800 it is 720 wide at x -360 and y -100 - 80 = -180.
    mProgressBar.setPosition(-getStage().getViewport().getWorldWidth() * 0.9f / 2, mLoading.getY() - mLoading.getWidth() / 10);
    mProgressBar.setValue(0);

    // Start loading.
    AssetLoader.create();
  }

  @Override
  public void hide() {
  }

  @Override
  public void pause() {
  }

  @Override
  public void resume() {
  }

  @Override
  public void dispose() {
    // Frees the three textures made in show(). show() must have run first, or mLoading and
    // mProgressBar are still null.
    super.dispose();
    ((TextureRegionDrawable) mLoading.getDrawable()).getRegion().getTexture().dispose();
    ((TextureRegionDrawable) mProgressBar.getStyle().background).getRegion().getTexture().dispose();
    ((TextureRegionDrawable) mProgressBar.getStyle().knobBefore).getRegion().getTexture().dispose();
  }
}
