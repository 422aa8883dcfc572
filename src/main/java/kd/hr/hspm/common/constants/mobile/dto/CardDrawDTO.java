package kd.hr.hspm.common.constants.mobile.dto;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What a mobile info card shows: the fields of its title, bracket, tag and content parts, each a
 * configured label (LabelAp) or a field key ("entity.field"), and the fields already drawn on the
 * current card, so that no field is drawn twice.
 */
public class CardDrawDTO {

    /** The fields already drawn. */
    public Set<String> usedFieldSet = new HashSet<>();

    private final CardField titleField = new CardField();
    private final CardField bracketField = new CardField();
    private final CardField tagField = new CardField();
    private final CardField contentField = new CardField();

    public CardField getTitleField() {
        return titleField;
    }

    public CardField getBracketField() {
        return bracketField;
    }

    public CardField getTagField() {
        return tagField;
    }

    public CardField getContentField() {
        return contentField;
    }

    /** One part of the card: its fields in drawing order. */
    public static class CardField {

        private final List<Object> fields = new ArrayList<>();

        public List<Object> getFields() {
            return fields;
        }
    }
}
