/*
 * Abstract base for screens that edit one piece of information: changeType holds one of the
 * CHANGE_ constants, and subclasses implement both requesting the change and applying the new
 * value.
 */
package global.ontrack.ontrackpersonal.activities;

import android.os.Bundle;

public abstract class UpdatableActivity extends BaseActivity {
    public static final int CHANGE_USER_NAME = 0;
    public static final int CHANGE_MOBILE_PHONE = 1;
    public static final int CHANGE_ALIAS = 2;
    public static final int CHANGE_SPEED_LIMIT = 3;
    protected int changeType;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void requestUpdateInformation(String value);
    public abstract void updateInformation(String value);
}
