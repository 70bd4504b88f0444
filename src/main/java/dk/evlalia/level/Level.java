/*
 * Base for all levels: stores the properties it was initialized with and the running score, and
 * forwards score, moves, text and completion events to one listener of each kind. Every listener
 * is optional, each notification is skipped while its listener is null, and a setter replaces any
 * earlier listener.
 */
package dk.evlalia.level;

import dk.evlalia.actor.OnLevelCompleteListener;
import dk.evlalia.actor.OnMovesChangedListener;
import dk.evlalia.actor.OnScoreChangedListener;
import dk.evlalia.actor.OnTextChangedListener;

public abstract class Level
{
    private int mScore;
    private LevelProperties mLevelProperties;
    private OnScoreChangedListener mOnScoreChangedListener;
    private OnMovesChangedListener mOnMovesChangedListener;
    private OnTextChangedListener mOnTextChangedListener;
    private OnLevelCompleteListener mOnLevelCompleteListener;

    /**
     * Subclasses that override this must call it so that getLevelProperties works.
     */
    public void initialize( LevelProperties args )
    {
        this.mLevelProperties = args;
    }


    /**
     * Notifies only on an actual change, so setting the same score twice fires once.
     */
    public void setScore( int score )
    {
        if( mScore != score )
        {
            this.mScore = score;
            if( mOnScoreChangedListener != null )
            {
                mOnScoreChangedListener.onScoreChanged( score );
            }
        }
    }

    public void setText( String text, boolean valid )
    {
        if( mOnTextChangedListener != null )
        {
            mOnTextChangedListener.OnTextChanged( text, valid );
        }
    }

    /**
     * Moves are not stored here; the value is only forwarded.
     */
    public void setMoves( int moves )
    {
        if( mOnMovesChangedListener != null )
        {
            mOnMovesChangedListener.onMovesChanged( moves );
        }
    }

    public void notifyLevelComplete( int level, int score, String word, int stars )
    {
        if( mOnLevelCompleteListener != null )
        {
            mOnLevelCompleteListener.onLevelComplete( level, score, word, stars );
        }
    }

    public void setOnScoreChangedListener( OnScoreChangedListener listener )
    {
        this.mOnScoreChangedListener = listener;
    }

    public void setOnMovesChangedListener( OnMovesChangedListener listener )
    {
        this.mOnMovesChangedListener = listener;
    }

    public void setOnTextChangedListener( OnTextChangedListener listener )
    {
        this.mOnTextChangedListener = listener;
    }

    public void setOnLevelCompletedListener( OnLevelCompleteListener listener )
    {
        this.mOnLevelCompleteListener = listener;
    }

    public LevelProperties getLevelProperties()
    {
        return mLevelProperties;
    }

    public int getScore()
    {
        return mScore;
    }

    /**
     * Text describing the level's limit; for example, WordGridLevel reports its remaining moves.
     */
    public abstract String getConstrains();
}
