/*
 * Widget group that draws a background image with a scaled text label centred on it. Neither is a
 * child, so draw paints them itself and validate positions them, with the background placed wholly
 * to the left of the group's x.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

import dk.evlalia.util.AssetLoader;

public class Constrains extends WidgetGroup
{
    private static final float FONT_SCALE = 0.3f;
    private Image mBackground;
    private TextLabel mText;

    public Constrains(TextureRegion bg, String text)
    {
        super();

        mBackground = new Image(bg);
        Skin skin = AssetLoader.getSkin();

        mText = new TextLabel(text, skin, "constrains");
        mText.setFontScale(FONT_SCALE);
        setHeight(mBackground.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        super.draw(batch, parentAlpha);

        mBackground.draw(batch, parentAlpha);
        mText.draw(batch, parentAlpha);
    }

    @Override
    public void validate()
    {
        super.validate();

        mBackground.setPosition(getX() - mBackground.getWidth(), getY());
        // The text is centred horizontally on the scaled background and set slightly below centre:
        // with a 200 by 100 background, the text's centre sits 100 right of its left edge and 45
        // above its bottom.
        mText.setPosition(mBackground.getX()
                        + mBackground.getWidth() * mBackground.getScaleX() / 2f - mText.getWidth() * mText.getFontScaleX() / 2f,
                mBackground.getY()
                        + mBackground.getHeight() * mBackground.getScaleY() / 2f * 0.9f - mText.getHeight() / 2f);
        setHeight(mBackground.getHeight());
    }

    public TextLabel getLabel()
    {
        return mText;
    }

    @Override
    public float getPrefHeight()
    {
        return mBackground.getHeight();
    }
}
