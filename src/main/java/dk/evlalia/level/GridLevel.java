/*
 * Keeps a column-major grid of fields in which gravity pulls each field toward row 0 and removals
 * are refilled from the top. initialize registers the field configs, then drops placement entries
 * into each column until its top row is occupied. add places a field at the highest open slot and
 * fall slides it down. remove clears a slot, and fill either pulls fallable fields down or adds a
 * fresh field when nothing usable remains above. swap rewrites grid positions so each field's
 * stored position keeps matching its slot, and every field's action is refreshed after a removal
 * settles.
 */
package dk.evlalia.level;

import com.badlogic.gdx.Gdx;

import dk.evlalia.level.field.FieldConfig;
import dk.evlalia.level.field.FieldProvider;
import dk.evlalia.level.field.GridField;
import dk.evlalia.level.field.LevelField;

public abstract class GridLevel extends Level
{

    /**
     * Registers the configured field types in initialize and creates fields by character id in
     * obtainField.
     */
    private FieldProvider mFieldProvider = new FieldProvider();

    /**
     * Indexed [x][y]: x is the column from 0 to mWidth-1 and y is the row, with 0 at the bottom
     * and getTop() at the top; null marks an open slot.
     */
    private GridField[][] mFields;
    /**
     * Optional; when set, it is notified of each add and remove.
     */
    private GridCallback mGridCallback;
    private int mWidth;
    private int mHeight;
	/**
	 * Copied from the properties and only exposed through getDistribution.
	 */
	private int mDistribution;


    @Override
    public void initialize( LevelProperties args )
    {
        super.initialize( args );
        // This cast requires the properties to be WordGridLevelProperties.
        WordGridLevelProperties props = ( WordGridLevelProperties )args;
        mWidth = props.width;
        mHeight = props.height;
        mFields = new GridField[mWidth][mHeight];
		mDistribution = props.distribution;
        // Fields must be registered before obtainField is called below.
        for( FieldConfig field : props.fieldConfig )
        {
            mFieldProvider.addField( field );
        }
        for( int i = 0; i < mWidth; i++ )
        {
            // j advances only once the dropped field actually occupies row j, so each column is
            // stacked bottom-up. For example, with height 3 and placement[i] = {'A','B','C'}, A
            // falls to row 0, B to row 1 and C stays at row 2, which ends the loop.
            for( int j = 0; mFields[i][getTop()] == null; )
            {
                GridField f = obtainField( props.placement[i][j] );
                add( f, i );
                if( mFields[i][j] != null )
                {
                    j++;
                }
            }
        }
        updateAllActions();
        printField();
    }

    private void updateAllActions()
    {
        for( GridField[] fieldRow : mFields )
        {
            for( GridField field : fieldRow )
            {
                if( field != null )
                {
                    field.updateAction();
                }
            }
        }
    }

    /**
     * The provider's result is cast, so every configured field class used in a grid must be a
     * GridField; the level is attached before the field is placed.
     */
    private GridField obtainField(char id )
    {
        GridField f = ( GridField )mFieldProvider.obtain( id );
        f.setLevel( this );
        return f;
    }

    private GridField obtainField( )
    {
        // Refill fields created during fill use the '#' id.
        return obtainField( '#' );
    }

    public GridField[][] getFields()
    {
        return mFields;
    }

    public void printField()
    {
        Gdx.app.log( "Field", "\n" + fieldsToString() );
    }

    /**
     * Renders rows from top to bottom and columns from left to right, appending each field's name
     * or '@' for an open slot.
     */
    private String fieldsToString()
    {
        StringBuilder builder = new StringBuilder();
        for( int i = getTop(); i >= 0; i-- )
        {
            for( int j = 0; j < mFields.length; j++ )
            {
                LevelField lf = mFields[j][i];
                if( lf != null )
                {
                    builder.append( lf.getName() );
                }
                else
                {
                    builder.append( "@" );
                }
            }
            builder.append( "\n" );
        }
        return builder.toString();
    }

    /**
     * Either slot may be null; positions are rewritten for whatever ends up in each slot, so
     * getPosX and getPosY keep matching the array.
     */
    public void swap( int x1, int y1, int x2, int y2 )
    {
        GridField tmp = mFields[x2][y2];
        mFields[x2][y2] = mFields[x1][y1];
        mFields[x1][y1] = tmp;
        if( mFields[x1][y1] != null )
            mFields[x1][y1].setGridPosition( x1, y1 );
        if( mFields[x2][y2] != null )
            mFields[x2][y2].setGridPosition( x2, y2 );
    }

    /**
     * Moves f down one row at a time while the slot below is open, stopping at the first occupied
     * slot or at row 0.
     */
    private void fall( GridField f )
    {
        int x = f.getPosX();
        int yStart = f.getPosY();
        for( int y = yStart - 1; y >= getBottom(); y-- )
        {
            if( mFields[x][y] == null )
            {
                swap( x, y + 1, x, y );
            }
            else
            {
                return;
            }
        }
    }

