/*
 * Checks the splash screen's ways out against the in-process cloud: a new device registers, a
 * known or logged-in device goes on, a banned or refused device stays, and missing permissions
 * bring a dialog. Host.launch logs out first and names the device, so every launch starts without
 * a current user. register seeds the user table directly. The stub stores the row before it
 * answers, so its listener can be empty. Host.next polls the looper for up to ten seconds, which
 * covers the splash's timer and the cloud's answers.
 */
package com.brarador.conan.taichi.jishiben;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.brarador.conan.taichi.jishiben.ui.MainActivity;
import com.brarador.conan.taichi.jishiben.vo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void newDeviceRegistersAndGoesToTheList() throws Exception {
        Activity splash = Host.launch("start-new", true);
        assertEquals(MainActivity.class.getName(), Host.next(splash).getComponent().getClassName());
        // The registration toast and a current user with an objectId show that the device signed
        // up.
        assertEquals("设备注册成功", ShadowToast.getTextOfLatestToast());
        assertNotNull(BmobUser.getCurrentUser(User.class).getObjectId());
    }

    @Test
    public void registeredOrLoggedInDeviceGoesOnToTheList() throws Exception {
        // The first launch registers "start-again" and waits for the list. The toast reset then
        // makes the count below see only the second launch.
        Host.next(Host.launch("start-again", true));
        ShadowToast.reset();
        // registered before, logged out: signs in again without the registration toast
        Activity splash = Host.launch("start-again", true);
        assertEquals(MainActivity.class.getName(), Host.next(splash).getComponent().getClassName());
        // Not one toast appears, so this path neither registers again nor reports an error.
        assertEquals(0, ShadowToast.shownToastCount());
        // still logged in: straight on, and the splash finishes
        splash = Host.follow(splash.getIntent()).get();
        assertEquals(MainActivity.class.getName(), Host.next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void bannedOrRefusedDeviceStaysOnTheSplash() throws Exception {
        // This seeds a banned user whose password equals its name. Unlike start-taken below, only
        // the title flag can stop it.
        register("start-banned", "start-banned", true);
        Activity splash = Host.launch("start-banned", true);
        // The toast comes only after the timer and the cloud's answers, so the test polls instead
        // of reading it once.
        assertTrue(Host.await(() -> "设备封号".equals(ShadowToast.getTextOfLatestToast())));
        // The banned device is not left logged in.
        assertNull(BmobUser.getCurrentUser());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // the device's name taken under another password: the login fails and says so
        register("start-taken", "another password", false);
        splash = Host.launch("start-taken", true);
        assertTrue(Host.await(() -> ShadowToast.getTextOfLatestToast().startsWith("设备登录")));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutPermissionsTheDialogAsksOrCloses() throws Exception {
        // Without the permissions, the splash shows a dialog whose message mentions IMEI.
        Activity splash = Host.launch("start-denied", false);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("IMEI"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The positive button requests storage first and phone state second. The result below
        // relies on that order.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        // the phone-state permission denied: the dialog explains again
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // A second dialog, not the first one again, must be showing.
        assertNotSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        splash = Host.launch("start-denied", false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button of a fresh launch's dialog closes the splash.
        assertTrue(splash.isFinishing());
    }

    private static void register(String name, String password, boolean banned) {
        User user = new User();
        user.setUsername(name);
        user.setPassword(password);
        // A true title marks the device as banned.
        user.setTitle(banned);
        // In the stub, signUp also makes this user current, and Host.launch logs it out again.
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
            }
        });
    }
}
