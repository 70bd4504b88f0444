/*
 * Full-stage overlay built from DialogViews, each pairing an actor with a reusable in and out
 * action. There is a darkening background that fades in alpha, a centered panel that drops from
 * above, and optional bottom content that rises from below. DialogBuilder assembles these parts.
 * show() adds the dialog to the stage and restarts every in-action. dismiss() plays the
 * out-actions, then after ANIMATION_DURATION calls the listener and removes the dialog. When the
 * dialog is cancelable, a click outside the panel or on the dismiss button closes it. The positive
 * button forwards its click to a DialogListener.
 */
package dk.evlalia.actor.dialog;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.AlphaAction;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import dk.evlalia.actor.DistanceFieldButton;
import dk.evlalia.actor.TextLabel;
import dk.evlalia.util.AssetLoader;

/**
 *
 * A pretty generic but yet fully-doable class for showing dialogs to the user
 */
public class Dialog extends WidgetGroup {
    /**
     * Used as the length of every in and out action and as the delay before a dismissed dialog is
     * removed.
     */
    public static final float ANIMATION_DURATION = 0.55f;

    /**
     * SwingOut overshoots its target before settling as the panel arrives; SwingIn pulls back
     * before leaving.
     */
    private static final Interpolation INT_IN = new Interpolation.SwingOut(1f);
    private static final Interpolation INT_OUT = new Interpolation.SwingIn(1f);

    /**
     * Alpha the background fades to, so the scene behind stays partly visible.
     */
    private static final float DARKEN_ALPHA = 0.4f;

    private boolean mIsActive; // Dismissing is animated, so we need a flag to indicate
    // whether the dialog is currently shown and may be dismissed.
    private Array<DialogView> mDialogViews = new Array<DialogView>(3);
    private Stage mStage;
    private static final int MIN_HEIGHT = 200;
    private static final int MIN_WIDTH = 400;

    public Dialog(Stage stage) {
        mStage = stage;
    }

    public void show(boolean animate) {
        setPosition(-mStage.getWidth() / 2, -mStage.getHeight() / 2);
        mStage.addActor(this);
        // Clears a pending delayed removal from a dismiss still in progress, so showing again
        // mid-dismiss does not remove the dialog or fire the old listener.
        clearActions();
        for (DialogView view : mDialogViews) {
            view.getDialogActor().clearActions();
            // Reset lets the reused action run again; a MoveToAction then takes its start position
            // from where the actor is now. The duration set by this call is overwritten by the
            // next line.
            view.getInAction(false).reset();
            view.getDialogActor().addAction(view.getInAction(animate));
        }
        mIsActive = true;
    }

    public void dismiss(boolean animate, final DismissedListener listener) {
        // A dismiss while inactive does nothing, and its listener is never called.
        if (mIsActive) {
            for (DialogView view : mDialogViews) {
                view.getDialogActor().clearActions();
                view.getOutAction(false).reset();
                view.getDialogActor().addAction(view.getOutAction(animate));
            }

            // The delay is the full duration even with animate false, so an instant dismiss still
            // calls the listener and removes the dialog after 0.55 seconds.
            addAction(Actions.delay(ANIMATION_DURATION,
                            Actions.sequence(new Action() {
                                                 @Override
                                                 public boolean act(float delta) {
                                                     if (listener != null) {
                                                         listener.dismissed();
                                                     }
                                                     return true;
                                                 }
                                             },
                                    Actions.removeActor(this)
                            )
            ));
            // Cleared at once, not when removal happens, so a second dismiss during the animation
            // is ignored.
            mIsActive = false;
        }
    }

    public void dismiss(boolean animate) {
        dismiss(animate, null);
    }

