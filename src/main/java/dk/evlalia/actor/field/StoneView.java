/*
 * Draws a stone tile as one rock image and removes it with a drop-and-fade instead of the base
 * fade-out.
 */
package dk.evlalia.actor.field;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import dk.evlalia.level.field.StoneField;
import dk.evlalia.util.AssetLoader;

public class StoneView extends GridView {

    private Drawable mStone;

    public StoneView(StoneField model) {
        super(model);
        mStone = AssetLoader.getSkin().getDrawable("rock");
    }

    @Override
    public void draw(Batch batch, float alpha) {
        Color batchColor = batch.getColor();
        batchColor.a = getColor().a * alpha;
        batch.setColor(batchColor);
        mStone.draw(batch, getX(), getY(), getWidth(), getHeight());
    }

    @Override
    public Action getRemoveAction() {
        // Clears pending actions such as a fall; GridLevelView calls this before adding the
        // returned sequence, so the sequence itself stays.
        clearActions();
        // Drops 500 units in 1.5 s, speeding up, while the fade slows toward its end.
        return Actions.parallel(Actions.moveBy(0, -500, 1.5f, Interpolation.pow2In)
                ,Actions.fadeOut(1.5f, Interpolation.pow2Out));
    }
}
