package com.ys.myapi;

/**
 * Devices whose power MyManager.setDevicePower switches; none is handled yet.
 */
public enum Device {
}
