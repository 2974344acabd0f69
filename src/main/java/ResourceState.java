/**
 * Set before the menu loads its images to fetch only the number sheet, cursor, arrow and add/remove
 * images; EquipmentCanvas.loadImages clears it.
 */
public final class ResourceState {
    public static boolean partialLoad;
}
