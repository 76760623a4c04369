/*
 * Stand-in for the USB-serial driver of the M53 reader's CH340-type chip (1A86:7523), which can't
 * be had: a small working replacement over android.hardware.usb with only the members M53Helper
 * uses. Control requests go out as vendor control transfers, data as bulk transfers on interface 0.
 */
package usb.serial.driver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

public class UsbSerialDriver {
    private static final int VENDOR_ID = 0x1A86;
    private static final int PRODUCT_ID = 0x7523;
    private static final int READ_TIMEOUT = 100;

    public Context context;
    public UsbDeviceConnection deviceConnection;
    public int writeTimeout = 500;

    private final UsbManager usbManager;
    private final String permissionAction;
    private UsbDevice device;
    private UsbInterface usbInterface;
    private UsbEndpoint bulkIn;
    private UsbEndpoint bulkOut;

    public UsbSerialDriver(UsbManager usbManager, Context context, String permissionAction) {
        this.usbManager = usbManager;
        this.context = context;
        this.permissionAction = permissionAction;
    }

    /** 0 when a chip 1A86:7523 is attached, -1 otherwise. */
    public int findDevice() {
        device = null;
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (d.getVendorId() == VENDOR_ID && d.getProductId() == PRODUCT_ID) {
                device = d;
                return 0;
            }
        }
        return -1;
    }

    /** 0 when opened and claimed, -1 when that fails, -2 when permission was asked for instead. */
    public int openDevice() {
        if (device == null) {
            return -1;
        }
        if (!usbManager.hasPermission(device)) {
            PendingIntent intent = PendingIntent.getBroadcast(context, 0, new Intent(permissionAction),
                    PendingIntent.FLAG_IMMUTABLE);
            usbManager.requestPermission(device, intent);
            return -2;
        }
        usbInterface = device.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    bulkIn = endpoint;
                } else {
                    bulkOut = endpoint;
                }
            }
        }
        UsbDeviceConnection connection = usbManager.openDevice(device);
        if (connection == null || bulkIn == null || bulkOut == null) {
            return -1;
        }
        if (!connection.claimInterface(usbInterface, true)) {
            connection.close();
            return -1;
        }
        deviceConnection = connection;
        return 0;
    }

    public void closeDevice() {
        UsbDeviceConnection connection = deviceConnection;
        deviceConnection = null;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
        }
    }

    public int controlOut(int request, int value, int index) {
        UsbDeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        return connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_OUT,
                request, value, index, null, 0, writeTimeout);
    }

    public int controlIn(int request, int value, byte[] buffer) {
        UsbDeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        return connection.controlTransfer(UsbConstants.USB_TYPE_VENDOR | UsbConstants.USB_DIR_IN,
                request, value, 0, buffer, 2, writeTimeout);
    }

    public int readData(byte[] buffer, int length) {
        UsbDeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        return connection.bulkTransfer(bulkIn, buffer, length, READ_TIMEOUT);
    }

    public int writeData(byte[] buffer, int length, int timeout) {
        UsbDeviceConnection connection = deviceConnection;
        if (connection == null) {
            return -1;
        }
        return connection.bulkTransfer(bulkOut, buffer, length, timeout);
    }
}
