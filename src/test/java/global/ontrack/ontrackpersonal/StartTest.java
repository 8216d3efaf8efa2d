/*
 * Two launch checks. With a fresh server and no saved session, five seconds of launching end on
 * LoginActivity. After Jobs.signedIn, the main map shows and OnTrackManager holds the loaded user,
 * first name Ana, with more than one vehicle.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import global.ontrack.ontrackpersonal.activities.LoginActivity;
import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.managers.OnTrackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.Host;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void withoutSessionTheLauncherEndsOnLogin() throws Exception {
        Jobs.fresh();
        assertEquals(LoginActivity.class, Host.launch(5000).getClass());
    }

    @Test
    public void withSavedSessionTheProfileLoadsAndTheMainMapShows() throws Exception {
        assertEquals(MainActivity.class, Jobs.signedIn().getClass());
        assertEquals("Ana", OnTrackManager.getInstance().getUser().getFirstName());
        assertTrue(OnTrackManager.getInstance().getUser().getVehicles().size() > 1);
    }
}
