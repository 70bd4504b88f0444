/*
 * A stone field named "-" that flags itself once a position change leaves it on its column's
 * bottom row. On the next updateAction it removes itself from the level and calls onDie.
 */
package dk.evlalia.level.field;

import dk.evlalia.level.GridLevel;

public class StoneField extends GridField {

    private boolean mToBeRemoved;

    public StoneField() {
    }

    @Override
    public void initialize(FieldConfig val) {
        super.initialize(val);
        setName("-");
    }

    @Override
    protected void onPositionChanged() {
        super.onPositionChanged();

        GridLevel level = (GridLevel)getLevel();
        if (getPosY() == level.getBottom(getPosX())) {
            mToBeRemoved = true;
        }
    }

    @Override
    public void updateAction() {
        if (mToBeRemoved)
            onDie();
    }

    private void onDie() {
        GridLevel level = (GridLevel)getLevel();
        level.remove(this);

        if (mCallback != null)
            mCallback.onDie();
    }
}
