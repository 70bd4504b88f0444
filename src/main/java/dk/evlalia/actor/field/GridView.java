/*
 * Grid-placed field view that listens to its GridField's position changes and forwards each one,
 * with itself, to one external listener.
 */
package dk.evlalia.actor.field;

import dk.evlalia.level.field.GridField;
import dk.evlalia.level.field.LevelField;

/**
 * Special FieldView that listens to GridFieldModels
 */
public class GridView extends FieldView implements GridField.OnPositionChangedListener {

    private OnGridPositionChangedListener mOnGridPositionChangedListener;

    public GridView(GridField field) {
        super(field);
        // Registered here and again in setModel, so both new views and rebound pooled views
        // receive their model's moves.
        field.setOnPositionChangedListener(this);
    }

    public void setOnGridPositionChangedListener(OnGridPositionChangedListener listener) {
        mOnGridPositionChangedListener = listener;
    }

    @Override
    public void onPositionChanged() {
        // With no listener set, the change is dropped.
        if (mOnGridPositionChangedListener != null) mOnGridPositionChangedListener.OnPositionChanged(this);
    }

    @Override
    public void setModel(LevelField field) {
        super.setModel(field);
        // null, as passed by release(), stores no model and registers nothing.
        if(field != null) {
            if(!(field instanceof GridField)) throw new IllegalArgumentException("Argument should be subclass of "
                    + GridField.class.getCanonicalName());
            GridField gridField = (GridField) field;
            gridField.setOnPositionChangedListener(this);
        }
    }

    public interface OnGridPositionChangedListener {
        public void OnPositionChanged(GridView fieldView);
    }


}
