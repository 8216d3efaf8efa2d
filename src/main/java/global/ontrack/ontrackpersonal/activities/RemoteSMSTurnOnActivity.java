/*
 * Turn-on variant of the SMS screen: its instance initializer swaps in the turn-on message,
 * command and confirmation before onCreate reads them.
 */
package global.ontrack.ontrackpersonal.activities;

import global.ontrack.ontrackpersonal.R;

public class RemoteSMSTurnOnActivity extends RemoteSMSTurnOffActivity
{
    {
        message = R.string.remote_sms_activity_turn_on_message;
        command = R.string.sms_turn_on_command;
        sent = R.string.remote_sms_activity_turn_on_sent;
    }
}
