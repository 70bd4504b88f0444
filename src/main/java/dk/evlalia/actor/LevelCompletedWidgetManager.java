/*
 * Builds a non-cancelable end-of-level dialog whose content is a star image above a score message.
 * The arrow button hides the screen's actors, dismisses the dialog and pops the screen once
 * dismissal finishes. build must run before set, since the header label is only taken from the
 * builder in build.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.screens.BaseScreen;
import dk.evlalia.util.AssetLoader;

public class LevelCompletedWidgetManager
{
    private Dialog.DialogBuilder mBuilder;
    private TextLabel mHeader, mPointsMessage;
    private Cell mStarImage;

    public LevelCompletedWidgetManager(final BaseScreen screen, Stage stage)
    {
        Skin skin = AssetLoader.getSkin();

        mBuilder = new Dialog.DialogBuilder(stage);
        mBuilder.setHeaderText(" ");
        mBuilder.setCancelable(false);

        Table content = new Table();
        // The cell is kept empty so set can put the star image into it later.
        mStarImage = content.add();
        content.row();
        mPointsMessage = new TextLabel("You scored ", skin, "dialog");
        mPointsMessage.setFontScale(0.35f);
        content.add(mPointsMessage);

        mBuilder.setPositiveImageButton("arrow", new Dialog.DialogListener()
        {
            @Override
            public void clicked(Dialog dialog)
            {
                screen.hideActors(Dialog.ANIMATION_DURATION);
                dialog.dismiss(true, new Dialog.DismissedListener()
                {
                    @Override
                    public void dismissed()
                    {
                        screen.getGame().popScreen(false);
                    }
                });
            }
        });
        mBuilder.setContent(content);
    }

    public void set(String levelName, int points, String word, int stars)
    {
        // Any star count above zero counts as passed; stars also picks the drawable, so 2 stars
        // loads "stars2".
        mHeader.setText("Level " + levelName + (stars > 0 ? " passed!" : " failed!"));
        mPointsMessage.setText("You scored " + points + "\nBest word: " + word);
        mStarImage.setActor(new Image(AssetLoader.getSkin().getDrawable("stars" + stars)));
    }

    public Dialog build()
    {
        Dialog d = mBuilder.build();
        mHeader = mBuilder.getHeader();
        return d;
    }
}
