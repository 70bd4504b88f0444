/*
 * Keys pools by the model's class name and creates a pool the first time a class is seen. obtain
 * resets a pooled or new view and rebinds it to the requested model before returning it.
 */
package dk.evlalia.actor.field;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;

import dk.evlalia.level.field.LevelField;

/**
 * Makes available fieldviews to be used in display,
 * pooled per model class
 */
public class FieldViewProvider {

    private ObjectMap<String, ViewPool> mPools = new ObjectMap<>();

    public void add(LevelField model) {
        // put replaces any pool already stored for that class.
        mPools.put(model.getClass().getName(), new ViewPool(model));
    }


    public FieldView obtain(LevelField model) {

        if (!mPools.containsKey(model.getClass().getName())) {
            add(model);
        }
        // The pool's model is set first so that, when the pool is empty, newObject builds the view
        // subclass for this model.
        FieldView view = mPools.get(model.getClass().getName()).setLevelField(model).obtain();
        // reset undoes what removal changed (alpha, and touch for letter views) before setModel
        // rebinds the listeners.
        view.reset();
        view.setModel(model);
        return view;
    }


    private class ViewPool extends Pool<FieldView> {

        private LevelField mLevelField;

        private ViewPool(LevelField field) {
            mLevelField = field;
        }

        public ViewPool setLevelField(LevelField field) {
            mLevelField = field;
            return this;
        }

        @Override
        protected FieldView newObject() {
            FieldView fv = FieldViewFactory.createFieldView(mLevelField);
            // Lets release() return the view to this pool.
            fv.mViewPool = this;
            return fv;
        }
    }


}
