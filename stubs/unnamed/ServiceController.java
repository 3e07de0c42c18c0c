package unnamed;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for the VPN tunnel's service control: start runs the tunnel service (TunnelService)
 * for the selected profile, stop asks it to stop.
 */
public class ServiceController {
    public static final ServiceController INSTANCE = new ServiceController();
    public static final ServiceConfig signUtil = ServiceConfig.config;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public void start() {
        ContextCompat.startForegroundService(signUtil.app, new Intent(signUtil.app, TunnelService.class));
    }

    public void stop() {
        signUtil.stopService();
    }

    public Handler getHandler() {
        return handler;
    }
}
