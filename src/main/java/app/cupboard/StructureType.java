/*
 * Maps each door structure name to the StructureBuilder that lays out its parts; CupboardDoor
 * looks a type up by a scene id and calls its builder. Each constant creates its builder once, so
 * a single instance serves every door of that type.
 */
package app.cupboard;

import app.shelving.AdaptiveBarLayout;
import app.shelving.ConditionalPanelBuilder;
import app.shelving.ConditionalShelfBuilder;
import app.shelving.FourBarLayout;
import app.shelving.LeftBarLayout;
import app.shelving.RepeatingBarLayout;
import app.shelving.RightBarLayout;
import app.shelving.SinglePanelBuilder;
import app.shelving.ThreeBarLayout;
import app.shelving.TripleShelfBuilder;
import app.shelving.TwoBarLayout;

/**
 * All structure types.
 */
public enum StructureType {
  STRUCT_PLEIN(new SinglePanelBuilder()),
  STRUCT_2H(new ThreeBarLayout()),
  STRUCT_3H(new FourBarLayout()),
  STRUCT_TEMPO(new ConditionalPanelBuilder()),
  STRUCT_PIANO(new ConditionalShelfBuilder()),
  STRUCT_MEZZO(new TripleShelfBuilder()),
  STRUCT_ATELIER(new AdaptiveBarLayout()),
  STRUCT_ATELIER_2(new RepeatingBarLayout()),
  STRUCT_MELI(new LeftBarLayout()),
  STRUCT_MELO(new RightBarLayout()),
  STRUCT_MEDIO(new TwoBarLayout());

  /**
   * The structure builder to use
   */
  private final StructureBuilder builder;

  StructureType(StructureBuilder builder) {
    this.builder = builder;
  }

  /**
   * Compares the upper-cased input with the full constant name, so "struct_atelier_2" finds
   * STRUCT_ATELIER_2 but "atelier_2" throws the unchecked StructureNotFoundException; a null name
   * fails on toUpperCase.
   */
  public static StructureType getStructureByName(String type) {
    for (StructureType st : StructureType.values()) {
      if (type.toUpperCase().equals(st.name())) {
        return st;
      }
    }
    throw new StructureNotFoundException("The structure "
      + type.toUpperCase()
      + " is not available on this version");
  }

  public StructureBuilder getBuilder() {
    return builder;
  }

  public static final class StructureNotFoundException extends RuntimeException {
    public StructureNotFoundException(String message) {
      super(message);
    }
  }
}
