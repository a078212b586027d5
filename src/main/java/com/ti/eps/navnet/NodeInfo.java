/*
 * Plain serializable record of one device node's reported properties. Each field has a getter and
 * a setter that read or assign it directly, with no checks, conversion or derived values. A new
 * instance has every number at zero, every object field null and a six-entry zero array in mac, so
 * a reader cannot tell an unset field from a reported zero. NavNet.getNodeInfo in the server
 * package takes an instance as its last argument.
 */
package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Fields have package access, so classes in com.ti.eps.navnet can read and write them without the
 * accessors. Java serialization succeeds only if the Version and Rectangle objects held are
 * themselves serializable. With no serialVersionUID declared, Java derives one from the class
 * structure, so adding, removing or retyping a field makes instances written before the change
 * unreadable.
 */
public class NodeInfo implements Serializable {
	int battery;
	/**
	 * The Version getters return the stored reference itself, not a copy, and the setters keep the
	 * caller's object.
	 */
	Version boot1Version;
	Version boot2Version;
	int charging;
	int clockSpeed;
	/**
	 * hardwareVersion, ram, ramAvailable, storage and storageAvailable are the five long fields;
	 * every other count is an int or short, so only these five hold values beyond the int range.
	 */
	long hardwareVersion;
	long ram;
	long ramAvailable;
	int runLevel;
	Rectangle screen;
	String serialNumber;
	long storage;
	long storageAvailable;
	String name;
	Version version;
	String electronicId;
	String fileExtensions;
	String osExtensions;
	/**
	 * setDeviceCode takes a short, so a caller holding an int must cast it, which keeps only the
	 * low 16 bits (70000 becomes 4464).
	 */
	short deviceCode;
	int keypadType;
	int rechargeableBatteryCapacity;
	int rechargeableBatteryCharging;
	int cradleAttached;
	int cradleType;
	int cradleBatteryCapacity;
	int cradleBatteryCharging;
	int cradleID;
	/**
	 * Each instance gets its own six-zero array, but setMac can replace it with an array of any
	 * length or with null, so readers cannot rely on six entries.
	 */
	int[] mac = {0,0,0,0,0,0};
	String ssid;
	int connected;
	int chargingbay;
	
	int RSSI;
	int wireless_type;
	int ip;

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public Version getBoot1Version() {
        return boot1Version;
    }

    public void setBoot1Version(Version boot1Version) {
        this.boot1Version = boot1Version;
    }

    public Version getBoot2Version() {
        return boot2Version;
    }

    public void setBoot2Version(Version boot2Version) {
        this.boot2Version = boot2Version;
    }

    public int getCharging() {
        return charging;
    }

    public void setCharging(int charging) {
        this.charging = charging;
    }

    public int getClockSpeed() {
        return clockSpeed;
    }

    public void setClockSpeed(int clockSpeed) {
        this.clockSpeed = clockSpeed;
    }

    public long getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(long hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public long getRam() {
        return ram;
    }

    public void setRam(long ram) {
        this.ram = ram;
    }

    public long getRamAvailable() {
        return ramAvailable;
    }

    public void setRamAvailable(long ramAvailable) {
        this.ramAvailable = ramAvailable;
    }

    public int getRunLevel() {
        return runLevel;
    }

    public void setRunLevel(int runLevel) {
        this.runLevel = runLevel;
    }

    public Rectangle getScreen() {
        return screen;
    }

    public void setScreen(Rectangle screen) {
        this.screen = screen;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public long getStorage() {
        return storage;
    }

    public void setStorage(long storage) {
        this.storage = storage;
    }

    public long getStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(long storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Version getVersion() {
        return version;
    }

    public void setVersion(Version version) {
        this.version = version;
    }

    public String getElectronicId() {
        return electronicId;
    }

    public void setElectronicId(String electronicId) {
        this.electronicId = electronicId;
    }

    public String getFileExtensions() {
        return fileExtensions;
    }

    public void setFileExtensions(String fileExtensions) {
        this.fileExtensions = fileExtensions;
    }

    public String getOsExtensions() {
        return osExtensions;
    }

    public void setOsExtensions(String osExtensions) {
        this.osExtensions = osExtensions;
    }

    public short getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(short deviceCode) {
        this.deviceCode = deviceCode;
    }

    public int getKeypadType() {
        return keypadType;
    }

    public void setKeypadType(int keypadType) {
        this.keypadType = keypadType;
    }

    public int getRechargeableBatteryCapacity() {
        return rechargeableBatteryCapacity;
    }

    public void setRechargeableBatteryCapacity(int rechargeableBatteryCapacity) {
        this.rechargeableBatteryCapacity = rechargeableBatteryCapacity;
    }

    public int getRechargeableBatteryCharging() {
        return rechargeableBatteryCharging;
    }

    public void setRechargeableBatteryCharging(int rechargeableBatteryCharging) {
        this.rechargeableBatteryCharging = rechargeableBatteryCharging;
    }

    public int getCradleAttached() {
        return cradleAttached;
    }

    public void setCradleAttached(int cradleAttached) {
        this.cradleAttached = cradleAttached;
    }

    public int getCradleType() {
        return cradleType;
    }

    public void setCradleType(int cradleType) {
        this.cradleType = cradleType;
    }

    public int getCradleBatteryCapacity() {
        return cradleBatteryCapacity;
    }

    public void setCradleBatteryCapacity(int cradleBatteryCapacity) {
        this.cradleBatteryCapacity = cradleBatteryCapacity;
    }

    public int getCradleBatteryCharging() {
        return cradleBatteryCharging;
    }

    public void setCradleBatteryCharging(int cradleBatteryCharging) {
        this.cradleBatteryCharging = cradleBatteryCharging;
    }

    public int getCradleID() {
        return cradleID;
    }

    public void setCradleID(int cradleID) {
        this.cradleID = cradleID;
    }

    /**
     * Returns the stored array itself, so writing into the result also changes this record's mac
     * entries.
     */
    public int[] getMac() {
        return mac;
    }

    /**
     * Keeps the caller's array by reference, so later edits the caller makes to that array also
     * show in this record.
     */
    public void setMac(int[] mac) {
        this.mac = mac;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public int getConnected() {
        return connected;
    }

    public void setConnected(int connected) {
        this.connected = connected;
    }

    public int getChargingbay() {
        return chargingbay;
    }

    public void setChargingbay(int chargingbay) {
        this.chargingbay = chargingbay;
    }

    public int getRSSI() {
        return RSSI;
    }

    /**
     * The parameter is spelled rSSI, so the bare assignment targets the RSSI field; naming the
     * parameter RSSI would turn this line into a self-assignment and leave the field unchanged.
     */
    public void setRSSI(int rSSI) {
        RSSI = rSSI;
    }

    public int getWireless_type() {
        return wireless_type;
    }

    public void setWireless_type(int wireless_type) {
        this.wireless_type = wireless_type;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }
}
