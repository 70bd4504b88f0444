/*
 * Holds a field's grid cell and tells one listener when that cell changes. The single-coordinate
 * setters change a coordinate silently, while setGridPosition notifies only on a real change.
 * Between beginMove and commitMove notifications are held back, and commitMove reports once if the
 * final cell differs from where the move began. ignoreMove ends the move without any report, and
 * commitMove without beginMove throws.
 */
package dk.evlalia.level.field;

public class GridField extends LevelField {

    private int mPosX;

    private int mPosY;

    private boolean mMoving = false;
    private OnPositionChangedListener mOnPositionChangedListener;

    private boolean mCanFall = true;

    private int mPrevX;
    private int mPrevY;

    public int getPosY() {
        return mPosY;
    }

    public void setPosY(int posY) {
        mPosY = posY;
    }

    public int getPosX() {
        return mPosX;
    }

    public void setPosX(int posX) {
        mPosX = posX;
    }

    public void setGridPosition(int posX, int posY) {
        if (mPosX != posX || mPosY != posY) {
            mPosX = posX;
            mPosY = posY;
            onPositionChanged();
        }
    }

    protected void onPositionChanged() {
        // While a move is open the listener stays silent, and commitMove makes up for it.
        if (mOnPositionChangedListener != null && !mMoving) {
            mOnPositionChangedListener.onPositionChanged();
        }
    }

    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        mOnPositionChangedListener = onPositionChangedListener;
    }

    public boolean canFall() {
        return mCanFall;
    }

    public void setCanFall(boolean fall) {
        mCanFall = fall;
    }

    @Override
    public void initialize(FieldConfig val) {
        super.initialize(val);
        mCanFall = val.canFall;
        setName(LevelField.EMPTY_FIELD);
    }

    public void beginMove() {
        mMoving = true;
        mPrevX = getPosX();
        mPrevY = getPosY();
    }

    public void commitMove() {
        if (!mMoving)
            throw new IllegalStateException("Need to begin the move before it can be commited.");
        mMoving = false;

        // Moving from (2,3) to (2,4) and back to (2,3) within one move reports nothing.
        if (mPrevX != getPosX() || mPrevY != getPosY())
            onPositionChanged();
    }

    public void ignoreMove() {
        mMoving = false;
    }

    public interface OnPositionChangedListener {
        public void onPositionChanged();
    }
}
