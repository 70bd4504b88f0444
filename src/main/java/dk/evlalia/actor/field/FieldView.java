/*
 * Base scene2d actor for one level field. It holds the field model and the pool it goes back to,
 * and gives the action played when it leaves the grid; subclasses override drawing, touch and
 * model binding.
 */
package dk.evlalia.actor.field;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Pool;

import dk.evlalia.level.field.LevelField;

public class FieldView extends Actor {

    /**
     * Package-private so the provider's pool can set it when it builds the view; release() needs
     * it set.
     */
    Pool<FieldView> mViewPool;
    private LevelField mField;


    public FieldView(LevelField field) {
        mField = field;
    }

    public LevelField getField() {
        return mField;
    }

    public void release() {
        mViewPool.free(this);
        mField.release();
        setModel(null);
    }

    public void touched() {

    }

    public void reset() {
        // A view that was faded out on removal is seen again when the pool hands it out.
        getColor().a = 1f;
    }

    public Action getRemoveAction() {
        return Actions.fadeOut(1f);
    }


    public void setModel(LevelField field) {
        mField = field;
    }

    public void onReset() {

    }
}