    public int getBottom()
    {
        return 0;
    }

    /**
     * Scans the column upward and returns the row of the first field whose name is not
     * EMPTY_FIELD, 0 if an open slot comes first, or getTop() when every slot holds EMPTY_FIELD.
     */
    public int getBottom(int col )
    {
        for( int y = 0; y < mHeight; y++ )
        {
            GridField field = mFields[col][y];
            if( field == null )
            {
                return 0;
            }
            else if( !field.getName().equals( LevelField.EMPTY_FIELD ) )
            {
                return y;
            }
        }
        return getTop();
    }

    public int getTop()
    {
        return mHeight - 1;
    }

    /**
     * The callback sees the field before its slot is cleared; refilling then runs, and actions are
     * refreshed on the settled grid.
     */
    public void remove(GridField field )
    {
        onRemove( field );
        int posX = field.getPosX();
        int posY = field.getPosY();
        mFields[posX][posY] = null;
        fill( posX, posY );
        updateAllActions();
    }

    /**
     * Recursively refills the open slot at posY. If the slot above is also open, it is filled
     * first, which may already drop something into posY. Otherwise the nearest field above that
     * canFall is swapped down and its vacated slot is filled in turn. When only EMPTY_FIELD
     * entries remain above, or posY is the top, a new '#' field is added and falls.
     */
    private void fill( int posX, int posY )
    {
        if( !isDoneSwapping( posX, posY ) )
        {
            // posY + 1 stays in range because isDoneSwapping returns true for the top row.
            GridField above = mFields[posX][posY + 1];
            if( above == null )
            {
                fill( posX, posY + 1 );
                if( mFields[posX][posY] != null )
                {
                    return;
                }
            }
            for( int tmpY = posY + 1; tmpY <= getTop(); tmpY++ )
            {
                GridField field = mFields[posX][tmpY];
                if( field != null && field.canFall() )
                {
                    swap( posX, posY, posX, tmpY );
                    fill( posX, tmpY );
                    return;
                }
            }
        }
        else
        {
            add( obtainField(), posX );
        }
    }

    /**
     * True when posY is the top row or every slot above it holds an EMPTY_FIELD field; an open
     * slot or any other field above makes it false.
     */
    private boolean isDoneSwapping( int posX, int posY )
    {
        if( posY != getTop() )
        {
            int yPlace = posY + 1;
            while( yPlace <= getTop() )
            {
                if( mFields[posX][yPlace] != null )
                {
                    if( mFields[posX][yPlace].getName().equals( LevelField.EMPTY_FIELD ) )
                    {
                        yPlace++;
                    }
                    else
                    {
                        return false;
                    }
                }
                else
                {
                    return false;
                }
            }
            return true;
        }
        else
        {
            return true;
        }
    }

    private void onRemove( GridField field )
    {
        if( mGridCallback != null )
        {
            mGridCallback.onFieldRemoved( field );
        }
    }

    /**
     * Scans down from the top, skipping EMPTY_FIELD fields, and places the field in the first open
     * slot, then lets it fall; meeting any other field first throws IllegalStateException. If the
     * column holds only EMPTY_FIELD fields, nothing is placed. The callback fires after falling,
     * with the final position, and reset runs last.
     */
    public void add(GridField field, int x )
    {
        int yPlace = getTop();
        while( yPlace >= getBottom() )
        {
            GridField oldField = mFields[x][yPlace];
            if( oldField != null )
            {
                if( !oldField.getName().equals( LevelField.EMPTY_FIELD ) )
                {
                    throw new IllegalStateException( "Can't insert field on occupied space \"" + oldField.getName() + "\"" );
                }
                else
                {
                    yPlace--;
                }
            }
            else
            {
                mFields[x][yPlace] = field;
                field.setGridPosition( x, yPlace );
                fall( field );
                onAdd( field );
                field.reset();
                return;
            }
        }
    }

    private void onAdd(GridField field )
    {
        if( mGridCallback != null )
        {
            mGridCallback.onFieldAdded( field );
        }
    }

    public void setGridCallback(GridCallback gridCallback )
    {
        mGridCallback = gridCallback;
    }

    public int getLeft()
    {
        return 0;
    }

    public int getRight()
    {
        return mWidth - 1;
    }

    public int getWidth()
    {
        return mWidth;
    }

    /**
     * Changes only the stored width that getRight and getWidth report; the grid array keeps the
     * size chosen in initialize.
     */
    public void setWidth(int width )
    {
        this.mWidth = width;
    }


    /**
     * onFieldAdded runs after the field has settled, and onFieldRemoved runs before its slot is
     * cleared.
     */
    public interface GridCallback
    {
        public void onFieldAdded(GridField field );

        public void onFieldRemoved(GridField field );
    }

	public int getDistribution()
	{
		return mDistribution;
	}
}
