package model.parttype;

public enum PartType {

    DOOR_HORIZONTAL("_h_"),
    DOOR_TRAVERSE("traverse"),
    BOTTOM_RAIL("_railbas_"),
    TOP_RAIL("_railhaut")
    ;

    private final String namePart;

    PartType(final String namePart) {
        this.namePart = namePart;
    }

    /**
     * Definit le type de la piece.
     * @param code Nom de la piece.
     * @return Le type de la piece, ou null si aucun ne correspond.
     */
    public static PartType defineType(final String code) {
        // Constants are tried in declaration order, and the first whose fragment appears in the
        // lowercased code wins.
        for (final PartType type : values()) {
            if (code.toLowerCase().contains(type.namePart)) {
                return type;
            }
        }
        return null;
    }
}
