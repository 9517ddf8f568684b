package especial.core.model;

import java.io.Serializable;

public class Term implements Serializable {
}
