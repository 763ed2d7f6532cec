// Stand-in for the closed JPush SDK (cn.jpush.android.service.JCommonService), the service the app
// extends so JPush can run in its process. Here it is a plain service that binds to nothing.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
