package especial.core.model;

import java.io.Serializable;

public class SuggestionList implements Serializable {
}
