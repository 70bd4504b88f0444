/*
 * Draws a letter tile: a background that the LetterField's hit and validity callbacks switch, with
 * the letter centered over it. A touch calls the model's select, and hit accepts only a circle
 * inside the tile.
 */
package dk.evlalia.actor.field;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import dk.evlalia.actor.TextLabel;
import dk.evlalia.level.field.LetterField;
import dk.evlalia.level.field.LevelField;
import dk.evlalia.util.AssetLoader;

public class LetterView extends GridView implements LevelField.Callback, LetterField.OnLetterChangedListener {


    private static final float HITSCALE = .8f;
    private TextLabel mTextLabel;
    private Drawable mNormalBackground, mMarkedBackground, mLegitBackground, mBackground;
    /**
     * Shadows the base field as a LetterField; only setModel sets it.
     */
    private LetterField mField;

    public LetterView(LetterField model) {
        super(model);
        Skin skin = AssetLoader.getSkin();
        // mField is still null here because setModel runs last, so the label starts blank and
        // setModel fills in the letter.
        String letter = mField == null ? " " : mField.getLetter();
        mTextLabel = new TextLabel(letter, skin, "letter");
        mNormalBackground = skin.getDrawable("normal");
        mMarkedBackground = skin.getDrawable("marked");
        mLegitBackground = skin.getDrawable("legit");
        setModel(model);
    }

    @Override
    public void reset() {
        super.reset();
        // mBackground is first set here, so draw relies on the provider calling reset before the
        // view is used.
        mBackground = mNormalBackground;
        getColor().a = 1f;
        // GridLevelView disables touch on views it removes, and those views go back to the pool.
        setTouchable(Touchable.enabled);
    }

    @Override
    public void onPositionChanged() {
        super.onPositionChanged();
    }

    // Hit area is a circle around the view's center, scaled by HITSCALE
    @Override
    public Actor hit(float x, float y, boolean touchable) {
        if (touchable && getTouchable() == Touchable.disabled) return null;
        float centerPoint = getWidth() / 2;
        // The center is taken as (w/2, w/2), so tiles are treated as square; with width 100 the
        // limit is 40*40=1600, so (50, 90) hits and (50, 95), at 2025, misses.
        float distance = Math.abs((x - centerPoint) * (x - centerPoint) + (y - centerPoint) * (y - centerPoint));
        return distance <= centerPoint * HITSCALE * centerPoint * HITSCALE ? this : null;
    }

    @Override
    public void draw(Batch batch, float alpha) {
        Color batchColor = batch.getColor();
        // Alpha combines this actor's alpha, which the removal fade changes, with the parent's.
        batchColor.a = getColor().a * alpha;
        batch.setColor(batchColor);
        mBackground.draw(batch, getX(), getY(), getWidth(), getHeight());
        // Centers the text by its glyph width; y stays at the tile bottom.
        mTextLabel.setPosition(getX() + getWidth() / 2 - mTextLabel.getGlyphLayout().width / 2, getY());
        mTextLabel.draw(batch, getColor().a * alpha);
    }

    @Override
    public void onHit(boolean marked) {
        mBackground = marked ? mMarkedBackground : mNormalBackground;
    }

    @Override
    public void onLegit(boolean legit) {
        // A word that is not legit falls back to the marked look, not the normal one.
        mBackground = legit ? mLegitBackground : mMarkedBackground;
    }

    @Override
    public void onDie() {

    }

    @Override
    public void touched() {
        super.touched();
        mField.select();
    }

    @Override
    public void onLetterChanged(LetterField field) {
        mTextLabel.setText(field.getLetter());
        sizeChanged();
    }

    @Override
    public void setModel(LevelField field) {
        super.setModel(field);
        if(field != null) {
            if(!(field instanceof LetterField)) {
                throw new IllegalArgumentException("Argument should be of class " + LetterField.class.getCanonicalName()
                        + " but is " + field.getClass().getCanonicalName());
            }
            // Reads back the field the superclass just stored; that call also registered the
            // position listener.
            mField = (LetterField) getField();
            mField.setCallback(this);
            mField.setOnLetterChangedListener(this);
            mTextLabel.setText(mField.getLetter());
        }
    }

}
