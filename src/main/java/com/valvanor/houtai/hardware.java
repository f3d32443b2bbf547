/*
 * Gives the web layer a Bluetooth module built on UZModule. When the module is created, the
 * constructor starts GrayInnerService and, on Android 6.0 and later, asks for coarse location
 * permission if it is missing. jsmethod_getblemac reads the adapter address through reflection: it
 * fetches the adapter's mService field, invokes getAddress on it, and hands the result to the
 * script through moduleContext.success. The remaining callbacks only log or show toasts.
 */
package com.valvanor.houtai;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.ArrayList;
import java.util.List;

import net.vidageek.mirror.dsl.Mirror;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hardware extends UZModule {

    private static final int GRAY_SERVICE_ID = 1001;

    /**
     * All three request codes are 1. onActivityResult checks against REQUEST_OPEN_BT_CODE and
     * onRequestPermissionsResult checks against PERMISSION_REQUEST_COARSE_LOCATION, so any result
     * that carries code 1 passes either check.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_OPEN_BT_CODE = 1;
    private List<BluetoothDevice> mDeviceList = new ArrayList<BluetoothDevice>();
    private ArrayList arraylist = new ArrayList();
    private JSONArray jsonarray = new JSONArray();
    private JSONArray json1array = new JSONArray();
    private boolean IsFound = false;
    ArrayList array_ble_name = new ArrayList();
    /**
     * Fetched once when the module is built and shared by jsmethod_getblemac. On hardware with no
     * Bluetooth radio, getDefaultAdapter returns null.
     */
    BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();


    public hardware(UZWebView webView) {
        super(webView);

        //启动服务
        Intent service = new Intent();
        // The explicit ComponentName plus setPackage make the intent resolve to this app's
        // GrayInnerService. startService runs each time a module instance is constructed.
        service.setComponent(new ComponentName(mContext, com.valvanor.dongkai.houtai.hardware.GrayInnerService.class));
        service.setPackage(mContext.getPackageName());
        service.setAction("action");
        mContext.startService(service);

        //蓝牙设备状态广播的过滤器
        IntentFilter mFilter = new IntentFilter();
        // Collects discovery start and finish, found-device, scan-mode, bond-state and ACL connect
        // or disconnect actions into a single filter.
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.addAction(BluetoothDevice.EXTRA_BOND_STATE);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        mFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        //Android 6.0 需要进行授权
        //检查权限检查（）返回的PERMISSION_GRANTED表示允许访问
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // checkSelfPermission and requestPermissions exist only from API 23, hence the version
            // check around this block. The answer to the request, sent with code
            // PERMISSION_REQUEST_COARSE_LOCATION, comes back through onRequestPermissionsResult.
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.e("ContentValues", "sssssssssssss");
                //使用requestPermissions（）方法参数：请求权限Activity，权限数组，请求码。
                mContext .requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
    }


    //获取设备的蓝牙mac
    @TargetApi(Build.VERSION_CODES.M)
    public void jsmethod_getblemac(UZModuleContext moduleContext) throws InterruptedException, JSONException {

        // enable() only starts turning the radio on and returns at once, so the adapter may still
        // be off when the reflection below runs.
        if(!bAdapt.isEnabled()){
            bAdapt.enable();
        }
        //获得BluetoothManagerService的实例
        Object bluetoothManagerService = new Mirror().on(bAdapt).get().field("mService");
        // If reflection finds no mService value, the public getAddress result is shown in a toast.
        // The script then gets an empty JSON object with no mac key.
        if (bluetoothManagerService == null) {
            Log.w("ContentValues", "couldn't find bluetoothManagerService");
            Toast.makeText(mContext,bAdapt.getAddress(),Toast.LENGTH_SHORT).show();
            moduleContext.success(new JSONObject(), true);
            return;
        }
        //通过BluetoothManagerService的方法来获得设备真实的mac地址
        Object address = new Mirror().on(bluetoothManagerService).invoke().method("getAddress").withoutArgs();

        // The answer carries "mac" only when a String comes back; otherwise it has no mac.
        JSONObject ret = new JSONObject();
        if (address != null && address instanceof String) {
            ret.put("mac", address);
        }
        moduleContext.success(ret, true);
    }


    /**
     * Acts only on REQUEST_OPEN_BT_CODE. On RESULT_OK it fetches the default adapter again into a
     * local variable, which shadows the bAdapt field, and shows its name and address in two
     * toasts. Any other result code is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //启动蓝牙 回调
        if(requestCode==REQUEST_OPEN_BT_CODE){
            if(resultCode== Activity.RESULT_OK){
                Log.d("h_bl", "蓝牙已经开启完毕");
                BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
                String bluetoothName = bAdapt.getName();

                String bluetoothAddress = bAdapt.getAddress();

                Toast.makeText(mContext, "bluetoothName"+bluetoothName, Toast.LENGTH_SHORT).show();
                Toast.makeText(mContext, "bluetoothAddress"+bluetoothAddress, Toast.LENGTH_SHORT).show();
            }else{
                Log.d("h_bl", "蓝牙开启失败");
            }
        }
    }

    //当app想使用系统功能但是没有权限，可以通过这函数获取的回调结果，并进行处理。
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only PERMISSION_REQUEST_COARSE_LOCATION is matched. The branch for a granted result has
        // no body, so a grant or a denial leads to no further action here.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                //（）函数的第一个参数是我们自己设置的权限请求码。
                //第2个参数是我们所选取的权限对应的String数组。
                //第3个参数是receive_granted的int数组，对应权限的授权情况。
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shows a toast each time it is called and does not call any superclass method.
     */
    public void onPause(){
        Toast.makeText(mContext, "后台", Toast.LENGTH_SHORT).show();
    }
}
