/*
 * Word game played on the letter grid. addLetter appends a tapped letter to the current selection,
 * and selectionChanged rescores it. wordSelected commits a valid word by adding its score,
 * spending a move and removing its letters so the grid refills. Once moves reach zero, the level
 * reports completion with its best word and a star count taken from the score thresholds.
 */
package dk.evlalia.level;

import dk.evlalia.level.field.LetterField;
import dk.evlalia.spellchecker.Spellchecker;

import java.util.LinkedList;

public class WordGridLevel extends GridLevel
{
    /**
     * One weight per letter from A to Z; SUMMED_WEIGHTS holds their running totals, ending at 100.
     */
    public static final double[] WEIGHTED_CHARS =
            {7.984314, 1.8498838, 4.0349135, 3.2149262, 10.973915, 1.1495618, 2.6339638, 2.5216634, 9.051415, 0.17419337,
                    0.87588924, 5.23473, 2.9173284, 6.896416, 6.629116, 2.9436197, 0.16640903, 6.901224, 9.885063, 6.5223484,
                    3.3024237, 0.93060845, 0.72233963, 0.28138047, 1.7069042, 0.4954494};

    public static final double[] SUMMED_WEIGHTS = {7.984314, 9.8341978, 13.8691113, 17.0840375, 28.0579525, 29.2075143,
            31.8414781, 34.3631415, 43.414556499999996, 43.588749869999994, 44.46463910999999, 49.69936910999999,
            52.616697509999995,
            59.51311351, 66.14222950999999, 69.08584920999999, 69.25225823999999, 76.15348223999999, 86.03854523999999,
            92.56089363999999, 95.86331734, 96.79392578999999, 97.51626541999998, 97.79764588999998, 99.50455008999998,
            100.0};


    /**
     * Points per letter, indexed by the letter minus 'A'.
     */
    private static final int[] LETTER_VALUES =
            {1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10};
    private LinkedList<LetterField> mCurrentWord = new LinkedList<>();
    private int mCurrentWordScore;
    private String mBestWord;
    private int mBestWordScore;
    private boolean mCurrentWordIsLegit;
    private int mMoves;
    private Spellchecker mSpellchecker;


    public WordGridLevel()
    {
        mSpellchecker = new Spellchecker();
    }

    @Override
    public void initialize( LevelProperties args )
    {
        super.initialize( args );
        mMoves = args.moves;
    }


    /**
     * Picks the first letter whose running total exceeds a random value in [0, 100); for example,
     * 8.5 lies between 7.98 and 9.83, giving index 1, which is 'B'.
     */
    public static char getWeightedChar()
    {
        double rand = Math.random() * 100;
        for( int p = 0; p < WEIGHTED_CHARS.length; p++ )
        {
            if( rand < SUMMED_WEIGHTS[ p ] )
            {
                return ( char ) ( p + 65 );
            }
        }
        throw new RuntimeException( "should not happen" );
    }

    public static char getRandomChar()
    {
        double rand = Math.random();
        int number = ( int ) ( 25 * rand );
        return ( char ) ( number + 65 );
    }

	public LinkedList<LetterField> getCurrentWord()
	{
		return mCurrentWord;
	}

    public boolean isWordLegit( String word )
    {
        // Short words are rejected before the spellchecker is consulted.
        return  word.length()>=3 && mSpellchecker.wordExists( word );
    }

    public void wordSelected()
    {
        for( LetterField f : mCurrentWord )
        {
            f.setHit( false );
        }
        // The best word takes mLatestWord, which the last selectionChanged set.
        if( mCurrentWordIsLegit )
        {
            if( mCurrentWordScore > mBestWordScore )
            {
                mBestWord = mLatestWord;
                mBestWordScore = mCurrentWordScore;
            }

            mMoves--;
            setScore( getScore() + mCurrentWordScore );
            setMoves( mMoves );

            // Removes each selected letter from the grid, which refills its column; this must
            // happen before the list is cleared below.
            resetMarkedLetters();
			if (mMoves<=0){
				levelComplete();
			}
        }
        // Clears the shown text whether or not the word counted, then resets the state for the
        // next selection.
        setText( null, mCurrentWordIsLegit );
        mCurrentWordIsLegit = false;
        mCurrentWordScore = 0;
        mCurrentWord.clear();
		
    }
	
	public void levelComplete(){
		String s = mBestWord + " (" + mBestWordScore + ")";
        notifyLevelComplete( getLevelProperties().levelNumber, getScore(), mBestWord == null ? "none" : s, starCount() );
	}

    private int starCount()
    {
        LevelProperties p = this.getLevelProperties();
		int score = getScore();
        // The highest threshold is checked first; for example, targets 50/100/150 and a score of
        // 120 give 2 stars.
        return score >= p.goldTarget ? 3 : score >= p.silverTarget ? 2 : score >= p.bronzeTarget ? 1 : 0;
    }


	private String mLatestWord;

	/**
	 * Ignored once no moves remain. Each letter counts double its value, and a valid word scores
	 * length × sum × 0.5 + length; for CAT, (3+1+1)×2 = 10, then 3×10×0.5+3 = 18.
	 */
	public void selectionChanged()
    {
        if( mMoves > 0 )
        {
            mLatestWord = "";
            int score = 0;
            for( LetterField l : mCurrentWord )
            {
                String letter = l.getLetter();
                mLatestWord += letter;
                score += LETTER_VALUES[ letter.charAt( 0 ) - 65 ] * 2;
            }
            mCurrentWordIsLegit = isWordLegit( mLatestWord );
            if( mCurrentWordIsLegit )
            {

                mCurrentWordScore = ( int ) ( mLatestWord.length() * score * .5f + mLatestWord.length() );
            }
            else
            {
                mCurrentWordScore = 0;
            }

            for( LetterField l : mCurrentWord )
            {
                l.setLegit( mCurrentWordIsLegit );
            }
            // The score is shown only when it is positive.
            setText( mLatestWord + " " + ( mCurrentWordScore > 0 ? mCurrentWordScore : "" ), mCurrentWordIsLegit );
        }
    }

    private void resetMarkedLetters()
    {
        for( LetterField f : mCurrentWord )
        {
            remove( f );
        }
    }

    @Override
    public String getConstrains()
    {
        return "Moves\n" + mMoves;
    }

    public void addLetter( LetterField letterField )
    {
        letterField.setHit( true );
        mCurrentWord.add( letterField );
        selectionChanged();
    }
}