    @Override
    public void invalidate() {
        // On each invalidation the dialog and every child are sized to the stage, so a stage
        // resize relayouts the whole overlay.
        super.invalidate();
        setPosition(-mStage.getWidth() / 2, -mStage.getHeight() / 2);
        setSize(mStage.getWidth(), mStage.getHeight());
        for (Actor a : getChildren()) {
            a.setSize(getWidth(), getHeight());
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    private void addDialogView(DialogView view) {
        mDialogViews.add(view);
        addActor(view.getDialogActor());
    }

    /**
     * Collects the header, content, buttons and bottom content. Each build() call makes a new
     * Dialog, but the builder's actor instances are the ones placed in it.
     */
    public static class DialogBuilder {
        private Actor mContent;
        private TextLabel mHeader;
        private Button mPositiveButton;
        private Button mNegativeButton;
        private DialogListener mPositiveListener;
        private Actor mBottomContent;
        private boolean isBuilt = false;
        private boolean mIsCancelable = true;
        private Stage mStage;

        public DialogBuilder(Stage stage) {
            mStage = stage;
        }

        public DialogBuilder setHeaderText(String text) {
            // Creates the label on the first call; later calls reuse the same label and only
            // change its text.
            if (mHeader == null || isBuilt) {
                mHeader = new TextLabel(text, AssetLoader.getSkin(), "dialog");
                mHeader.setFontScale(0.65f);
            }
            mHeader.setText(text);

            return this;
        }

        public DialogBuilder setContent(Actor content) {
            mContent = content;
            return this;
        }

        /**
         * Read by build(), so it must be set beforehand. It decides whether the dismiss button and
         * the outside-click listener exist.
         */
        public void setCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
        }


        public DialogBuilder setPositiveButton(String text, DialogListener listener) {
            Skin skin = AssetLoader.getSkin();
            mPositiveButton = new DistanceFieldButton(text, skin);
            mPositiveListener = listener;
            return this;
        }


        public DialogBuilder setPositiveImageButton(String image, DialogListener listener) {
            Skin skin = AssetLoader.getSkin();
            // The image argument names an ImageButton style in the skin; the image is tinted with
            // the skin's "theme" color.
            mPositiveButton = new ImageButton(skin, image);
            ((ImageButton)mPositiveButton).getImage().setColor(skin.getColor("theme"));
            mPositiveListener = listener;
            return this;
        }

        public DialogBuilder setBottomContent(Actor bottomContent) {
            mBottomContent = bottomContent;
            return this;
        }

        public TextLabel getHeader() {
            return mHeader;
        }

        public Dialog build() {
            Dialog dialog = new Dialog(mStage);
            dialog.setFillParent(true);

            final DismissListener dismiss = new DismissListener(dialog);

            // Background which darkens the screen
            Image bg = new Image(AssetLoader.getSkin().getDrawable("dialogBg"));
            bg.setFillParent(true);
            // The background starts fully transparent; bgIn fades it to DARKEN_ALPHA.
            bg.getColor().set(0, 0, 0, 0);
            AlphaAction bgIn = new AlphaAction();
            bgIn.setAlpha(DARKEN_ALPHA);
            bgIn.setDuration(ANIMATION_DURATION);
            AlphaAction bgOut = new AlphaAction();
            bgOut.setAlpha(0f);
            bgOut.setDuration(ANIMATION_DURATION);
            DialogView bgView = new DialogView(bg, bgIn, bgOut);
            dialog.addDialogView(bgView);

            // A table which centers the actual contentTable
            Table centerTable = new Table();
            centerTable.setFillParent(true);
            // The panel starts one stage height above its place; cIn moves it down to (0, 0) and
            // cOut back up.
            centerTable.setPosition(0, mStage.getHeight());

            MoveToAction cIn = new MoveToAction();
            cIn.setDuration(ANIMATION_DURATION);
            cIn.setInterpolation(INT_IN);
            cIn.setPosition(0, 0);

            MoveToAction cOut = new MoveToAction();
            cOut.setDuration(ANIMATION_DURATION);
            cOut.setInterpolation(INT_OUT);
            cOut.setPosition(0, mStage.getHeight());
            dialog.addDialogView(new DialogView(centerTable, cIn, cOut));

            final Table contentTable = new Table();
            contentTable.setBackground(AssetLoader.getSkin().getDrawable("dialogBg"));
            contentTable.setColor(AssetLoader.getSkin().getColor("dialogBgColor"));
            // Makes the panel receive touches, so its click listener runs and the click is not
            // treated as outside the dialog.
            contentTable.setTouchable(Touchable.enabled);

            contentTable.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // Do not close the dialog if a click occurs on the dialog itself
                    dismiss.mDismissible = false;

                }
            });

