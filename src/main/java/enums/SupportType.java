package enums;

/**
 * Where a structure can be placed: on the floor, on a wall, hung from the ceiling, or a
 * combination.
 */
public enum SupportType {
    floor,
    wall,
    ceiling,
    floor_and_wall,
    wall_or_ceiling,
    floor_or_wall_or_ceiling
}
