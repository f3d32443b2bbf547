/*
 * Checks the houtai hardware module. Loading it starts the dongkai module's gray service and asks
 * for coarse location. Its getblemac answers at once with an address taken from the adapter's
 * manager service. load fixes the adapter's name and address so that toast texts are known. One
 * test puts OlderBluetooth into the adapter by reflection. Without it, getblemac shows the adapter
 * address in a toast and answers an empty object.
 */
package com.valvanor.houtai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.IBluetooth;
import android.content.ComponentName;

import com.uzmap.pkg.uzcore.UZWebView;
import com.valvanor.Page;
import com.valvanor.dongkai.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HardwareTest {

    /** An older device's manager service, which still answers a no-arg getAddress(). */
    public static class OlderBluetooth extends IBluetooth.Default {
        /**
         * A fixed address that differs from the AA:BB:CC:DD:EE:FF set in load, so the answer shows
         * which source it came from.
         */
        public String getAddress() {
            return "12:34:56:78:9A:BC";
        }
    }

    private MainActivity activity;
    private hardware module;
    private BluetoothAdapter adapter;

    @Before
    public void load() {
        activity = Robolectric.setupActivity(MainActivity.class);
        module = new hardware(new UZWebView(activity));
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.setName("phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");
    }

    @Test
    public void loadingStartsTheServiceAndAsksForLocation() {
        assertEquals(new ComponentName(activity, com.valvanor.dongkai.houtai.hardware.GrayInnerService.class),
                shadowOf(activity).getNextStartedService().getComponent());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void getblemacAnswersTheManagerServiceAddress() throws Exception {
        // Replaces the adapter's private mService field. getblemac then answers this service's
        // address under the key mac.
        ReflectionHelpers.setField(adapter, "mService", new OlderBluetooth());
        Page page = new Page();
        module.jsmethod_getblemac(page);
        assertEquals(List.of("{\"mac\":\"12:34:56:78:9A:BC\"}"), page.answers);
    }

    @Test
    public void getblemacWithoutTheManagerServiceShowsTheAddressAndAnswersNoMac() throws Exception {
        Page page = new Page();
        module.jsmethod_getblemac(page);
        // With the adapter's own manager service, the answer has no mac key. The address set in
        // load shows in a toast instead.
        assertEquals(List.of("{}"), page.answers);
        assertEquals("AA:BB:CC:DD:EE:FF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enableResultAndPauseShowTheirToasts() {
        module.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        module.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals(2, ShadowToast.shownToastCount());
        // The latest toast joins "bluetoothAddress" and the address with no separator.
        assertEquals("bluetoothAddressAA:BB:CC:DD:EE:FF", ShadowToast.getTextOfLatestToast());

        module.onPause();
        // onPause shows this text as a toast.
        assertEquals("后台", ShadowToast.getTextOfLatestToast());
    }
}
