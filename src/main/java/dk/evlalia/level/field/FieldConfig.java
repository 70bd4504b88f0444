/*
 * Settings for one kind of field as read from level JSON.
 */
package dk.evlalia.level.field;

public class FieldConfig {
    
    public boolean canFall = true;
    public int chance;
    public char identifier;
    public Class<? extends LevelField> fieldClass;
}
