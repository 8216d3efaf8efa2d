/*
 * Robolectric tests for what the app shows at launch, depending on the StubServer's state: a
 * maintenance screen, a mandatory-update dialog, and the help dialog. Each test prepares a server
 * through Jobs.fresh or Jobs.signedIn, then launches through start, which writes the saved login
 * and session token first so the launch takes the signed-in path. fragments collects the dialog
 * fragments on the current screen, so assertions can check which dialogs are up and that no other
 * dialog is.
 */
package global.ontrack.ontrackpersonal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import global.ontrack.ontrackpersonal.activities.MainActivity;
import global.ontrack.ontrackpersonal.activities.OTMaintenanceActivity;
import global.ontrack.ontrackpersonal.fragments.HelpDialogFragment;
import global.ontrack.ontrackpersonal.fragments.UpdateVersionDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubhost.Host;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceModeTest {
    /**
     * Writes the login and token into the same "OnTrack" preferences the app reads, using commit
     * so they are on disk before Host.launch runs; the activity returned is whichever screen the
     * launch ended on.
     */
    private static Activity start() {
        Host.app().getSharedPreferences("OnTrack", Context.MODE_PRIVATE).edit()
                .putString("USER_LOGIN", Jobs.EMAIL).putString("SESSION_TOKEN", Jobs.TOKEN).commit();
        return Host.launch(10000);
    }

    private static List<Class<?>> fragments() {
        List<Class<?>> shown = new ArrayList<>();
        // Only DialogFragment instances are kept, so other fragments hosted by the activity cannot
        // break the equality checks on the list.
        for (Fragment f : ((FragmentActivity) Host.current()).getSupportFragmentManager().getFragments()) if (f instanceof DialogFragment) shown.add(f.getClass());
        return shown;
    }

    @Test
    public void requestUnderMaintenanceShowsTheMaintenanceScreenWithTheServerMessage() throws Exception {
        StubServer server = Jobs.fresh();
        server.maintenance(true);
        assertEquals(OTMaintenanceActivity.class, start().getClass());
        assertTrue(Host.texts().contains(server.db().getString("maintenance_message")));
    }

    @Test
    public void newerMandatoryVersionShowsOnlyTheUpdateDialog() throws Exception {
        StubServer server = Jobs.fresh();
        // With the terms left unaccepted, this checks that the update dialog wins: the list must
        // hold only that dialog, with nothing shown next to it.
        server.db().getJSONObject("terms").put("accepted", false);
        server.db().getJSONArray("versions").getJSONObject(0).put("version", "2.1.0");
        assertEquals(MainActivity.class, start().getClass());
        assertEquals(List.of(UpdateVersionDialogFragment.class), fragments());
        Host.dialogs().get(0).findViewById(R.id.b_update).performClick();
        Host.settle(500);
        assertTrue(Host.outside.get(0).getDataString().endsWith("details?id=" + Host.app().getPackageName()));
        // A second fresh server with the same newer version but mandatory set to 0 must launch
        // without the update dialog.
        Jobs.fresh().db().getJSONArray("versions").getJSONObject(0).put("version", "2.1.0").put("mandatory", 0);
        start();
        assertTrue(!fragments().contains(UpdateVersionDialogFragment.class));
    }

    @Test
    public void helpOpensInGroupMode() throws Exception {
        Jobs.signedIn().findViewById(R.id.iv_help).performClick();
        Host.settle(1000);
        assertEquals(List.of(HelpDialogFragment.class), fragments());
        Host.dialogs().get(0).findViewById(R.id.b_close).performClick();
        Host.settle(1000);
        assertTrue(fragments().isEmpty());
    }
}
