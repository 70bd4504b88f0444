/*
 * Lays out and animates the views of a WordGridLevel inside one group. It builds a view per field
 * at construction, places each by the field's own grid position, and animates moves, additions and
 * removals reported by the level and the views. Touch down and drag touch the field view under the
 * pointer; touch up calls the level's wordSelected.
 */
package dk.evlalia.actor.grid;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

import dk.evlalia.actor.field.FieldView;
import dk.evlalia.actor.field.FieldViewProvider;
import dk.evlalia.actor.field.GridView;
import dk.evlalia.level.GridLevel;
import dk.evlalia.level.WordGridLevel;
import dk.evlalia.level.field.GridField;
import dk.evlalia.level.field.LevelField;

public class GridLevelView extends Group implements GridView.OnGridPositionChangedListener, GridLevel.GridCallback {


    public final int FADE_TIME = 1, FALL_TIME = 1;
    private WordGridLevel mGridLevel;
    private int mWidthCount, mHeightCount;
    /**
     * Maps each live model to its view; removed entries are no longer relaid out by sizeChanged.
     */
    private ObjectMap<LevelField, FieldView> mFields;
    private FieldViewProvider mProvider = new FieldViewProvider();

    public GridLevelView(WordGridLevel gridLevel) {
        mGridLevel = gridLevel;
        addListener(new GridListener());
        gridLevel.setGridCallback(this);
        LevelField[][] fieldModels = gridLevel.getFields();

        // One pool per field class, created up front.
        Array<String> classes = new Array<String>();
        for (LevelField[] column : fieldModels)
            for (LevelField f : column) {
                if (!classes.contains(f.getClass().getName(), false)) {
                    mProvider.add(f);
                    classes.add(f.getClass().getName());
                }
            }

        // The outer array is rows: height is the row count and width is the length of row 0, so an
        // empty grid throws.
        mWidthCount = fieldModels[0].length;
        mHeightCount = fieldModels.length;


        mFields = new ObjectMap<>(mWidthCount * mHeightCount);
        gridLevel.printField();
        for (int i = 0; i < mHeightCount; i++) {
            for (int j = 0; j < mWidthCount; j++) {
                // Placement is left to sizeChanged, which uses each field's posX and posY rather
                // than i and j.
                GridView f = (GridView) mProvider.obtain(fieldModels[i][j]);
                f.setOnGridPositionChangedListener(this);
                addActor(f);
                mFields.put(fieldModels[i][j], f);
            }
        }
    }

    @Override
    protected void sizeChanged() {
        for (ObjectMap.Entry<LevelField, FieldView> entry : mFields) {
            GridView f = (GridView) entry.value;
            // Without animation the moveTo lasts 0 seconds, so views jump to their cells on the
            // next act.
            repositionView(f, false);
        }
    }


    private void repositionView(GridView view, boolean animate) {
        if (view.getField() != null) {
            // Cell size is the group size divided by the counts, e.g. 600 wide with 6 columns and
            // posX 2 gives x=200.
            float x = calcX((GridField) view.getField());
            float y = getHeight() / mHeightCount * ((GridField) view.getField()).getPosY();
            view.addAction(Actions.moveTo(x, y,animate ? FALL_TIME : 0));
        }
        view.setSize(getWidth() / mWidthCount, getHeight() / mHeightCount);
    }

    private float calcX(GridField model) {
        return getWidth() / mWidthCount * model.getPosX();
    }

    public void distributeTouch(float screenX, float screenY) {
        // Group.hit may return the group itself or nothing, hence the instanceof check.
        Actor hit = hit(screenX, screenY, true);
        if (hit instanceof FieldView) {
            FieldView view = (FieldView) hit;
            view.touched();
        }
    }

    public WordGridLevel getGridLevel() {
        return mGridLevel;
    }


    @Override
    public void OnPositionChanged(GridView fieldView) {
        repositionView(fieldView, true);
    }

    @Override
    public void onFieldRemoved(GridField removedField) {
        final FieldView f = mFields.get(removedField);
        // Removed first so later lookups and relayouts skip this view while it animates out.
        mFields.remove(removedField);
        if (f != null) {
            // A drag during the removal animation cannot touch it again.
            f.setTouchable(Touchable.disabled);
            f.addAction(Actions.sequence(f.getRemoveAction(), Actions.run(new Runnable() {
                @Override
                public void run() {
                    // Runs only after the removal action ends; release then returns the view to
                    // its pool and frees the model.
                    removeActor(f);
                    f.release();
                }
            })));
        }
    }

    @Override
    public void onFieldAdded(GridField field) {
        GridView f = (GridView) mProvider.obtain(field);
        f.setOnGridPositionChangedListener(this);
        // Start above the stage so the view falls into place
        float y = (mHeightCount - field.getPosY()) * f.getHeight();
        f.setY(getStage().getHeight() + y );
        f.setX(calcX(field));
        repositionView(f, true);
        addActor(f);
        mFields.put(field, f);
    }

    private class GridListener extends InputListener {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            distributeTouch(x, y);
            // Returning true makes scene2d send this pointer's drag and up events to this
            // listener.
            return true;
        }

        @Override
        public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
            mGridLevel.wordSelected();
        }

        @Override
        public void touchDragged(InputEvent event, float x, float y, int pointer) {
            distributeTouch(x, y);
        }
    }
}
