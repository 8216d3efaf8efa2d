package global.ontrack.ontrackpersonal.activities;

public class RemoteSMSTurnOnActivity extends BaseActivity
{
    /**
     * Has an empty body and sends nothing.
     */
    public void sendSMS()
    {
    }
}
