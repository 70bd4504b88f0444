package dk.evlalia.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import dk.evlalia.wordcrush.WordCrush;

/**
 * Screen that moves horizontally to reveal content.
 */
public abstract class SelectionScreen extends BaseScreen {

  private static final float MAX_ANIMATION_TIME = 1.3f;

  private static final float MIN_ANIMATION_TIME = 0.5f;

  private static final float ANIMATION_TIME_MULT = 0.0002f;

  private static final int DEFAULT_ANIMATION_TIME = 1;

  /**
   * How to animate.
   */
  private Interpolation mAnimateInterpolation = Interpolation.sineOut;

  /**
   * Our content.
   */
  private Actor mContent;

  /**
   * Background.
   */
  private Actor mBg;

  /**
   * Detector of gestures.
   */
  private GestureDetector mGestureDetector = new GestureDetector(new SelectionListener());

  /**
   * The padding from the side (on the left, flipped for the right).
   */
  private float mSidePadding;

  /**
   * How much extra to scroll.
   */
  private float mExtraPadding;

  /**
   * Current position of the content.
   */
  private float mPosition;

  /**
   * Time to animate.
   */
  private float mAnimateTime;

  /**
   * The total length of animation.
   */
  private float mAnimateDuration = DEFAULT_ANIMATION_TIME;

  /**
   * The speed when we were released (if we fling). Otherwise, it's 0.
   */
  private float mAnimateFromSpeed;

  /**
   * What speed are we targeting?
   */
  private float mTargetSpeed;

  /**
   * The maximum position, i.e. how far to scroll the background.
   */
  private float mMax;

  /**
   * The width of the content.
   */
  private float contentWidth;

  /**
   * Pan in progress - disable automatic scroll.
   */
  private boolean mPanning;

  /**
   * Listener for panning and swiping.
   */
  private class SelectionListener extends InputListener implements GestureDetector.GestureListener {

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
      // Zeroing the remaining time stops any fling still gliding when a new touch starts.
      mAnimateTime = 0.0f;
      panStarted();

      // Returning false lets the touch go on to the other input processors.
      return false;
    }

    @Override
    public boolean tap(float x, float y, int count, int button) {
      return false;
    }

    @Override
    public boolean longPress(float x, float y) {
      return false;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
      mPanning = false;
      // Pixels per second become pixels per frame, because render adds the speed once a frame:
      // 1200 px/s at 60 fps gives 20 per frame. The max(1, ...) avoids dividing by a frame rate of
      // 0.
      mAnimateFromSpeed = velocityX / Math.max(1, Gdx.graphics.getFramesPerSecond());
      mTargetSpeed = 0;
      // The glide lasts 0.5 s plus 0.0002 s per px/s: 2000 px/s gives 0.9 s, and 4000 px/s or more
      // hits the 1.3 s cap.
      mAnimateTime = Math.min(MAX_ANIMATION_TIME, MIN_ANIMATION_TIME + ANIMATION_TIME_MULT * Math.abs(velocityX));
      // The easing runs over the whole glide, from the release speed down to the target.
      mAnimateDuration = mAnimateTime;

      return true;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
      // While panning, render re-clamps the position every frame without adding any glide speed.
      mPanning = true;
      mAnimateTime = 0.0f;
      mPosition += deltaX;

      return true;
    }

    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
      return false;
    }

    @Override
    public boolean zoom(float initialDistance, float distance) {
      return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
      return false;
    }
  }

  /**
   * Constructor.
   *
   * @param game The current game.
   */
  public SelectionScreen(WordCrush game) {
    super(game);
  }

  /**
   * The Actor for the main content.
   *
   * @param content The actor.
   */
  public void setContent(Actor content) {
    // setContent and setBackground must both be called before resize or render, which use mContent
    // and mBg without checks.
    mContent = content;
    getStage().addActor(mContent);
  }

  /**
   * The Actor for the background content.
   *
   * @param background The actor.
   */
  public void setBackground(Actor background, boolean persistant) {
    mBg = background;

    if (persistant) {
      getBackgroundStage().addActor(mBg);
    } else {
      getStage().addActor(mBg);
    }
  }

  /**
   * A background image. Attention: It should be ONE big image.
   *
   * @param image The image.
   */
  public void setBackground(Image image) {
    mBg = image;
    getBackgroundStage().addActor(image);
  }

  public void setExtraPadding(float extraPadding) {
    mExtraPadding = extraPadding;
    mSidePadding = getVirtualWidth() / 2 + mExtraPadding;
  }

  @Override
  public void show() {
    super.show();
    getInputMultiplexer().addProcessor(mGestureDetector);
  }

  @Override
  public void render(float delta) {
    super.render(delta);

    // The time can go below zero; only its sign matters in render.
    mAnimateTime -= delta;

    if (mAnimateTime > 0.0f || mPanning) {
      mPosition = mPanning ? mPosition : mPosition + getInterpolatedSpeed();
      updatePositions();
    }
  }

  public float getInterpolatedSpeed() {
    // The speed eases from the release speed toward mTargetSpeed as the fraction grows; once the
    // time runs out it is mTargetSpeed, 0 after a fling.
    return mAnimateTime > 0.0f ? mAnimateInterpolation.apply(mAnimateFromSpeed, mTargetSpeed,
        1 - mAnimateTime / mAnimateDuration) : mTargetSpeed;
  }

  /**
   * Position all the stacks and stuff.
   */
  public void updatePositions() {
    contentWidth = mContent.getWidth();

    // The content's scroll range (content width + 2 * padding - view width) is mapped onto the
    // background's overflow mMax, so both ends line up. The background is never moved backwards.
    float backgroundScale = Math.max(mMax / (contentWidth + mSidePadding * 2 - getVirtualWidth()), 0);

    float leftOffset = -getVirtualWidth() / 2 + mSidePadding;

    // The order matters: min first, then max. If the content is narrower than the range allows,
    // the lower bound wins.
    mPosition = Math.min(leftOffset, mPosition);
    mPosition = Math.max(getVirtualWidth() / 2 - contentWidth - mSidePadding, mPosition);

    mContent.setX(mPosition);

    // At the left limit the background's left edge meets the view's left. With mMax 400 and a
    // scroll range of 1000 the scale is 0.4, so 500 of content motion moves the background 200.
    float backgroundX = ((mPosition - leftOffset) * backgroundScale) - getVirtualWidth() / 2;
    mBg.setX(backgroundX);
  }

  @Override
  public void resize(int width, int height) {
    super.resize(width, height);

    // Force field size.
    mBg.setY(-getVirtualHeight() / 2);
    mContent.setHeight(getVirtualHeight());
    mContent.setPosition(-getVirtualWidth() / 2, -getVirtualHeight() / 2);

    mSidePadding = getVirtualWidth() / 2 + mExtraPadding;

    // layout() must run before mMax is worked out, so that getImageWidth reflects the stretched
    // size.
    if (mBg instanceof Image) {
      mBg.setSize(getVirtualWidth(), getVirtualHeight());
      ((Image) mBg).layout();
    }

    // mMax is how far the scaled background reaches past the view width.
    mMax = (mBg instanceof Image
        ? ((Image) mBg).getImageWidth()
        : mBg.getWidth()) * mBg.getScaleX() - getVirtualWidth();

    updatePositions();
  }

  public float getContentWidth() {
    return contentWidth;
  }

  public void panStarted() {
  }
}
