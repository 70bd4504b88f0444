/*
 * Table of up to three profile images, shown as a box above or below a host button. Pictures are
 * added one at a time, and show lays them out once the count reaches the capacity raised through
 * increaseCapacity or hits the three-picture limit. validate then sizes the box to the picture
 * count and centres it on the button's x plus the offsets.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;

import dk.evlalia.util.AssetLoader;

public class ProfileContainer extends Table
{
    public static final int MAX_PICTURES_IN_BOX = 3;

    private float mOffsetX, mOffsetY;
    private Array<Image> mProfilePics = new Array<>();
    private boolean mIsUp;
    private DistanceFieldButton mHostButton;
    private int mCapacity;
    private boolean mDoneAdding;

    public ProfileContainer(DistanceFieldButton hostButton, boolean isUp, Image ... images)
    {
        mIsUp = isUp;
        mHostButton = hostButton;
        for(Image i : images)
        {
            addProfilePicture(i);
        }
        setBackground(AssetLoader.getSkin().getDrawable("normal"));
    }

    public void addProfilePicture(Image i)
    {
        if(mProfilePics.size < MAX_PICTURES_IN_BOX) mProfilePics.add(i);

        // && binds tighter than ||, so reaching capacity shows again on every add, while the
        // three-picture limit shows only once; with capacity still 0, every add shows.
        if(mProfilePics.size >= mCapacity || mProfilePics.size >= MAX_PICTURES_IN_BOX && !mDoneAdding)
        {
            show();
            mDoneAdding = true;
        }
    }

    public void setOffsetX(float offset)
    {
        mOffsetX = offset;
        invalidate();
    }

    public void setOffsetY(float offset)
    {
        mOffsetY = offset;
        invalidate();
    }

    @Override
    public void draw(Batch batch, float parentAlpha)
    {
        // An empty container draws nothing, not even its background.
        if(mProfilePics.size > 0) super.draw(batch, parentAlpha);
    }

    public void show()
    {
        // Each show lays the pictures out anew, as a picture that comes after the capacity was
        // reached shows the container again.
        clearChildren();
        for(Image i : mProfilePics)
        {
            add(i).padLeft(5).padRight(5);
        }
        invalidate();
    }

    public void increaseCapacity()
    {
        mCapacity++;
    }

    public boolean isUp()
    {
        return mIsUp;
    }

    @Override
    public void validate()
    {
        super.validate();
        // Each picture gets 90 of width, plus 10 overall: two pictures give a box 190 wide and 100
        // high.
        setSize(mProfilePics.size * 90 + 10, 100);
        setPosition(mOffsetX + mHostButton.getX() - getWidth() / 2f, mIsUp ? mOffsetY + 10 : mOffsetY - getHeight() - 10);
    }

    @Override
    public void reset()
    {
        mDoneAdding = false;
        mProfilePics.clear();
        mCapacity = 0;
        super.reset();
        setBackground(AssetLoader.getSkin().getDrawable("normal"));
    }
}
