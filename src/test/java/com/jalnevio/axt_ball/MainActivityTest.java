package com.jalnevio.axt_ball;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.*;
import android.hardware.*;
import android.os.Looper;
import android.widget.AbsoluteLayout;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.*;
import java.io.File;
import java.security.Permission;
import java.util.*;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MainActivityTest {
    /**
     * One shared sensor object, so hasListener can match the very instance that launch registers.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    private static ShadowSensorManager sensors() {
        return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    }

    /**
     * Returns an uncreated controller, so the sensor and rotation are in place before any
     * lifecycle step runs.
     */
    private ActivityController<MainActivity> launch(int rotation) {
        sensors().addSensor(accelerometer);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        return Robolectric.buildActivity(MainActivity.class);
    }

    /**
     * Left banner (id 1000) first, then right (id 1001), as the launch test places them.
     */
    private static List<String> states(Activity activity) {
        return asList(((AdView) activity.findViewById(1000)).getState(), ((AdView) activity.findViewById(1001)).getState());
    }

    /**
     * With pivot 0,0 a 720x160 banner turned 270 degrees spans x 0..160, y -720..0, and ty 720
     * moves it on screen; turned 90 it spans x -160..0, y 0..720, and tx 160 puts it at x
     * 1120..1280.
     */
    private static void assertBanner(AdView ad, int x, float rotation, float tx, float ty, String unitId) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) ad.getLayoutParams();
        // 1280x720: the 1024x768 game area scales to 960 px wide, leaving 160 px strips.
        assertEquals(asList(720, 160, x, 0, true, 0f, 0f, rotation, tx, ty, AdSize.BANNER, unitId, "loaded"),
                asList(lp.width, lp.height, lp.x, lp.y, ad.isPivotSet(), ad.getPivotX(), ad.getPivotY(), ad.getRotation(),
                        ad.getTranslationX(), ad.getTranslationY(), ad.getAdSize(), ad.getAdUnitId(), ad.getState()));
    }

    @Test
    public void launchAddsSideBannersAndSetsUpAnalyticsAndAccelerometer() {
        MainActivity activity = launch(0).create().get();
        assertBanner(activity.findViewById(1000), 0, 270f, 0f, 720f, "YOUR_LEFT_BANNER_AD_UNIT_ID");
        assertBanner(activity.findViewById(1001), 1120, 90f, 160f, 0f, "YOUR_RIGHT_BANNER_AD_UNIT_ID");
        // The FlurryAgent stub only records what init and setVersionName receive.
        assertEquals(asList("1.2", "YOUR_FLURRY_API_KEY"), asList(FlurryAgent.getVersionName(), FlurryAgent.getApiKey()));
        assertTrue(sensors().hasListener(activity, accelerometer));
    }

    @Test
    public void tiltFollowsDisplayRotationAndIgnoresOtherSensors() {
        // Readings x=3, y=5 map per rotation to -x, y, x, -y: -3, 5, 3, -5.
        float[] expected = { -3f, 5f, 3f, -5f };
        MainActivity activity = null;
        // getAccelX is static, so each new activity overwrites the same value.
        for (int rotation = 0; rotation < 4; rotation++) {
            activity = launch(rotation).create().get();
            activity.onSensorChanged(SensorEventBuilder.newBuilder(accelerometer, new float[] { 3f, 5f, 9f }).build());
            assertEquals(expected[rotation], MainActivity.getAccelX(), 0f);
        }
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        activity.onSensorChanged(SensorEventBuilder.newBuilder(gyroscope, new float[] { 7f, 7f, 7f }).build());
        // The gyroscope event leaves rotation 3's value, -5, unchanged.
        assertEquals(-5f, MainActivity.getAccelX(), 0f);
    }

    @Test
    public void getDataPathUnpacksGameDataOnce() {
        File dir = launch(0).setup().get().getFilesDir();
        assertEquals(dir.getAbsolutePath(), MainActivity.getDataPath());
        File png = new File(dir, "gfx/placeholder.png");
        assertTrue(new File(dir, "gfx").isDirectory() && png.length() > 0 && new File(dir, ".unpacked").isFile());
        // Deleting a file and calling again shows the second call does not unpack anew while
        // .unpacked stands.
        assertTrue(png.delete());
        MainActivity.getDataPath();
        assertFalse(png.exists());
    }

    @Test
    public void endProcessFinishesOnUiThread() throws InterruptedException {
        MainActivity activity = launch(0).setup().get();
        // Calls endProcess from a thread other than the main one.
        Thread nativeSide = new Thread(MainActivity::endProcess);
        nativeSide.start();
        nativeSide.join();
        // Finishing waits until the main looper runs what endProcess posted.
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pauseAndResumeBannersAndAccelerometer() {
        ActivityController<MainActivity> controller = launch(0).setup().pause();
        assertEquals(asList("paused", "paused"), states(controller.get()));
        // Pause must drop every sensor listener of the activity, not just the accelerometer's.
        assertFalse(sensors().hasListener(controller.get()));
        controller.resume();
        assertEquals(asList("resumed", "resumed"), states(controller.get()));
        assertTrue(sensors().hasListener(controller.get(), accelerometer));
    }

    @Test
    public void startAndStopOpenAndEndAnalyticsSession() {
        ActivityController<MainActivity> controller = launch(0).create().start();
        // Only onStartSession and onEndSession move the stub's flag, so start and stop must call
        // them.
        assertTrue(FlurryAgent.isSessionOpen());
        controller.stop();
        assertFalse(FlurryAgent.isSessionOpen());
    }

    @Test
    @SuppressWarnings("removal")
    public void destroyEndsBannersAndProcess() {
        ActivityController<MainActivity> controller = launch(0).setup().pause().stop();
        List<Integer> exits = new ArrayList<>();
        // Records each exit status and throws, so System.exit cannot stop the test JVM;
        // checkPermission is left empty so resetting the manager below is allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException();
            }
        });
        // destroy ends in the blocked exit, so the RuntimeException it throws is expected; finally
        // puts the default manager back for later tests.
        try {
            controller.destroy();
        } catch (RuntimeException expected) {
        } finally {
            System.setSecurityManager(null);
        }
        // One exit with status 0, and banners already destroyed, since the exit threw before
        // anything after it could run.
        assertEquals(asList(0), exits);
        assertEquals(asList("destroyed", "destroyed"), states(controller.get()));
    }

    @Test
    public void startNamesTheGamesNativeLibraries() {
        launch(0).create();
        // The SDLActivity stub logs each name from getLibraries under SDL, so this is
        // MainActivity's library list in load order.
        assertEquals(asList("SDL2", "mikmod", "smpeg2", "SDL2_image", "SDL2_mixer", "SDL2_ttf", "main"),
                ShadowLog.getLogsForTag("SDL").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    /**
     * Native graphics mode makes draw paint real pixels; corners 0,0 and 3,3 show the whole 4x4
     * bitmap is filled.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dummyViewFillsItselfWithItsColour() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        new DummyView(RuntimeEnvironment.getApplication(), Color.RED).draw(new Canvas(bitmap));
        assertEquals(asList(Color.RED, Color.RED), asList(bitmap.getPixel(0, 0), bitmap.getPixel(3, 3)));
    }
}
