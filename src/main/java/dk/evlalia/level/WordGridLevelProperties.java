/*
 * Grid settings for GridLevel.initialize; placement is indexed [column][row], with row 0 at the
 * bottom.
 */
package dk.evlalia.level;

import dk.evlalia.level.field.FieldConfig;

public class WordGridLevelProperties extends LevelProperties
{
    public int width;
    public int height;
    public char[][] placement;
    public FieldConfig[] fieldConfig;
	public int distribution;
}
