/*
 * Builds levels and fields by reflection from the class named in their properties, then
 * initializes each with those properties; reflection failures become a LevelException whose
 * message names the class.
 */
package dk.evlalia.level;

import dk.evlalia.level.exception.LevelException;
import dk.evlalia.level.field.FieldConfig;
import dk.evlalia.level.field.LevelField;

public class LevelFactory
{


    /**
     * The class needs an accessible no-argument constructor, and initialize runs before the level
     * is returned, so callers receive a ready level.
     */
    public static Level createLevel( LevelProperties properties )
    {
        String className = properties.levelClass.getName();
        try
        {
            Level level = properties.levelClass.newInstance();
            level.initialize( properties );
            return level;
        }
        catch( IllegalAccessException | InstantiationException e )
        {
            throw new LevelException( className + " need to have a public no-argument constructor" );
        }
        catch( ClassCastException e )
        {
            e.printStackTrace();
            throw new LevelException( className + " need to extend " + Level.class.getName() );
        }
    }

    /**
     * Follows the same pattern for fields: the config is passed to initialize before the field is
     * handed out.
     */
    public static LevelField createField( FieldConfig config )
    {
        String className = config.fieldClass.getName();
        try
        {
            LevelField field = config.fieldClass.newInstance();
            field.initialize( config );
            return field;
        }
        catch( IllegalAccessException | InstantiationException e )
        {
            throw new LevelException( className + " need to have a public no-argument constructor" );
        }
        catch( ClassCastException e )
        {
            throw new LevelException( className + " need to extend " + LevelField.class.getName() );
        }
    }
}
