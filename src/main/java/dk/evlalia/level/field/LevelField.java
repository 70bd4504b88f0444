/*
 * Common state of every field: its name, spawn chance, owning level and pool, and hit and legit
 * flags reported through an optional Callback. A field can only become legit while hit, and any
 * change of the hit flag clears legit. reset and updateAction do nothing here so subclasses can
 * fill them in.
 */
package dk.evlalia.level.field;

import com.badlogic.gdx.utils.Pool;

import dk.evlalia.level.Level;

public abstract class LevelField {

    public static final String EMPTY_FIELD = "*";
    private String mName;

    /**
     * Set by the pool that created the field, and release hands the field back to it.
     */
    Pool<LevelField> mOwnerPool;

    private int mSpawnChance;


    protected Callback mCallback;
    private boolean mHit = false;
    private Level mLevel;
    private boolean mLegit = false;

    public void initialize(FieldConfig val) {
        mSpawnChance = val.chance;
    }
    public void setHit(boolean hit) {
        // Lost legitimacy is reported before the hit change: setting a hit, legit field to unhit
        // calls onLegit(false) and then onHit(false).
        if (hit != mHit && mCallback != null) {
            if (mLegit) {
                mLegit = false;
                mCallback.onLegit(mLegit);
            }

            mCallback.onHit(hit);
        }

        // Without a callback legit is dropped all the same.
        if (hit != mHit) mLegit = false;
        mHit = hit;
    }

    public void setLegit(boolean legit) {
        // Calling this on a field that is not hit throws, even when only clearing legit.
        if (!mHit)
            throw new IllegalStateException("Need to be hit before it can be legit");

        if (legit != mLegit && mCallback != null)
            mCallback.onLegit(legit);

        mLegit = legit;
    }

    public void reset() {}
    public boolean isHit() {
        return mHit;
    }
    public boolean isLegit() {
        return mLegit;
    }

    public Callback getCallback() {
        return mCallback;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public Level getLevel() {
        return mLevel;
    }

    public void setLevel(Level level) {
        mLevel = level;
    }

    public void updateAction() {

    }

    public int getSpawnChance() {
        return mSpawnChance;
    }

    public void setSpawnChance(int spawnChance) {
        this.mSpawnChance = spawnChance;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public void release() {
        mOwnerPool.free(this);
    }

    public interface Callback {
        public void onHit(boolean hit);
        public void onLegit(boolean legit);
        public void onDie();
    }
}
