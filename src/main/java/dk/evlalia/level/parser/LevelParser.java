/*
 * Builds LevelProperties from level JSON. If the JSON has a "parser" key, the named class is
 * created reflectively and parses the whole JSON itself. Otherwise the level class and the
 * "properties" object's moves, medal targets, level number and theme fill a plain LevelProperties.
 * Subclasses override parse(JsonValue) and call the protected parse with their own properties
 * object, so the shared keys are read in one place.
 */
package dk.evlalia.level.parser;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;

import dk.evlalia.level.Level;
import dk.evlalia.level.LevelProperties;
import dk.evlalia.level.exception.LevelException;

public class LevelParser {

    public LevelProperties parse(String json) {
        return parse(new JsonReader().parse(json));
    }

    public LevelProperties parse(JsonValue json) {
        LevelProperties properties;
        if (json.has("parser")){
            try {
                LevelParser parser = (LevelParser)Class.forName(json.getString("parser")).newInstance();
                properties = parser.parse(json);
            } catch (ReflectiveOperationException | ClassCastException e) {
                // Any reflection failure, or a class that is not a LevelParser, ends up as this
                // one error.
                throw new LevelException("The parser class should be a subclass of "+ LevelParser.class.getName()+" and have a public no arg constructor.");
            }
        } else {
            properties = parse(json, new LevelProperties());
        }

        return properties;
    }

    protected LevelProperties parse(JsonValue json, LevelProperties out) {
        JsonValue properties = json.get("properties");
        try {
            out.levelClass = (Class<? extends Level>)Class.forName(json.getString("class"));
        } catch (Exception e) {
            e.printStackTrace();
            throw new LevelException("Json needs to contain key \"class\" with the name of desired LevelClass");
        }

        // These reads give no defaults, so each of these keys must be present.
        out.moves = properties.getInt("moves");

        out.bronzeTarget = properties.getInt("bronze");
        out.silverTarget = properties.getInt("silver");
        out.goldTarget = properties.getInt("gold");

        out.levelNumber = properties.getInt("level");
        out.theme = properties.getString("theme");

        return out;
    }
}
