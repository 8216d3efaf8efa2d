/*
 * An empty placeholder class with no fields, methods or behaviour.
 */
package global.ontrack.ontrackpersonal.fragments;

public class MaintenanceLongInputDialogFragment {
}
