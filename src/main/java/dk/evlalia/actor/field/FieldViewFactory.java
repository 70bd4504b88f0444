/*
 * Picks the view subclass that matches a field model's runtime class.
 */
package dk.evlalia.actor.field;

import dk.evlalia.level.field.GridField;
import dk.evlalia.level.field.LetterField;
import dk.evlalia.level.field.LevelField;
import dk.evlalia.level.field.StoneField;

public class FieldViewFactory {
    /**
     * Letter and stone fields get their own views; any other non-null model is cast to GridField,
     * so a model of another class throws ClassCastException.
     */
    public static FieldView createFieldView(LevelField model) {
        if (model == null) throw new IllegalArgumentException("Arg cannot be null");
        return model instanceof LetterField ?
                new LetterView((LetterField) model) :
                model instanceof StoneField ?
                        new StoneView((StoneField) model) :
                        new GridView((GridField) model);
    }

}
