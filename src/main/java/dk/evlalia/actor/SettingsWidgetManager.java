/*
 * Builds a settings dialog with an Exit button, which hides the screen's actors and pops the
 * screen after the dialog is dismissed, and a Done button, which dismisses it and then ends the
 * current level. Both listeners use mDialog, which is only assigned in build, so build must run
 * before any click.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import dk.evlalia.actor.dialog.Dialog;
import dk.evlalia.screens.BaseScreen;
import dk.evlalia.screens.LevelScreen;
import dk.evlalia.util.AssetLoader;

public class SettingsWidgetManager
{
    private Dialog.DialogBuilder mBuilder;
    private TextLabel mHeader;
    private Dialog mDialog;

    public SettingsWidgetManager(final BaseScreen screen, Stage stage)
    {
        Skin skin = AssetLoader.getSkin();

        mBuilder = new Dialog.DialogBuilder(stage);
        mBuilder.setHeaderText("Settings");

        Table content = new Table();
        ImageButton exitButton = new ImageButton(skin, "next");
        Image reverseArrow = new Image(skin.getDrawable("arrow"));
        // With the origin at half the width, the mirroring flips the arrow in place rather than
        // moving it one width to the left.
        reverseArrow.setOriginX(reverseArrow.getWidth()/2f);
        reverseArrow.setScaleX(-1f);
        // The flipped arrow replaces the button style's own image.
        exitButton.getImageCell().setActor(reverseArrow);
        content.add(exitButton).pad(20).padBottom(0);
        exitButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                screen.hideActors(Dialog.ANIMATION_DURATION);
                mDialog.dismiss(true, new Dialog.DismissedListener()
                {
                    @Override
                    public void dismissed()
                    {
                        screen.getGame().popScreen(false);
                    }
                });
                // Calling the superclass keeps ClickListener's own handling after the dismissal
                // has started.
                super.clicked(event, x, y);
            }
        });
        ImageButton doneButton = new ImageButton(skin, "done");
        content.add(doneButton).pad(20).padBottom(0);
        doneButton.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                // Done casts the screen to LevelScreen after dismissal, so the screen passed in
                // must be a LevelScreen whenever Done can be pressed; any other BaseScreen would
                // throw a ClassCastException.
                mDialog.dismiss(true, new Dialog.DismissedListener()
                {
                    @Override
                    public void dismissed()
                    {
                        ((LevelScreen)screen).getLevel().levelComplete();
                    }
                });
                super.clicked(event, x, y);
            }
        });
        content.row();
        TextLabel exit = new TextLabel("Exit", skin, "dialog");
        exit.setFontScale(0.3f);
        TextLabel done = new TextLabel("Done", skin, "dialog");
        done.setFontScale(0.3f);
        // The labels form the second row, each under its button in the same column order.
        content.add(exit);
        content.add(done);

        mBuilder.setContent(content);
    }

    public Dialog build()
    {
        mDialog = mBuilder.build();
        mHeader = mBuilder.getHeader();
        return mDialog;
    }
}
