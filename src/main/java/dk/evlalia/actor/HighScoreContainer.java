/*
 * Table that shows up to three friend high scores for a level, each with a profile picture.
 * fetchData first clears the table through reset; when logged in to Facebook it requests scores,
 * and each readable entry fills the next label slot and starts a picture request for that slot.
 * Picture callbacks store images by slot and count returns. Once every counted slot has returned,
 * setLayout rebuilds the table as a header, a picture row and a label row. Both counters are
 * shared by these callbacks and set back to zero on each fetch.
 */
package dk.evlalia.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.JsonValue;

import dk.evlalia.util.AssetLoader;
import dk.evlalia.util.NetRequest;

public class HighScoreContainer extends Table
{
    private static final int CELL_PADDING = 20;
    private int mLevel;

    private static final float
            FONT_HEADER_SCALE = 0.4f,
            FONT_LABEL_SCALE = 0.35f;
    private static final int
            IMAGE_SIZE = 55,
            MAX_HIGH_SCORES = 3;
    private TextLabel[] mHighScoreLabels = new TextLabel[MAX_HIGH_SCORES];
    private Image[] mHighScorePics = new Image[MAX_HIGH_SCORES];
    private TextLabel mHeader;
    /**
     * Number of label slots filled so far; it is also the next free slot and the column count used
     * by setLayout.
     */
    private int mPictureCounter;
    /**
     * Picture callbacks that have stored an image, compared with mPictureCounter to decide when to
     * lay out.
     */
    private int mPictureReturnedCounter;

    public HighScoreContainer()
    {
        Skin skin = AssetLoader.getSkin();
        setBackground(skin.getDrawable("dialogBg"));
        getBackground().setTopHeight(0f);
        getBackground().setBottomHeight(0f);
        setColor(skin.getColor("dialogBgColor"));
        mHeader = new TextLabel("", skin, "dialog");
        mHeader.setFontScale(FONT_HEADER_SCALE);
        for(int i = 0; i < MAX_HIGH_SCORES; i++)
        {
            mHighScoreLabels[i] = new TextLabel("", skin, "dialog");
            mHighScoreLabels[i].setFontScale(FONT_LABEL_SCALE);
        }
    }

    public void show()
    {
        invalidate();
    }

    public void fetchData()
    {
        reset();
        if(AssetLoader.getFacebookIntegration().isLoggedIn())
        {
            AssetLoader.requestHighscores(mLevel, MAX_HIGH_SCORES, new AssetLoader.OnlineDataReadyListener()
            {
                @Override
                public void onOnlineDataReady(JsonValue json)
                {
                    JsonValue results = json.get("results"), error = json.get("error");
                    // An error text replaces the header; an empty result list shows a message and
                    // leaves no slot filled.
                    if(error != null)
                    {
                        mHeader.setText(error.asString());
                    }
                    else if(results != null && results.size == 0)
                    {
                        mHeader.setText("No scores!");
                    }
                    else
                    {
                        // Ranks come from the position in results, so the first entry is shown as
                        // #1 with its highscore value.
                        for(int i = 0  ; i < results.size; i++)
                        {
                            try
                            {
                                JsonValue n = results.get(i);
                                Gdx.app.log("highscore", "found score");
                                // Read before anything is counted, so a skipped entry leaves no
                                // slot that waits for a picture.
                                String fbId = n.get("userID").getLong("fbId") + "";
                                mHighScoreLabels[mPictureCounter].setText("#" + (i + 1) + ": " + n.getInt("highscore"));
                                mPictureCounter++;
                                loadProfilePicture(fbId, mPictureCounter - 1);
                            }
                            catch(IllegalArgumentException | NullPointerException e)
                            {
                                // An entry missing userID, fbId or highscore is logged and
                                // skipped, and the loop moves on; ranks stay tied to i, so
                                // skipping entry #2 shows the next one as #3.
                                Gdx.app.log("JSON", "not found in JSON: " + e.getMessage());
                            }
                        }

                    }
                }
            });
        }
    }

    public void loadProfilePicture(String fbId, final int scorer)
    {
        // The callback stores the picture only if scorer is a valid slot, 0 to MAX_HIGH_SCORES
        // minus one.
        AssetLoader.requestFacebookPicture(fbId, 80, new NetRequest.FetchFacebookPictureCompleteListener()
        {
            @Override
            public void onFacebookPictureCompleteListener(Texture profileTexture)
            {
                Image fbImage = new Image(profileTexture);
                for(int i = 0; i < MAX_HIGH_SCORES; i++)
                {
                    if(scorer == i)
                    {
                        mHighScorePics[i] = fbImage;
                        mPictureReturnedCounter++;
                    }
                }
                // Layout waits until every filled slot has its picture: with two scores
                // mPictureCounter is 2, so the table is rebuilt when the second picture arrives,
                // in whatever order they come.
                if(mPictureReturnedCounter >= MAX_HIGH_SCORES || mPictureReturnedCounter >= mPictureCounter)
                {
                    setLayout();
                }
            }
        });
    }

    public void setLevel(int level)
    {
        mLevel = level;
    }

    @Override
    public void reset()
    {
        // Clears all cells, shows a header that depends on login state, and empties labels and
        // pictures so a new fetch starts at slot zero.
        clear();
        if(AssetLoader.getFacebookIntegration().isLoggedIn())
        {
            mHeader.setText("Loading high scores...");
        }
        else
        {
            mHeader.setText("Connect with Facebook\n to see friend scores!");
        }
        add(mHeader);
        for(int i = 0; i < MAX_HIGH_SCORES; i++)
        {
            mHighScoreLabels[i].setText("");
            mHighScorePics[i] = null;
        }
        mPictureCounter = 0;
        mPictureReturnedCounter = 0;
    }

    public void setLayout()
    {
        clear();
        mHeader.setText("High scores");
        // The header spans one column per filled slot, so it centres over the picture and label
        // rows.
        add(mHeader).colspan(mPictureCounter).center().pad(0);
        row();
        for(int i = 0; i < mPictureCounter; i++)
        {
            add(mHighScorePics[i]).padLeft(CELL_PADDING).padRight(CELL_PADDING).size(IMAGE_SIZE);
        }
        row();
        for(int i = 0; i < mPictureCounter; i++)
        {
            add(mHighScoreLabels[i]).padLeft(CELL_PADDING).padRight(CELL_PADDING);
        }
        invalidate();
    }
}
