/*
 * Looks up setPin(byte[]) by reflection on the class passed in and invokes it on the given device,
 * returning its boolean.
 */
package com.valvanor.dongkai.houtai;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

/**
 * Bluetooth calls made by reflection on the device class handed in.
 */
public class ClsUtils {

    /**
     * Sets the PIN for pairing with the device through setPin(byte[]) of btClass.
     * @return whether the PIN was taken
     */
    public static boolean setPin(Class btClass, BluetoothDevice btDevice, String str) throws Exception {
        // getMethod finds only public methods of btClass or its supertypes. If none matches,
        // NoSuchMethodException goes to the caller.
        Method setPinMethod = btClass.getMethod("setPin", byte[].class);
        // The PIN text becomes bytes in the platform's default charset.
        return (Boolean) setPinMethod.invoke(btDevice, str.getBytes());
    }
}
