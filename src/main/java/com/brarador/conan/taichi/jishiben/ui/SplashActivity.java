/*
 * Entry screen that lets the app go on only once two permissions are granted and a backend account
 * tied to the device exists. loadData checks the storage-write and phone-state permissions; if
 * either is missing, a dialog explains them and can request them, and onRequestPermissionsResult
 * chooses the next step. With both permissions granted, doBackup waits three seconds, then opens
 * MainActivity if a user is logged in, or else registers the device. Registration uses the device
 * ID as username and password, then logs in with the same pair. Login opens MainActivity unless
 * the returned user's title flag is true.
 */
package com.brarador.conan.taichi.jishiben.ui;

import adrt.ADRTLogCatReader;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.brarador.conan.taichi.jishiben.R;
import com.brarador.conan.taichi.jishiben.vo.User;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {
    /**
     * onRequestPermissionsResult checks this code so that it handles only the result of the
     * request made in doBackupl.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.brarador.sgame.yagamitaichi");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        loadData();
    }

    private void loadData() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE};
        boolean granted = checkPermissionAllGranted(permissions);
        // The flow stops here and picks up again from the dialog and then
        // onRequestPermissionsResult.
        if (!granted) {
            openAppDetails();
            return;
        } else {
            doBackup();
        }
    }
    private void doBackupl() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // Both permissions are requested together, and the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns false at the first permission not granted; an empty array returns true.
     */
    private boolean checkPermissionAllGranted(String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = true;
        if (requestCode == MY_PERMISSION_REQUEST_CODE) {
            // Every result must be granted. If grantResults is empty, the loop does not run,
            // granted stays true, and doBackup follows.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                doBackup();
            } else if (checkPermissionAllGranted(new String[]{Manifest.permission.READ_PHONE_STATE})) {
                registerDevice();
            } else {
                openAppDetails();
            }
        }
    }

    private void doBackup() {
        // The task cancels its own timer on its single run, and run executes on the Timer's
        // background thread rather than the main thread.
        final Timer timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                if (BmobUser.getCurrentUser() != null) {
                    // 允许用户使用应用
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                } else {
                    registerDevice();
                }

            }
        };
        // Waits 3000 ms before choosing between MainActivity and registration.
        timer.schedule(timerTask, 3000);
    }

    private void openAppDetails() {
        android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("获取sd卡写的权限，用于文件上传和下载，申请IMEI码用于激活设备，不会窃取个人隐私!");
        builder.setPositiveButton("去手动授权", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doBackupl();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling closes the splash screen, so the app goes no further without the
                // permissions.
                finish();
            }
        });
        builder.show();
    }


    private void registerDevice() {
        TelephonyManager tm = ((TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE));
        // The device ID is both username and password, here and in loginDevice, so one device
        // always uses the same credentials.
        String deviceId = tm.getDeviceId();
        User user = new User();
        user.setUsername(deviceId);
        user.setPassword(deviceId);
        user.setTitle(false);
        user.signUp(new SaveListener<User>() {

            @Override
            public void done(User s, BmobException e) {
                // Login follows whether or not sign-up succeeded, and a failed sign-up is not
                // reported.
                if (e == null) {
                    loginDevice();
                    Toast.makeText(SplashActivity.this, "设备注册成功", Toast.LENGTH_SHORT).show();
                } else {
                    loginDevice();
                }
            }
        });
    }

    private void loginDevice() {
        TelephonyManager tm = ((TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE));
        String deviceId = tm.getDeviceId();
        User user = new User();
        user.setUsername(deviceId);
        user.setPassword(deviceId);
        user.login(new SaveListener<User>() {

            @Override
            public void done(User s, BmobException e) {
                if (e == null) {

                    // A false title flag lets the user into MainActivity. A true flag shows a
                    // toast and logs out, leaving the splash screen open.
                    if (!s.getTitle()) {
                        // 允许用户使用应用
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    } else if (!s.getTitle()) {
                        Toast.makeText(SplashActivity.this, "设备登录" + e, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SplashActivity.this, "设备封号", Toast.LENGTH_SHORT).show();
                        BmobUser.logOut();
                    }
                } else {
                    // A login failure shows the exception and leaves the splash screen open, with
                    // no retry.
                    Toast.makeText(SplashActivity.this, "设备登录" + e, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
