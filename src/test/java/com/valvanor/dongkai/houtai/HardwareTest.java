/*
 * Drives the dongkai hardware module through its jsmethod_ entry points and through radio
 * broadcasts, and checks its answers and its effect on the default adapter. load builds a fresh
 * activity and module before every test. call invokes a method by name with a new Page. radio
 * sends a broadcast through the activity and idles the main looper, so the module's receivers have
 * run before the next assertion. The devices counter gives every device made in a test a distinct
 * address.
 */
package com.valvanor.dongkai.houtai;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;

import com.uzmap.pkg.uzcore.UZWebView;
import com.valvanor.Page;
import com.valvanor.dongkai.MainActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HardwareTest {

    private MainActivity activity;
    private hardware module;
    private BluetoothAdapter adapter;
    /**
     * JUnit makes a new instance per test, so this starts at 0 each time and the first device of a
     * test is 00:11:22:33:44:01.
     */
    private int devices;

    @Before
    public void load() {
        // setupActivity takes the activity through create, start and resume before the module is
        // built on it.
        activity = Robolectric.setupActivity(MainActivity.class);
        module = new hardware(new UZWebView(activity));
        // The shadow adapter starts disabled and not discovering, as the first answers of isEnable
        // and isDiscovery show.
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Goes through reflection as the host does. A jsmethod_ that is renamed, not public, or no
     * longer takes a UZModuleContext fails here with NoSuchMethodException. Each call gets its own
     * Page, keeping the answers of separate calls apart.
     */
    private Page call(String method) throws Exception {
        Page page = new Page();
        hardware.class.getMethod("jsmethod_" + method, com.uzmap.pkg.uzcore.uzmodule.UZModuleContext.class)
                .invoke(module, page);
        return page;
    }

    private BluetoothDevice device(String name) {
        BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", ++devices));
        shadowOf(device).setName(name);
        return device;
    }

    private void radio(String action, BluetoothDevice device) {
        // For the started and finished actions a null device is passed, which puts a null extra on
        // the intent.
        activity.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // idle runs only work that is already due. Anything the module posts with a delay needs
        // idleFor, as the getblemac test uses.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void found(String... names) {
        for (String name : names) {
            radio(BluetoothDevice.ACTION_FOUND, device(name));
        }
    }

    @Test
    public void loadingStartsTheServiceListensForTheRadioAndAsksForLocation() {
        // getNextStartedService takes the earliest recorded start, so this holds only if the gray
        // service is the first service the constructor starts.
        assertEquals(new ComponentName(activity, hardware.GrayInnerService.class),
                shadowOf(activity).getNextStartedService().getComponent());
        for (String action : Arrays.asList(BluetoothDevice.ACTION_FOUND, BluetoothAdapter.ACTION_DISCOVERY_STARTED,
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_PAIRING_REQUEST,
                BluetoothDevice.ACTION_BOND_STATE_CHANGED, BluetoothAdapter.ACTION_SCAN_MODE_CHANGED,
                BluetoothAdapter.ACTION_STATE_CHANGED)) {
            // hasReceiverForIntent matches on the action alone. The action is the message, so a
            // failure names the receiver that is missing.
            assertTrue(action, shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(action)));
        }
        // A fresh Robolectric activity lacks this permission, so loading the module requests it.
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Where the permission is granted, loading asks for nothing.
        Activity granted = Robolectric.setupActivity(MainActivity.class);
        shadowOf(granted).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        new hardware(new UZWebView(granted));
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void isEnableAndIsDiscoveryAnswerTheAdapterState() throws Exception {
        // With the adapter off, both answers are false. After enable and startDiscovery on the
        // shadow adapter, both become true.
        assertEquals(List.of("{\"state\":false}"), call("isEnable").answers);
        assertEquals(List.of("{\"state\":false}"), call("isDiscovery").answers);
        adapter.enable();
        adapter.startDiscovery();
        assertEquals(List.of("{\"state\":true}"), call("isEnable").answers);
        assertEquals(List.of("{\"state\":true}"), call("isDiscovery").answers);
    }

    @Test
    public void initBleAsksForLocationAndSwitchesTheAdapterOn() throws Exception {
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);

        // The permission is already granted, yet init_ble requests it again, as the check on the
        // last request shows. It answers state true and leaves the adapter enabled.
        assertEquals(List.of("{\"state\":true}"), call("init_ble").answers);
        assertTrue(adapter.isEnabled());
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void discoveryRestartsAfterEachPassUntilCancelled() throws Exception {
        adapter.enable();
        assertEquals(List.of("{\"state\":true}"), call("startDiscovery").answers);

        // Cancelling on the shadow ends the pass, so any restart by the module's finished receiver
        // shows as discovering again.
        adapter.cancelDiscovery(); // the radio ends a pass
        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertTrue(adapter.isDiscovering());

        // After the module's own cancelDiscovery, the next finished broadcast no longer starts a
        // new pass.
        assertEquals(List.of("{\"state\":true}"), call("cancelDiscovery").answers);
        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void getResultListsEachNamedDeviceOfThePassOnce() throws Exception {
        // On an adapter that is off, get_result answers an empty list and also switches the
        // adapter on and starts discovery.
        assertEquals(List.of("{\"list\":[]}"), call("get_result").answers);
        assertTrue("switched on and discovering", adapter.isDiscovering());

        // Of A, B, A again and an unnamed device, the list keeps the first-seen order, holds A
        // once and leaves out the device with a null name.
        found("A", "B", "A", null);
        assertEquals(List.of("{\"list\":[{\"name\":\"A\"},{\"name\":\"B\"}]}"), call("get_result").answers);

        // A started broadcast begins a new pass, and the list is empty again.
        radio(BluetoothAdapter.ACTION_DISCOVERY_STARTED, null);
        assertEquals(List.of("{\"list\":[]}"), call("get_result").answers);

        adapter.cancelDiscovery();
        call("get_result");
        // With the adapter already on but not discovering, get_result starts discovery again.
        assertTrue("already on and discovering again", adapter.isDiscovering());
    }

    @Test
    public void getblemacAnswersOnceAfterEachFinishedPassToTheLatestCall() throws Exception {
        // Two calls before any pass ends: only the later page is ever answered.
        Page replaced = call("getblemac");
        Page page = call("getblemac");
        found("A", "B");
        // A second passes with devices found but no finished pass, and no answer comes, so finding
        // devices alone does not answer getblemac.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(), page.answers);

        radio(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        // Two seconds of looper time let an answer posted with a delay of up to that long arrive
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of("{\"list\":[{\"name\":\"A\"},{\"name\":\"B\"}]}"), page.answers);
        assertEquals(List.of(), replaced.answers);
    }

    @Test
    public void aPairingRequestIsAnsweredWithPin123456() {
        BluetoothDevice device = device("lock");
        // Sent as an ordered broadcast, the way the platform sends pairing requests, with no
        // receiver permission.
        activity.sendOrderedBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device), null);
        shadowOf(Looper.getMainLooper()).idle();

        // The shadow device keeps the bytes handed to setPin, here the six digit bytes of
        // "123456".
        assertArrayEquals("123456".getBytes(), shadowOf(device).getPin());
    }

    @Test
    public void enableResultShowsTheAdapterNameAndAddressOnOk() {
        adapter.setName("phone");
        shadowOf(adapter).setAddress("AA:BB:CC:DD:EE:FF");

        // On request code 1, RESULT_CANCELED shows no toast.
        module.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(0, ShadowToast.shownToastCount());
        module.onActivityResult(1, Activity.RESULT_OK, null);
        // RESULT_OK shows two toasts. The latest is "bluetoothAddress" followed directly by the
        // adapter address, with no separator.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("bluetoothAddressAA:BB:CC:DD:EE:FF", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWakeLockIsHeldOnceThenReleased() {
        module.acquireWakeLock(activity);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        module.acquireWakeLock(activity);
        // A second acquire creates no new lock: the latest lock is the same object and stays held.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock());
        assertTrue(lock.isHeld());

        // Called on the class, with no module instance, yet it releases the lock that the instance
        // acquired.
        hardware.releaseWakeLock();
        assertFalse(lock.isHeld());
    }

    @Test
    public void grayServiceGoesForegroundDropsTheNotificationAndStops() throws Exception {
        // getServiceInfo throws NameNotFoundException when the manifest does not declare the
        // service, so this line fails the test if the declaration is missing.
        activity.getPackageManager().getServiceInfo(new ComponentName(activity, hardware.GrayInnerService.class), 0);
        // startCommand passes flags 0 and start id 1.
        ServiceController<hardware.GrayInnerService> service =
                Robolectric.buildService(hardware.GrayInnerService.class).create().startCommand(0, 1);

        // During the one start command the service goes foreground with notification id 1001,
        // leaves the foreground and stops itself.
        assertEquals(1001, shadowOf(service.get()).getLastForegroundNotificationId());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void pauseShowsItsToastAndAPermissionResultIsTaken() {
        // A granted coarse-location result for request code 1 is taken without throwing; nothing
        // else about it is checked.
        module.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        module.onPause();
        assertEquals("后台", ShadowToast.getTextOfLatestToast());
    }
}
