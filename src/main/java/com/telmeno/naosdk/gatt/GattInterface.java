package com.telmeno.naosdk.gatt;

/** BLE GATT access that the beacon configuration service is given. */
public abstract class GattInterface {
}
