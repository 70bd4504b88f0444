package dk.evlalia.util;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 * Offsets the actor from its starting position along one axis with a sine wave.
 */
public class ShakeAction extends TemporalAction {
    private float mShakesNumber, mWidth;
    private float mStartX, mStartY;
	private boolean mVertical;

    public static ShakeAction shakeAction(int width, float duration, float shakeNum, boolean vertical,Interpolation interpolation) {
            final ShakeAction action = Actions.action(ShakeAction.class);
            action.setDuration(duration);
            action.setWidth(width);
            action.setInterpolation(interpolation);
            action.setShakesNumber(shakeNum);
	        action.setVertical(vertical);
            return action;
    }

    @Override
    protected void begin() {
            // The start is captured when the action begins, so every frame offsets from the same
            // origin.
            mStartX = actor.getX();
			mStartY = actor.getY();
    }

    @Override
    protected void update(float percent) {
            // mShakesNumber is the sine angle in radians at the end, so 2π·n gives n cycles.
            // The amplitude fades along either axis: width 10 at percent 0.5 gives
            // 5·sin(mShakesNumber·0.5), and 0 at the end, so the actor settles at its start.
            actor.setPosition(mVertical ? mStartX : mStartX + mWidth * (1 - percent) * MathUtils.sin( mShakesNumber * percent),
			                  mVertical ? mStartY + mWidth * (1 - percent) * MathUtils.sin( mShakesNumber * percent) : mStartY);
    }

    public void setShakesNumber(float shakesNumber) {
            mShakesNumber = shakesNumber;
    }

    public void setWidth(int width) {
            mWidth = width;
    }
	
    public void setVertical(boolean vertical) {
            mVertical = vertical;
    }
}