            if (mIsCancelable) {
                mNegativeButton = new Button(AssetLoader.getSkin(), "dismiss");

                // A separate DismissListener instance whose flag nothing clears, so clicking this
                // button dismisses whether or not the panel was touched.
                mNegativeButton.addListener(new DismissListener(dialog));
                // Transform and a centered origin let the DismissListener's scale actions shrink
                // and grow the button around its middle.
                mNegativeButton.setTransform(true);
                mNegativeButton.setOrigin(mNegativeButton.getWidth() / 2, mNegativeButton.getHeight() / 2);

                Table t = new Table();
                // Negative padding of a quarter of the button width moves the button past the
                // panel's top-right corner; a 40-pixel button sticks out by 10 pixels.
                t.pad(-mNegativeButton.getWidth() / 4);
                t.add(mNegativeButton).expand().right().top();

                // The stack overlays the dismiss button on the panel, with the panel at least 400
                // by 200.
                centerTable.stack(contentTable, t).center().minWidth(MIN_WIDTH).minHeight(MIN_HEIGHT);
                // Only cancelable dialogs react to clicks outside the panel.
                dialog.addListener(dismiss);
            } else {
                centerTable.add(contentTable).center().minWidth(MIN_WIDTH).minHeight(MIN_HEIGHT);
            }

            dialog.setTouchable(Touchable.enabled);

            contentTable.add(mHeader).align(Align.center).pad(10f, 20f, 10f, 20f);
            contentTable.row();
            contentTable.add(mContent).align(Align.center);
            contentTable.row();


            // Without a listener the positive button is still added but does nothing when clicked.
            if (mPositiveListener != null) {
                final DListener l = new DListener(mPositiveListener, dialog);
                mPositiveButton.addListener(l);
            }

            contentTable.add(mPositiveButton).align(Align.center).padBottom(10f).padTop(10f);
            if (mBottomContent != null) {
                Table t = new Table();
                t.setFillParent(true);
                t.add(mBottomContent).fillX().expand().bottom();
                // Starts 400 pixels below; tIn keeps MoveToAction's default target of (0, 0), so
                // it rises into place.
                t.setPosition(0, -MIN_HEIGHT*2);
                MoveToAction tIn = new MoveToAction();
                tIn.setDuration(ANIMATION_DURATION);
                tIn.setInterpolation(INT_IN);

                MoveToAction tOut = new MoveToAction();
                tOut.setPosition(0, -MIN_HEIGHT*2);
                tOut.setInterpolation(INT_OUT);
                tOut.setDuration(ANIMATION_DURATION);

                dialog.addDialogView(new DialogView(t, tIn, tOut));
            }

            return dialog;
        }
    }

    /**
     *
     * The purpose of this listener is to dismiss the dialog if a user
     * clicks elsewhere than on the dialog itself.
     */
    private static class DismissListener extends ClickListener {
        boolean mDismissible = true;
        Dialog mDialog;

        public DismissListener(Dialog dialog) {
            mDialog = dialog;
        }

        /**
         * Shrinks a pressed button to 0.8 over 0.2 seconds as press feedback; other targets are
         * left unscaled.
         */
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            Actor target = event.getTarget();
            if (target instanceof Button) {
                float scaleBy = 0.8f;
                float scaleTime = 0.2f;
                Interpolation scaleInt = Interpolation.bounceOut;
                target.addAction(Actions.sequence(Actions.scaleTo(scaleBy, scaleBy, scaleTime, scaleInt)));
            }
            return super.touchDown(event, x, y, pointer, button);
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // False only when the panel's own listener has just flagged the click as inside the
            // panel.
            if (mDismissible) {
                Actor target = event.getTarget();
                if (target instanceof Button) {
                    float scaleTo = 1f;
                    float scaleTime = 0.2f;
                    Interpolation scaleInt = Interpolation.bounceOut;
                    target.clearActions();
                    // Both actions run each frame. The custom action completes on its first frame,
                    // so dismiss starts right away while the button grows back to full size.
                    target.addAction(Actions.parallel(Actions.scaleTo(scaleTo, scaleTo, scaleTime, scaleInt), new Action() {
                        @Override
                        public boolean act(float delta) {
                            mDialog.dismiss(true);
                            return true;
                        }
                    }));
                } else {
                    mDialog.dismiss(true);
                }
            }

            // Reset after every click so the next outside click dismisses again.
            mDismissible = true;
        }


    }

    /**
     * Forwards the positive button's click to the DialogListener along with the dialog. Its
     * constructor is private, so only Dialog creates it.
     */
    public static class DListener extends ClickListener {
        private DialogListener mListener;
        public Dialog mDialog;

        private DListener(DialogListener listener, Dialog dialog) {
            mListener = listener;
            mDialog = dialog;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            mListener.clicked(mDialog);
        }
    }


    /**
     * Receives the dialog whose positive button was clicked, so it can dismiss it itself.
     */
    public interface DialogListener {
        void clicked(Dialog dialog);
    }

    /**
     * Called once, after the dismiss delay and before the dialog is removed from the stage.
     */
    public interface DismissedListener {
        void dismissed();
    }

}
