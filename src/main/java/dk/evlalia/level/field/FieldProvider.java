package dk.evlalia.level.field;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;

import dk.evlalia.level.LevelFactory;

public class FieldProvider {

    private Array<DistributedPool> mPools;
    private ObjectMap<Character, Integer> mChance;

    public FieldProvider() {
        mPools = new Array<DistributedPool>();
        mChance = new ObjectMap<Character, Integer>();
    }

    public void addField(final FieldConfig field) {
        int chance = field.chance;
        // Chances of all entries sharing an identifier are summed, so obtain draws across every
        // pool with that id.
        mChance.put(field.identifier, mChance.get(field.identifier, 0) + chance);
        mPools.add(new DistributedPool(chance, field.identifier) {

            @Override
            protected LevelField newObject() {
                // Each field made here is tagged with its pool so release() returns it to the same
                // pool.
                LevelField lf = LevelFactory.createField(field);
                lf.setSpawnChance(this.chance);
                lf.mOwnerPool = this;
                return lf;
            }
        });
    }

    public LevelField obtain() {
        return obtain('#');
    }

    public LevelField obtain(char id) {
        int sum = 0;
        // An id that was never added has no total, so unboxing fails here.
        int random = (int)(Math.random() * mChance.get(id));
        // Takes the first pool of this id whose running chance sum exceeds the draw; with chances
        // 3 and 5, draws 0-2 pick the first and 3-7 the second, and a pool of chance 0 never. An id
        // whose chances are all 0, as one given no chance, takes its first pool.
        for (DistributedPool p : mPools) {
            if (p.identifier == id) {
                sum += p.chance;
                if (random < sum || mChance.get(id) == 0) {
                    return p.obtain();
                }
            }
        }

        // Reached only when no pool has this id, since the draw always stays below the summed
        // chance.
        throw new RuntimeException("Should not happen");
    }

    private static abstract class DistributedPool extends Pool<LevelField>{
        int chance;
        int identifier;

        public DistributedPool(int chance, char identifier) {
            this.chance = chance;
            this.identifier = identifier;
        }
    }
}
