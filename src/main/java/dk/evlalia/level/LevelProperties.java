/*
 * Level settings from the parser; levelClass chooses what LevelFactory instantiates.
 */
package dk.evlalia.level;

public class LevelProperties
{
    public Class<? extends Level> levelClass;
    public String theme;
    public int levelNumber;
    public int bronzeTarget;
    public int silverTarget;
    public int goldTarget;
    public int moves;
}
