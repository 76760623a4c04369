/*
 * Stand-in for the M53 card reader, a device: a Robolectric shadow of UsbDeviceConnection
 * (registered in robolectric.properties) that answers the CH340-type chip's control transfers and
 * the reader's frames of m53-protocol.md from the cards placed on it, computing lengths, check
 * bytes and CRCs. plugIn attaches the reader to the UsbManager and turns USB host on.
 */
package m53.reader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class M53Reader {

    /** An ID card: 8-byte UID, 128 text characters, 1024 photo bytes, fingerprint bytes (maybe none). */
    public static class IdCard {
        final byte[] uid;
        final byte[] text;
        final byte[] photo;
        final byte[] fingerprint;

        public IdCard(byte[] uid, String text, byte[] photo, byte[] fingerprint) {
            StringBuilder padded = new StringBuilder(text);
            while (padded.length() < 128) {
                padded.append(' ');
            }
            this.uid = uid;
            this.text = padded.substring(0, 128).getBytes(StandardCharsets.UTF_16LE);
            this.photo = photo;
            this.fingerprint = fingerprint;
        }
    }

    /** A Mifare card: 4-byte UID, keys A and B, 64 blocks of 16 bytes that writes change. */
    public static class IcCard {
        final byte[] uid;
        final byte[] keyA;
        final byte[] keyB;
        final byte[][] blocks = new byte[64][16];

        public IcCard(byte[] uid, byte[] keyA, byte[] keyB) {
            this.uid = uid;
            this.keyA = keyA;
            this.keyB = keyB;
        }
    }

    private static volatile IdCard idCard;
    private static volatile IcCard icCard;

    private final LinkedBlockingQueue<byte[]> replies = new LinkedBlockingQueue<>();

    /** Places an ID card on the reader, or takes it away with null. */
    public static void place(IdCard card) {
        idCard = card;
    }

    /** Places an IC card on the reader, or takes it away with null. */
    public static void place(IcCard card) {
        icCard = card;
    }

    /** Attaches an empty reader to the context's UsbManager, with or without permission. */
    public static UsbDevice plugIn(Context context, boolean granted) {
        idCard = null;
        icCard = null;
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbInterface serial = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 1, 2);
        serial.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 1)});
        UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 49);
        configuration.setInterfaces(new Parcelable[] {serial});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523,
                UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0, null, "USB Serial", "2.64",
                new UsbConfiguration[] {configuration}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, granted);
        return device;
    }

    /**
     * Ignores both arguments and always reports success, whereas Android's claimInterface returns
     * false when the interface can't be claimed.
     */
    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    /**
     * Ignores request, value and index, so every IN request gets the same two bytes, while Android
     * sends the request to the device and returns what it answers. OUT requests send nothing and
     * report 0.
     */
    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer,
            int length, int timeout) {
        if ((requestType & UsbConstants.USB_ENDPOINT_DIR_MASK) == UsbConstants.USB_DIR_IN) {
            // requests 95 and 149 read the chip's version and status, two bytes
            byte[] answer = {(byte) 0x31, (byte) 0x00};
            int n = Math.min(length, answer.length);
            System.arraycopy(answer, 0, buffer, 0, n);
            return n;
        }
        return 0;
    }

    /**
     * An OUT transfer is answered here instead of going over USB and always reports all length
     * bytes sent. An IN transfer waits up to timeout for the next queued answer and copies all of
     * it whatever length asks for, whereas Android transfers at most length bytes.
     */
    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] reply;
            try {
                reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return -1;
            }
            if (reply == null) {
                return -1;
            }
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        }
        byte[] reply = answer(Arrays.copyOf(buffer, length));
        if (reply != null) {
            replies.add(reply);
        }
        return length;
    }

    /**
     * Only drops answers not yet read, whereas Android's close closes the device connection.
     */
    @Implementation
    protected void close() {
        replies.clear();
    }

    private static byte[] answer(byte[] frame) {
        if (frame.length >= 10 && (frame[0] & 0xFF) == 0xAA && (frame[3] & 0xFF) == 0x96) {
            return answerIdModule((frame[7] & 0xFF) << 8 | (frame[8] & 0xFF));
        }
        if (frame.length >= 8 && frame[0] == 0x02 && frame[1] == 0x02) {
            return answerReader(frame);
        }
        return null;
    }

    /** The ID-card module: AA AA AA 96 69, LEN, SW1 SW2 SW3, data, XOR check byte. */
    private static byte[] answerIdModule(int command) {
        IdCard card = idCard;
        switch (command) {
            case 0x2001: // find
                return card == null ? idFrame(0x80) : idFrame(0x9F, 0, 0, 0, 0);
            case 0x2002: // select
                return card == null ? idFrame(0x81) : idFrame(0x90, new byte[8]);
            case 0x3001: // text and photo
            case 0x3010: // text, photo and fingerprint
                if (card == null) {
                    return idFrame(0x41);
                }
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                data.writeBytes(new byte[] {0x01, 0x00, 0x04, 0x00});
                if (command == 0x3010) {
                    data.write(card.fingerprint.length >> 8);
                    data.write(card.fingerprint.length);
                }
                data.writeBytes(card.text);
                data.writeBytes(card.photo);
                if (command == 0x3010) {
                    data.writeBytes(card.fingerprint);
                }
                return idFrame(0x90, data.toByteArray());
            default:
                return idFrame(0x21);
        }
    }

    private static byte[] idFrame(int status, int... data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return idFrame(status, bytes);
    }

    private static byte[] idFrame(int status, byte[] data) {
        int length = 3 + data.length + 1;
        byte[] frame = new byte[7 + length];
        frame[0] = frame[1] = frame[2] = (byte) 0xAA;
        frame[3] = (byte) 0x96;
        frame[4] = (byte) 0x69;
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        frame[9] = (byte) status;
        System.arraycopy(data, 0, frame, 10, data.length);
        byte check = 0;
        for (int i = 5; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        frame[frame.length - 1] = check;
        return frame;
    }

    /** The reader: 02 02, LEN (LE), CMD, CLASS, data, CRC-16/MODBUS (LE) of LEN..data. */
    private static byte[] answerReader(byte[] frame) {
        int length = (frame[2] & 0xFF) | (frame[3] & 0xFF) << 8;
        if (frame.length < 6 + length || crc16(frame, 2, 4 + length) != ((frame[4 + length] & 0xFF)
                | (frame[5 + length] & 0xFF) << 8)) {
            return readerFrame(1);
        }
        byte[] data = Arrays.copyOfRange(frame, 6, 4 + length);
        IdCard id = idCard;
        IcCard ic = icCard;
        switch ((frame[4] & 0xFF) << 8 | (frame[5] & 0xFF)) {
            case 0x0101: // antenna off / on
            case 0x0201: // protocol Type A / B
                return readerFrame(0);
            case 0x0102: // Type A card: ATQA, UID, SAK
                if (ic == null) {
                    return readerFrame(1);
                }
                return readerFrame(0, concat(new byte[] {0x04, 0x00}, ic.uid, new byte[] {0x08}));
            case 0x0103: // the ID card's UID
                if (id == null) {
                    return readerFrame(1);
                }
                return readerFrame(0, concat(id.uid, new byte[] {(byte) 0x90, 0x00}));
            case 0x0702: // key check: type, block, six key bytes
                if (ic == null || data.length != 8 || (data[1] & 0xFF) > 63) {
                    return readerFrame(1);
                }
                byte[] key = (data[0] & 0xFF) == 0x60 ? ic.keyA : (data[0] & 0xFF) == 0x62 ? ic.keyB : null;
                return readerFrame(key != null && Arrays.equals(key, Arrays.copyOfRange(data, 2, 8)) ? 0 : 1);
            case 0x0802: // read a block
                if (ic == null || data.length != 1 || (data[0] & 0xFF) > 63) {
                    return readerFrame(1);
                }
                return readerFrame(0, ic.blocks[data[0] & 0xFF].clone());
            case 0x0902: // write a block
                if (ic == null || data.length != 17 || (data[0] & 0xFF) > 63) {
                    return readerFrame(1);
                }
                ic.blocks[data[0] & 0xFF] = Arrays.copyOfRange(data, 1, 17);
                return readerFrame(0);
            default:
                return readerFrame(1);
        }
    }

    private static byte[] readerFrame(int status, byte[]... data) {
        byte[] payload = concat(new byte[] {(byte) status}, concat(data));
        byte[] frame = new byte[4 + payload.length + 2];
        frame[0] = frame[1] = 0x02;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, 4, payload.length);
        int crc = crc16(frame, 2, 4 + payload.length);
        frame[frame.length - 2] = (byte) crc;
        frame[frame.length - 1] = (byte) (crc >> 8);
        return frame;
    }

    private static int crc16(byte[] bytes, int from, int to) {
        int crc = 0xFFFF;
        for (int i = from; i < to; i++) {
            crc ^= bytes[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
