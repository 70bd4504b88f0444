/*
 * Holds one actor of a dialog together with its reusable in and out TemporalActions. It records
 * their duration and interpolation at construction. Each getter can then make the action instant
 * (duration 0) or animated again without losing the configured values.
 */
package dk.evlalia.actor.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

/**
 *
 * Used to hold internal info of an individual view of a dialog.
 */
class DialogView {
    private Actor mDialogActor;
    private TemporalAction mInAction;
    private TemporalAction mOutAction;
    private Interpolation mInInterpolation;
    private Interpolation mOutInterpolation;
    private float mInDuration;
    private float mOutDuration;

    DialogView(Actor dialogActor, TemporalAction inAction, TemporalAction outAction) {
        mDialogActor = dialogActor;
        mInAction = inAction;
        mOutAction = outAction;
        mInInterpolation = inAction.getInterpolation();
        mOutInterpolation = outAction.getInterpolation();
        mInDuration = inAction.getDuration();
        mOutDuration = outAction.getDuration();

    }

    public TemporalAction getInAction(boolean animate) {
        // E.g. a 0.55-second action gets duration 0 with animate false, and 0.55 again on the next
        // animated call; its interpolation is restored as well.
        mInAction.setDuration(animate ? mInDuration : 0f);
        mInAction.setInterpolation(mInInterpolation);
        return mInAction;
    }

    public TemporalAction getOutAction(boolean animate) {
        mOutAction.setDuration(animate ? mOutDuration : 0f);
        mOutAction.setInterpolation(mOutInterpolation);
        return mOutAction;
    }

    public Actor getDialogActor() {
        return mDialogActor;
    }
}
