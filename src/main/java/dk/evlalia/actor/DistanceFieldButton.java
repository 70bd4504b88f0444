package dk.evlalia.actor;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/**
 * TextButton whose label draws with the distance-field font shader. The TextLabel shares the
 * style of the button's own label, so the button's font colours still apply.
 */
public class DistanceFieldButton extends TextButton {
    private TextLabel mLabel;

    public DistanceFieldButton(String text, Skin skin) {
        super(text, skin);
        mLabel = new TextLabel(text, super.getLabel().getStyle());
        mLabel.setAlignment(super.getLabel().getLabelAlign());
        getLabelCell().setActor(mLabel);
    }

    @Override
    public TextLabel getLabel() {
        return mLabel;
    }
}
