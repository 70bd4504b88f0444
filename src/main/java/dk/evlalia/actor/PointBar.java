/*
 * Table showing the current score over a progress bar that runs from zero to the gold score, with
 * bronze, silver and gold markers above it. setPoints starts a one-second animation: act counts
 * the timer down, eases the shown number toward the target with pow2, and recolours the bar as its
 * animated value crosses each threshold. The markers are extra actors outside the cells, so they
 * are placed from the bar's bounds whenever the size changes and once on the first draw.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import dk.evlalia.util.AssetLoader;

public class PointBar extends Table
{
    private static final Interpolation
            ANIMATE_INTERPOLATION = Interpolation.pow2;

    private static final float
            SCORE_ANIMATE_DURATION = 1.0f;
    private static final int
            PADDING_TOP = 20,
            PADDING_SIDE = 20,
            BAR_HEIGHT = 25;
    /**
     * mOldScoreVisual is the number shown when setPoints was last called; act only switches style
     * for thresholds above it.
     */
    private int mCurrentScoreValue, mCurrentScoreValueTarget, mOldScoreVisual;
    private float mScoreAnimateTime;
    private TextLabel mCurrentScore, mTargetScore;
    private ProgressBar mProgress;
    private int mGoldScore, mSilverScore, mBronzeScore;
    private Image mBronzeMarker, mSilverMarker, mGoldMarker;
    /**
     * Set after the first draw, which forces one more layout so the markers use the bar's laid-out
     * size.
     */
    boolean hasComputedLayout = false;

    public PointBar(int bronze, int silver, int gold)
    {
        Skin skin = AssetLoader.getSkin();
        mBronzeScore = bronze;
        mSilverScore = silver;
        mGoldScore = gold;
        padTop(PADDING_TOP);

        mCurrentScore = new TextLabel("0", skin, "point");
        mCurrentScore.setFontScale(skin.get("scoreScale", Float.class));
        add(mCurrentScore).left().top();

        mTargetScore = new TextLabel("0", skin, "point");
        mTargetScore.setFontScale(skin.get("scoreScale", Float.class));
        add(mTargetScore).right().top();

        mBronzeMarker = new Image(skin, "markerWhite");
        mBronzeMarker.setColor(skin.getColor("bronze"));
        mSilverMarker = new Image(skin, "markerWhite");
        mSilverMarker.setColor(skin.getColor("silver"));
        mGoldMarker = new Image(skin, "markerWhite");
        mGoldMarker.setColor(skin.getColor("gold"));

        row();
        Gdx.app.log("h", "" + mBronzeMarker.getPrefHeight());
        mProgress = new ProgressBar(0, 100, 1, false, skin, "plain");
        add(mProgress).bottom().fill().expand().colspan(2).height(BAR_HEIGHT);
        mProgress.setValue(0);
        mProgress.getStyle().background.setBottomHeight(23);
        mProgress.getStyle().background.setLeftWidth(0);
        mProgress.getStyle().background.setRightWidth(0);


        padLeft(PADDING_SIDE).padRight(PADDING_SIDE);

        mProgress.setAnimateDuration(SCORE_ANIMATE_DURATION);
        mProgress.setAnimateInterpolation(ANIMATE_INTERPOLATION);
        // The range ends at the gold score, so a full bar means gold is reached; this replaces the
        // 0 to 100 range set above.
        mProgress.setRange(0, mGoldScore);
        switchStyle("green");
        setTargetPoints(mGoldScore);

        addActor(mBronzeMarker);
        addActor(mSilverMarker);
        addActor(mGoldMarker);
        updateMarkers();
    }

    @Override
    protected void sizeChanged()
    {
        super.sizeChanged();
        updateMarkers();
    }

    public void updateMarkers()
    {
        // Each marker is centred at its score's fraction of the bar width: bronze 50, gold 200 and
        // a 400-wide bar put the bronze marker's centre 100 from the bar's left edge.
        mBronzeMarker.setPosition(mProgress.getX() + (float)mBronzeScore/mGoldScore*mProgress.getWidth() - mBronzeMarker.getWidth() / 2, mProgress.getY() + mProgress.getHeight());
        mSilverMarker.setPosition(mProgress.getX() + (float)mSilverScore/mGoldScore*mProgress.getWidth() - mSilverMarker.getWidth() / 2, mProgress.getY() + mProgress.getHeight());
        mGoldMarker.setPosition(mProgress.getX() + mProgress.getWidth() - mGoldMarker.getWidth() / 2 - 5, mProgress.getY() + mProgress.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);
        batch.setColor(Color.WHITE);
        if(!hasComputedLayout)
        {
            invalidate();
            updateMarkers();
            hasComputedLayout = true;
        }
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);
        mScoreAnimateTime -= delta;
        if (mScoreAnimateTime > 0)
        {
            mCurrentScoreValue = getInterpolatedNumber();
            mCurrentScore.setText(String.valueOf(mCurrentScoreValue));
        }
        else
        {
            // When the timer runs out, the shown number snaps to the target, so rounding in the
            // easing cannot leave it short.
            if(mCurrentScoreValue != mCurrentScoreValueTarget)
            {
                mCurrentScoreValue = mCurrentScoreValueTarget;
                mCurrentScore.setText(String.valueOf(mCurrentScoreValue));
            }
        }
        // The colour follows the bar's animated value. A style switches only when a threshold is
        // crossed relative to the score shown before the last setPoints. Bronze is skipped if the
        // value already reaches silver, and silver if it already reaches gold.
        int points = (int)mProgress.getVisualValue();
        // With bronze 50, silver 100, gold 200 and 30 shown before setPoints(120), the bar turns
        // bronze while its value is 50 to 99 and silver from 100 on.
        if(mOldScoreVisual < mBronzeScore && points >= mBronzeScore && points < mSilverScore)
        {
            switchStyle("bronze");
        }
        else if(mOldScoreVisual < mSilverScore && points >= mSilverScore && points < mGoldScore)
        {
            switchStyle("silver");
        }
        else if(mOldScoreVisual < mGoldScore && points >= mGoldScore)
        {
            switchStyle("gold");
        }
    }

    public int getInterpolatedNumber()
    {
        // The start point is the number shown on the previous frame, not the one at setPoints, so
        // each frame eases from the latest shown value: from 0 toward 100 with 0.9 s left, alpha
        // is 0.1 and pow2 gives 2.
        return mScoreAnimateTime > 0 ? Math.round(ANIMATE_INTERPOLATION.apply(mCurrentScoreValue, mCurrentScoreValueTarget, 1 - mScoreAnimateTime / SCORE_ANIMATE_DURATION)) : mCurrentScoreValue;
    }

    public void setPoints(int points)
    {
        // Restarting the timer means a call in the middle of an animation eases on from whatever
        // number is shown.
        mScoreAnimateTime = SCORE_ANIMATE_DURATION;
        mProgress.setValue(points);
        mOldScoreVisual = mCurrentScoreValue;
        mCurrentScoreValueTarget = points;
    }

    private void setTargetPoints(int max)
    {
        mTargetScore.setText(max + "");
    }

    public void switchStyle(String name)
    {
        mProgress.setColor(AssetLoader.getSkin().getColor(name));
    }

    @Override
    public float getPrefHeight()
    {
        return mTargetScore.getPrefHeight() + 50;
    }

    @Override
    public float getHeight()
    {
        return super.getHeight();
    }

    @Override
    public void validate()
    {
        super.validate();
        // After layout, each score label's cell is fixed to its text's measured size; these sizes
        // take effect on the next layout pass.
        getCell(mTargetScore).height(mTargetScore.getGlyphLayout().height);
        getCell(mTargetScore).width(mTargetScore.getGlyphLayout().width);
        getCell(mCurrentScore).height(mCurrentScore.getGlyphLayout().height);
        getCell(mCurrentScore).width(mCurrentScore.getGlyphLayout().width);
    }
}
