/*
 * Declares an empty class with no fields or methods.
 */
package global.ontrack.ontrackpersonal.managers;

public class MapManager {
}
