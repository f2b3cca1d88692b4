package via.rider;

import android.app.Application;

public class ViaRiderApplication extends Application {

    private static ViaRiderApplication sInstance;

    public static ViaRiderApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
