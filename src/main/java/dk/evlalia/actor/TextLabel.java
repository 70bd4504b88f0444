/*
 * Label that draws through the font shader from AssetLoader. It passes its horizontal font scale
 * to the shader as the "u_scale" uniform, e.g. 0.35 for the target and move labels.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import dk.evlalia.util.AssetLoader;

public class TextLabel extends Label {
    private ShaderProgram mShader = AssetLoader.getFontShader();

    public TextLabel(CharSequence text, Skin skin) {
        super(text, skin);
    }

    public TextLabel(CharSequence text, Skin skin, String styleName) {
        super(text, skin, styleName);
    }

    public TextLabel(CharSequence text, LabelStyle style) {
        super(text, style);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.setShader(mShader);
        mShader.setUniformf("u_scale", getFontScaleX());
        super.draw(batch, parentAlpha);
        // Restores the batch's default shader so actors drawn after this label are not rendered
        // with the font shader.
        batch.setShader(null);
    }
}
