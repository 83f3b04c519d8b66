/*
 * Forwards every broadcast it receives to RecoIntentService. It points the same intent at that
 * service and starts it through WakefulBroadcastReceiver, which holds a wake lock until the
 * service releases it.
 */
package ly.recommend.recommendly.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class RecoBroadcastReceivers extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(),
        		RecoIntentService.class.getName());

        startWakefulService(context, (intent.setComponent(comp)));

        setResultCode(Activity.RESULT_OK);

    }
}
