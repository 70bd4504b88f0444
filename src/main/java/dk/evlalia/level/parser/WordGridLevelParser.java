/*
 * Reads a word grid level: the shared keys, then grid width and height, an optional distribution,
 * one FieldConfig per entry of the "fields" array, and a placement grid of field identifiers.
 * Field entries default to chance 0, canFall true and identifier '#'. Without "fields_placement"
 * every cell gets '#'.
 */
package dk.evlalia.level.parser;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonValue;

import dk.evlalia.level.WordGridLevelProperties;
import dk.evlalia.level.exception.LevelException;
import dk.evlalia.level.field.FieldConfig;
import dk.evlalia.level.field.LevelField;

import java.util.Arrays;

public class WordGridLevelParser extends LevelParser{

    @Override
    public WordGridLevelProperties parse(JsonValue json) {
        // The base parse returns the object it was given, so this cast holds.
        WordGridLevelProperties properties = (WordGridLevelProperties) parse(json, new WordGridLevelProperties());

        JsonValue fields_config = json.get("fields_config");
        properties.width = fields_config.getInt("width");
        properties.height = fields_config.getInt("height");
        // Left at the properties default when the key is absent.
        if (fields_config.has("distribution"))
            properties.distribution = fields_config.getInt("distribution");

        JsonValue fields = json.get("fields");
        properties.fieldConfig = new FieldConfig[fields.size];

        for (int i = 0; i < fields.size; i++) {
            FieldConfig conf = new FieldConfig();
            JsonValue field = fields.get(i);
            conf.chance = field.getInt("chance", 0);
            conf.canFall = field.getBoolean("canFall", conf.canFall);
            conf.identifier = field.getChar("identifier", '#');

            try {
                // Only a missing class is caught here, and the cast is unchecked.
                conf.fieldClass = (Class<? extends LevelField>) Class.forName(field.getString("class"));
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new LevelException(field.getString("class") + " does not extend " + LevelField.class.getName());
            }
            properties.fieldConfig[i] = conf;
        }

        properties.placement = new char[properties.width][properties.height];

        String placementConf;

        if (json.has("fields_placement")) {
            // Whitespace is stripped so the layout can be written as spaced rows.
            placementConf = json.getString("fields_placement").replaceAll("\\s+", "");
        } else {
            char[] def = new char[properties.width * properties.height];
            Arrays.fill(def, '#');
            placementConf = new String(def);
        }

        Gdx.app.log("lel", placementConf);
        for (int i = 0; i < placementConf.length(); i++) {
            // Characters fill the grid row by row: with width 3, index 4 lands in column 1, row 1.
            properties.placement[i % properties.width][i / properties.width] = placementConf.charAt(i);
        }

        return properties;
    }
}
