package com.brarador.conan.taichi.jishiben;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// The host's part, done as a phone does it: the device, the launcher intent, the screens that the app starts.
final class Host {
    // launches the manifest's launcher intent on a device not logged in
    static Activity launch(String deviceId, boolean granted) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        }
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(deviceId);
        BmobUser.logOut();
        return follow(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).get();
    }

    // starts the screen that an intent names, as the system does
    static ActivityController<? extends Activity> follow(Intent intent) throws Exception {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    // the next screen that an activity starts; the splash's 3 s Timer and the cloud's answers run meanwhile
    static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    // what MainActivity's list shows: each row's text and creation time
    static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.listView2_address);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.NickName)).getText() + " | " + ((TextView) row.findViewById(R.id.CreatedAt)).getText());
        }
        return rows;
    }
}
