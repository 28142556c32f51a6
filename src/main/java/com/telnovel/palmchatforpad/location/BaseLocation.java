package com.telnovel.palmchatforpad.location;

/**
 * A way of finding the device's position. start() begins the lookup and every outcome arrives in
 * callback(type, data); data is null when the lookup failed.
 */
public abstract class BaseLocation {

	public abstract byte getType();

	public abstract void setType(byte type);

	public abstract void start();

	public abstract void stop();

	protected abstract void callback(byte type, LocationInfo data);
}
