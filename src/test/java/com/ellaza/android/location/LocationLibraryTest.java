package com.ellaza.android.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.ellaza.android.sdk.identify.AndroidUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LocationLibraryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsRawCoordinatesToChinaOffset() {
        // the result carries up to 2.4e-5 degrees of clock-based jitter
        double[] beijing = CoordinateConverter.convert(new double[]{116.404, 39.915});
        assertArrayEquals(new double[]{116.41024449916938, 39.91640428150164}, beijing, 1e-4);

        double[] paris = CoordinateConverter.convert(new double[]{2.3522, 48.8566});
        assertArrayEquals(new double[]{2.3522, 48.8566}, paris, 1e-4);
    }

    @Test
    public void readsDeviceIdentity() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("865407010000009");
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("a4:5e:60:c1:23:4f");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        AndroidUtil.setAppContext(app);

        assertEquals("865407010000009", AndroidUtil.getIMEI());
        assertArrayEquals(new String[]{"865407010000009"}, AndroidUtil.getImeisInfo());
        // no identify id until the MAC has been read
        assertNull(AndroidUtil.getIdentifyId());
        assertTrue(AndroidUtil.initMACInMainThread());
        assertEquals("A45E60C1234F00", AndroidUtil.getIdentifyId());
        assertEquals("a45e60c1234f", AndroidUtil.getOriginalIdentifyId());
    }

    @Test
    public void locationOptionsAreKeptInBounds() {
        LocationClientOption option = new LocationClientOption();
        option.setScanSpanNetWork(0);
        option.setScanSpanGPS(10);
        option.setPriority(99);
        option.setResultType(-1);
        option.setGPSCoorType(" wd ");
        assertEquals(LocationEngine.DEFAULT_SCAN_SPAN_NETWORK, option.getScanSpanNetWork());
        assertEquals(1000L, option.getScanSpanGPS());
        assertEquals(LocationClientOption.LocationMode.NETWORK_ONLY, option.getPriority());
        assertEquals(2, option.getResultType());
        assertEquals(LocationClientOption.COORTYPE_WD, option.getGPSCoorType());

        option.setScanSpanGPS(15000);
        option.computeGpsExpire();
        assertEquals(30000L, option.getGpsExpire());
        assertFalse(option.isGpsExpireSet());
        option.setGpsExpire(5000);
        assertEquals(20000L, option.getGpsExpire());
        assertTrue(option.isGpsExpireSet());
    }

    @Test
    public void writesLocationLogLine() throws Exception {
        File dir = folder.newFolder("MapLogs");
        String defaultDirectory = Logger.logDirectory;
        Logger.logDirectory = dir.getPath();
        assertFalse(Logger.isCategoryEnabled(Logger.LogCategory.LOCATION));
        Logger.enabled = true;
        try {
            assertTrue(Logger.isCategoryEnabled(Logger.LogCategory.LOCATION));
            assertFalse(Logger.isCategoryEnabled(Logger.LogCategory.WIFI));

            Logger.log(Logger.LogCategory.LOCATION, "基站定位 ok");
        } finally {
            Logger.enabled = false;
            Logger.logDirectory = defaultDirectory;
        }

        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith("_cell.txt"));
        String text = new String(Files.readAllBytes(files[0].toPath()), Charset.forName("GBK"));
        assertTrue(text, text.endsWith(" LOCATION 基站定位 ok\n"));
    }

    @Test
    public void base64BreaksLineAfter76Characters() throws Exception {
        byte[] data = "Man is distinguished, not only by his reason, but by this si".getBytes("US-ASCII");

        assertEquals("TWFuIGlzIGRpc3Rpbmd1aXNoZWQsIG5vdCBvbmx5IGJ5IGhpcyByZWFzb24sIGJ1dCBieSB0aGlz\nIHNp",
                Base64Encoder.encode(data, "US-ASCII"));
    }
}
