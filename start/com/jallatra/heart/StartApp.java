package com.jallatra.heart;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.jallatra.heart.activity.common.SplshAct;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.util.PrefsUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, as a phone would: the manifest's Application, the launcher
 * activity, every permission granted as a user grants it, Bluetooth on. It lets each screen's delays pass,
 * follows every screen that a screen starts, prints each one's class and texts and writes a PNG of it
 * under target/screens/. With -Dphone=setup the phone is already set up: the guide done and a simulated band
 * (stubs/.../SimulatedBand) bound, holding today's and yesterday's data; the main frame's tabs are then each
 * shown in turn. Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(asked);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if ("setup".equals(System.getProperty("phone"))) {
            setUpPhone(app);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity screen = Robolectric.buildActivity(SplshAct.class).setup().get();
        for (int n = 1; screen != null && n <= 20; n++) {
            settle(app, 3);
            show(screen, new File(dir, String.format("%02d-%s.png", n, screen.getClass().getSimpleName())));
            RadioGroup tabs = screen.findViewById(R.id.rgTabs);
            for (int i = 0; tabs != null && i < tabs.getChildCount(); i++) {
                tabs.getChildAt(i).performClick();
                settle(app, 3);
                show(screen, new File(dir, String.format("%02d-%s-tab%d.png", n, screen.getClass().getSimpleName(), i)));
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    /** A phone whose user finished the guide and bound a band, which holds today's and yesterday's data. */
    private static void setUpPhone(Application app) {
        PrefsUtil.putBoolean(app, "PARAM_GUIDE_SETTING_DONE", true);
        PrefsUtil.putBoolean(app, "FIRST_USE", false);
        Session session = ZeronerMyApplication.getInstance().getSession();
        session.setBluetoothDeviceId("AA:BB:CC:DD:EE:01");
        session.setBluetoothDeviceName("I6HR");
        ZeronerMyApplication.getInstance().setSession(session);
        SimulatedBand band = SimulatedBand.addBand("I6HR", "AA:BB:CC:DD:EE:01");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        band.generateDay(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(day.getTime())));
        band.generateDay(Integer.parseInt(new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date())));
    }

    /** Lets the given seconds pass on the phone, running the services that screens start, as the host does. */
    private static void settle(Application app, int seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            Thread.sleep(20);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static void show(Activity screen, File png) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screen.getClass().getName() + "  " + texts + "  -> " + png);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
