/*
 * Bluetooth scanning module: on construction it starts GrayInnerService, registers mReceiver for
 * adapter and device broadcasts, and asks for coarse location permission. The receiver drives a
 * repeating discovery cycle. Each DISCOVERY_STARTED empties the per-pass name set and replaces
 * jsonarray, each ACTION_FOUND adds a named device once per pass, and each DISCOVERY_FINISHED sets
 * IsFound and starts the next pass unless IsStopDiscovery is set. The jsmethod_ calls read or
 * change adapter state and reply with a JSON object through their UZModuleContext.
 * jsmethod_get_result and the polling loop of jsmethod_getblemac send jsonarray under "list".
 */
package com.valvanor.dongkai.houtai;

import static android.content.ContentValues.TAG;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class hardware extends UZModule{

    /**
     * Notification id passed to startForeground in GrayInnerService; startForeground does not
     * accept an id of 0.
     */
    private static final int GRAY_SERVICE_ID = 1001;
    /**
     * Request code matched in onActivityResult. It has the same value 1 as the permission request
     * code, but the two arrive through different callbacks.
     */
    private static final int REQUEST_ENABLE_BT = 1;
    private static final int REQUEST_OPEN_BT_CODE=1;
    /**
     * Static, so one wake lock is shared by every instance; acquireWakeLock creates it only while
     * it is null, and releaseWakeLock sets it back to null.
     */
    private static android.os.PowerManager.WakeLock mWakeLock;
    /**
     * Every ACTION_FOUND device is appended here, repeats and unnamed devices included; the
     * polling loop only reads it for logging.
     */
    private List<BluetoothDevice> mDeviceList = new ArrayList();
    private ArrayList arraylist=new ArrayList();
    /**
     * Named devices of the current discovery pass as {"name": ...} objects, at most one per name;
     * replaced by a new empty array at each DISCOVERY_STARTED and sent under "list".
     */
    private JSONArray jsonarray=new JSONArray();
    /**
     * Receives every found name across all passes, repeats included.
     */
    private JSONArray json1array=new JSONArray();
    /**
     * Set by DISCOVERY_FINISHED and cleared by the polling loop once it has sent the list.
     */
    private boolean IsFound =false;
    /**
     * Owns the polling Runnable of jsmethod_getblemac; a new Handler replaces it on each call.
     */
    private Handler mHandler;
    /**
     * Names already put into jsonarray during the current pass, used to drop repeats; cleared at
     * both the start and the end of a pass.
     */
    ArrayList array_ble_name = new ArrayList();

    /**
     * When true, DISCOVERY_FINISHED does not start another pass; jsmethod_cancelDiscovery sets it
     * and jsmethod_startDiscovery clears it.
     */
    private boolean IsStopDiscovery=false;
    /**
     * Default adapter fetched once per instance and used by every method except onActivityResult,
     * which fetches its own.
     */
    BluetoothAdapter bAdapt=BluetoothAdapter.getDefaultAdapter();
    /**
     * The service, the receiver and the permission request are all set up here, so discovery
     * broadcasts are already handled by the time any jsmethod_ call starts a scan.
     */
    public hardware(UZWebView webView) {
        super(webView);
        Intent intent = new Intent();//设置跳转应用包名、类名
        intent.setComponent(new ComponentName(mContext, GrayInnerService.class));
        intent.setPackage(mContext.getPackageName());
        intent.setAction("action");
        mContext.startService(intent);//跳转到目标应用
        // These broadcasts feed the discovery cycle in mReceiver; the pairing-request action lets
        // the receiver answer pairing with a fixed PIN.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(BluetoothDevice.ACTION_FOUND);//Action发现蓝牙conn
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        mFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mReceiver, mFilter);//注册对应的Action的receiver


        /**
         * 请求权限
         */
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // The request is sent only when the permission is missing, with
            // PERMISSION_REQUEST_COARSE_LOCATION as its code, the same code
            // onRequestPermissionsResult checks.
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"sssssssssssss");
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }


    }

    /**
     * Used in the constructor above its declaration, which Java allows for a static constant.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;

    /**
     * 判断是否正在发现设备
     * @return
     */
    public boolean isDiscovery(){
        return bAdapt.isDiscovering();
    }

    /**
     * The JSONException catch only prints, so a reply is sent in every case, as {"state": true} or
     * {"state": false}.
     */
    public void jsmethod_isDiscovery(UZModuleContext moduleContext){
        JSONObject json=new JSONObject();
        boolean discovery = isDiscovery();
        try {
            json.put("state",discovery);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(json,false);
    }

    /**
     *判断是否已开启蓝牙
     */
    public void jsmethod_isEnable(UZModuleContext moduleContext){
        // Reads the flag only; unlike isEnable() it never switches the adapter on.
        boolean enabled = bAdapt.isEnabled();
        JSONObject json=new JSONObject();
        try {
            json.put("state",enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(json,false);
    }
    /**
     * Returns true only when the adapter was off and enable() accepted the request; an adapter
     * that is already on gives false, so the result does not tell whether Bluetooth is on.
     */
    public boolean isEnable(){
        if (!bAdapt.isEnabled()){
          return  bAdapt.enable();
        }else {
           return  false;
        }

    }
    /**
     * 获取扫描到的蓝牙设备名称列表
     */
    public void jsmethod_get_result(UZModuleContext moduleContext){
        // A pass is started only when none is running, so repeated calls do not restart a scan in
        // progress.
        boolean discovery = isDiscovery();
        if (!discovery) {
            Log.d(TAG, "蓝牙未扫描: ");
            // Switches the adapter on if it is off. Discovery starts once the adapter is on; an
            // adapter that is still turning on is left to a later call.
            isEnable();
            if (bAdapt.isEnabled()){
                bAdapt.startDiscovery();
                Log.d(TAG, "蓝牙已开启: ");
            }else {
                Log.d(TAG, "蓝牙未开启: ");
            }
        }

        // Replies right away with whatever jsonarray holds, which is empty just after a new pass
        // has started.
        JSONObject json = new JSONObject();
        try {
            json.put("list", jsonarray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(json, false);
    }

    /**
     * 打开蓝牙
     * @param moduleContext
     */

    public void jsmethod_init_ble(UZModuleContext moduleContext){

        //解決ACCESS_COARSE_LOCATION權限
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // Both branches request the permission, so it is requested whether or not it is
            // already granted.
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"sssssssssssss");
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }else {
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }
        JSONObject ret =new JSONObject();
        // state is true when the adapter was already on or enable() accepted the request; enable()
        // returning true only means that turning on has begun.
        if(!bAdapt.isEnabled()) {
            /**
             * 强制打开蓝牙
             */
                boolean open=bAdapt.enable();
                if (open){
                    try {
                        ret.put("state",true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        ret.put("state",false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

        }else {
            try {
                ret.put("state",true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        moduleContext.success(ret,false);
    }

    /**
     * 开始扫描蓝牙设备
     */
    public void jsmethod_startDiscovery(UZModuleContext moduleContext){
        // Clearing the flag makes every DISCOVERY_FINISHED start the next pass, so scanning
        // repeats until jsmethod_cancelDiscovery is called.
        IsStopDiscovery=false;
        boolean state=false;
        // state is the value startDiscovery returns, for example false when the adapter is off.
        if(bAdapt.startDiscovery()){
            state=true;
        }else {
            state=false;
        }

        JSONObject ret=new JSONObject();
        try {
            ret.put("state",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret,false);
    }

    /**
     * 停止扫描
     */
    public void jsmethod_cancelDiscovery(UZModuleContext moduleContext){
        // Set before cancelling, so that a later DISCOVERY_FINISHED does not start a new pass.
        IsStopDiscovery=true;
        boolean state=false;
        if(bAdapt.cancelDiscovery()){
            state=true;
        }else {
            state=false;
        }

        JSONObject ret=new JSONObject();
        try {
            ret.put("state",state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        moduleContext.success(ret,false);

    }


    /**
     * Starts discovery and keeps a polling loop that sends the current pass's device list to this
     * moduleContext after each finished pass. IsStopDiscovery is left unchanged, so whether passes
     * repeat depends on the last start or cancel call.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void jsmethod_getblemac(final UZModuleContext moduleContext) throws InterruptedException, JSONException {

        if(!bAdapt.isEnabled()) {
           bAdapt.enable();
        }
        Toast.makeText(mContext,"广播",Toast.LENGTH_SHORT).show();
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) !=PackageManager.PERMISSION_GRANTED){
                Log.e(TAG,"sssssssssssss");
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }else {
                mContext.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},PERMISSION_REQUEST_COARSE_LOCATION);
            }
        }

        // A new call takes over the poll: the loop of the call before is removed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        // A Handler built with no arguments binds to the looper of the calling thread, so the
        // polling Runnable and each of its reposts run on that thread.
        mHandler = new Handler();
        // post queues the Runnable on mHandler at once; its boolean result becomes the name of the
        // Thread created here.
        new Thread(String.valueOf(mHandler.post(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "IsFoundrun: "+IsFound);
                // Results are delivered at most once per finished pass, because IsFound is reset
                // after sending. The loop reposts itself every 1000 ms until the next call
                // replaces it.
                if(IsFound) {
                    JSONObject json1 = new JSONObject();

                    Log.d(TAG, "arraylist: "+arraylist.toString());
                    Log.d(TAG, "mDeviceList: "+mDeviceList.toString());
                    for (BluetoothDevice c:mDeviceList) {
                        Log.d(TAG, "run: 1"+c.getName() );
                    }

                    for(Object c:arraylist){
                        Log.d(TAG, "run: 2"+c);
                    }

                    try {
                        // jsonarray is read at this tick, so if the next pass has already started,
                        // the array sent is that pass's new one.
                        json1.put("list",jsonarray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    moduleContext.success(json1,false);
                    IsFound=false;
                }

                // 每1000毫秒调度一次
                mHandler.postDelayed(this, 1000);

            }
        }))).start();
        // Starts the first pass; the receiver starts each later pass on DISCOVERY_FINISHED.
        bAdapt.startDiscovery();
        boolean IsDiscovering = bAdapt.isDiscovering();
        Toast.makeText(mContext,"蓝牙扫描状态"+IsDiscovering,Toast.LENGTH_SHORT).show();
    }
    /**
     * Runs on the main thread for each registered broadcast and keeps the scan state that the
     * jsmethod_ calls and the polling loop share.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action"+action);
            // abortBroadcast has an effect only on an ordered broadcast. The device and a fixed
            // PIN string are then passed to ClsUtils.setPin, and any exception is only printed.
            if(intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")){
                BluetoothDevice mBluetoothDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                try {
                    abortBroadcast();

                    ClsUtils.setPin(mBluetoothDevice.getClass(), mBluetoothDevice,
                            "123456");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                // 获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // getName can return null; such devices are kept only in mDeviceList.
                String name = device.getName();
                String address = device.getAddress();
                Log.d(TAG,"NAME:"+name+"MAC:"+address);
                mDeviceList.add(device);
                JSONObject ble_device_json=new JSONObject();
                if (name!=null){
                    try {
                        Log.d(TAG, "IsFoundACTION_FOUND: "+IsFound+device.getName());
                        ble_device_json.put("name",name);
                        json1array.put(name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Example in one pass: "X" found twice gives fond -1 and then 0, so
                    // array_ble_name and jsonarray get "X" once while json1array gets it twice.
                    int fond=array_ble_name.indexOf(name);
                    if (fond<0){
                        array_ble_name.add(name);
                    }
                    if (fond<0){
                        jsonarray.put(ble_device_json);
                    }

                    Log.d(TAG, "fond: "+fond);
                    Log.d(TAG, "al: "+array_ble_name.size());
                }



            }else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            Log.d(TAG, "ACTION_BOND_STATE_CHANGED");
                BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The extra is read with a default of 0 and matched against the adapter state
                // constants; a value matching no case, such as that default, logs nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    Log.e("TAG", "STATE_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.e("TAG", "STATE_TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.e("TAG", "TURNING_ON");
                    break;
                case BluetoothAdapter.STATE_ON:
                        Log.e("TAG", "STATE_ON");
            }

            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                // 连接模式变化（Modifies scan mode）
                int scanMode = intent.getIntExtra(BluetoothAdapter.EXTRA_SCAN_MODE, 0);
                // A missing extra gives 0, which falls into the else branch.
                if (scanMode == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                    // 可查找的并且可连接的
                    Toast.makeText(mContext,"4444444444444",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,"555555555555",Toast.LENGTH_LONG).show();
                    // 不可被查找
                }
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                // Marks the pass as complete for the polling loop, then clears the name set and,
                // unless stopped, starts the next pass.
                IsFound =true;
                Log.d(TAG, "array_ble_name: "+array_ble_name.toString());
                array_ble_name.clear();
                if (!IsStopDiscovery) {
                    bAdapt.startDiscovery();
                }
            }else if(BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){
                // A new array is assigned instead of emptying the old one, so a JSONObject already
                // built around the old array keeps its contents.
                array_ble_name.clear();
                jsonarray=new JSONArray();
                Log.d(TAG, "array_ble_name: "+array_ble_name.toString());
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                // Only logged; the adapter turning on or off does not start or stop scanning here.
                Log.d(TAG,"ACTION_STATE_CHANGED"+action);


            }else {
                Log.d(TAG,"ELSE");
            }

        }
    };
    /**
     * 后台服务
     */
    public static class GrayInnerService extends Service {
        /**
         * Started by each hardware constructor: it enters the foreground with notification id 1001
         * and an empty Notification, removes that notification with stopForeground(true), then
         * stops itself, all inside one onStartCommand.
         */
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null refuses binding; the service is only started.
            return null;
        }
    }

    /**
     * 开启蓝牙请求的结果
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_ENABLE_BT is handled; other codes go to super and are then ignored.
        switch (requestCode) {
            // 用户选择开启Bluetooth
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("h_bl", "蓝牙已经开启完毕");
                    // This local variable shadows the bAdapt field but refers to the same default
                    // adapter.
                    BluetoothAdapter bAdapt=BluetoothAdapter.getDefaultAdapter();
                    String bluetoothName = bAdapt.getName();
                    String bluetoothAddress = bAdapt.getAddress();
                    Toast.makeText(mContext,"bluetoothName"+bluetoothName,Toast.LENGTH_SHORT).show();
                    Toast.makeText(mContext,"bluetoothAddress"+bluetoothAddress,Toast.LENGTH_SHORT).show();

                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d("h_bl", "蓝牙开启失败");
                }
                break;
        }
    }


    /**
     * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
     *
     * @param context
     */
    public void acquireWakeLock(Context context) {
        // Repeated calls keep a single lock, because a new one is made only while none exists.
        // PARTIAL_WAKE_LOCK keeps the CPU running with the screen off, and acquire() without a
        // timeout holds it until releaseWakeLock.
        if (null == mWakeLock) {
            Log.d(TAG, "acquireWakeLock: 2222");
            android.os.PowerManager pm = (android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "WakeLock");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }

        }
        Log.d(TAG, "acquireWakeLock: 111");
    }
    public static void releaseWakeLock() {
        Log.d(TAG, "releaseWakeLock: 3333");
        // Does nothing when no lock is held; setting the field to null lets the next
        // acquireWakeLock create a new lock.
        if (null != mWakeLock) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    private void connect(final BluetoothDevice device) throws IOException {
        // The standard Serial Port Profile UUID, used to open an RFCOMM channel to the device.
        String SPP_UUID="00001101-0000-1000-8000-00805F9B34FB";

        final UUID uuid = UUID.fromString(SPP_UUID);
        // Creating the socket can throw IOException, which passes to the caller; connect() blocks,
        // so it runs on a separate thread.
        final BluetoothSocket socket = device.createRfcommSocketToServiceRecord(uuid);
        Log.d(TAG, "连接");
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Log.d(TAG, "连接状态"+socket.isConnected());
                    socket.connect();
                    // Built from the device name, not its address: a device named "ABC" gives
                    // "macABC". If connect fails, the error is printed and no request is sent.
                    String  mac="mac"+device.getName();
                    httpget(mac);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }
    private void httpget(String mac){
        OkHttpClient mOkHttpClient = new OkHttpClient();
        // The value is appended to the path as it is; the call runs asynchronously, and both
        // callbacks are empty, so the response and any failure are discarded.
        final Request request = new Request.Builder().url("http://service.example/api/api/check_relative/mac/"+mac).build();

        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }
            @Override
            public void onResponse(Response response) throws IOException {
            }

        });
    }
    /**
     * 权限请求结果回调
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only code 1 is checked, and the granted branch is empty, so neither outcome changes any
        // state.
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                break;
            }
        }
    }



    /**
     * Only shows a toast; it does not stop discovery, the receiver or the polling loop.
     */
    public void onPause() {
        Toast.makeText(mContext,"后台",Toast.LENGTH_SHORT).show();
    }

}
