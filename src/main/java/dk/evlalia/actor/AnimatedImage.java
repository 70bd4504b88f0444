/*
 * Image that swaps its drawable's texture region each frame to play an Animation; pause freezes
 * the state time, start resumes it and reset rewinds to the first frame.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import dk.evlalia.util.AssetLoader;

public class AnimatedImage extends Image
{
    protected Animation mAnimation = null;
    private float mStateTime = 0;
    private boolean mPause = false;

    public AnimatedImage(Animation a)
    {
        super(a.getKeyFrame(0));
        this.mAnimation = a;
    }

    public AnimatedImage(int length, String fullTextureRegionName)
    {
        // Each atlas region found under the name becomes one frame lasting 1/length seconds, so a
        // length of 10 shows ten frames per second.
        this(new Animation(1f / length, AssetLoader.getSkin().getAtlas().findRegions(fullTextureRegionName)));
    }

    public void pause()
    {
        mPause = true;
    }

    public void start()
    {
        mPause = false;
    }

    @Override
    public void act (float delta)
    {
        ((TextureRegionDrawable) getDrawable()).setRegion(mAnimation.getKeyFrame(mPause ? mStateTime : (mStateTime+=delta)));
        super.act(delta);
    }

    public void reset()
    {
        mStateTime = 0f;
    }
}
