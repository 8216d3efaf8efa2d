package global.ontrack.ontrackpersonal.activities;

public class RemoteSMSTurnOffActivity extends BaseActivity
{
    /**
     * Has an empty body and sends nothing.
     */
    public void sendSMS()
    {
    }
}
