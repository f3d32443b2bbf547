/*
 * Every module method this runs is reached the way the engine reaches it, by reflection on the
 * public jsmethod_ name. The answers go to an anonymous context that prints them. Radio items are
 * not calls; they are broadcasts sent through the activity, so the modules' receivers see them as
 * real radio events. Both modules share the one default adapter, and the found counter lives for
 * the whole run. A device's address therefore depends on how many found items came before it.
 */
package com.valvanor;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.valvanor.dongkai.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: does the hosts' part and no more. Android (here Robolectric) launches the launcher
 * activity; as the engine does, a web view is put on it, both hardware modules are loaded on it,
 * and the module methods named in -Dcalls are called in order, each answer printed. An item
 * found:NAME stands for the radio finding a device of that name, finished for the radio ending a
 * pass. Each item is followed by a second of the main looper's time.
 * <pre>mvn -q test -Dtest=Start -Dcalls="dongkai.init_ble dongkai.startDiscovery found:A dongkai.get_result"</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        UZWebView webView = new UZWebView(activity);
        activity.addContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The key is the part of a call item before the dot. An item naming a key that is not in
        // this map gets null, and the invoke below then throws a NullPointerException.
        Map<String, Object> modules = new HashMap<>();
        modules.put("dongkai", new com.valvanor.dongkai.houtai.hardware(webView));
        modules.put("houtai", new com.valvanor.houtai.hardware(webView));

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setAddress("00:11:22:33:44:00"); // a real radio has an address of its own
        // Gives each found item its own address: the first is 00:11:22:33:44:01 and the tenth
        // 00:11:22:33:44:0A, since %02X prints the count as two hex digits. From the 256th on it
        // prints three digits.
        int found = 0;
        // An unset or blank property splits to one empty string. The last branch skips it, so such
        // a run only idles the looper once.
        for (String item : System.getProperty("calls", "").trim().split("\\s+")) {
            if (item.startsWith("found:")) {
                BluetoothDevice device = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", ++found));
                shadowOf(device).setName(item.substring("found:".length()));
                activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            } else if (item.equals("finished")) {
                activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            } else if (!item.isEmpty()) {
                // The limit of 2 keeps everything after the first dot as the method name. An item
                // with no dot gives a one-element array, and call[1] throws.
                String[] call = item.split("\\.", 2);
                Object module = modules.get(call[0]);
                // Only a public method named jsmethod_ plus the name, taking exactly one
                // UZModuleContext, is found. Any other name throws NoSuchMethodException and ends
                // the run. An exception from the method itself arrives wrapped in
                // InvocationTargetException.
                module.getClass().getMethod("jsmethod_" + call[1], UZModuleContext.class).invoke(module, new UZModuleContext() {
                    @Override
                    public void success(JSONObject ret, boolean delete) {
                        // This prints on every success, so a method that answers later (from a
                        // broadcast or a delayed post) or more than once prints one line per
                        // answer. Each line is tagged with the item that made the call.
                        System.out.println(item + " -> " + ret);
                    }
                });
            }
            // idleFor moves the looper clock on and runs delayed posts that fall due within that
            // second. Work due later runs during a later item's idling, or never if the list ends
            // first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
