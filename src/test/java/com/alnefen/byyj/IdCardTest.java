/*
 * Drives M53Helper's ID card side against the reader shadow: connecting and its refusals, single
 * and continuous reads of the three card kinds, fingerprint reads and the card UID. C_TEXT, J_TEXT
 * and I_TEXT are fixed-width layouts built with pad. The shadow pads each one to 128 characters
 * and sends it as UTF-16LE along with 1024 photo bytes, and the tests check the fields the helper
 * parses from that. readOnce puts a card on, connects and returns the bean from the first callback
 * that comes after the searching message.
 */
package com.alnefen.byyj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;

import com.alnefen.byyj.beans.C_IdCard;
import com.alnefen.byyj.beans.I_IdCard;
import com.alnefen.byyj.beans.IdCardBean;
import com.alnefen.byyj.beans.J_IdCard;

import java.util.Arrays;
import java.util.List;

import m53.reader.M53Reader;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class IdCardTest extends ReaderTestBase {
    /**
     * getReadIDUID reports this as the lowercase hex 0123456789abcdef.
     */
    static final byte[] UID = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
    /**
     * The widths are name 15, gender 1, nation 2, birth 8, address 35, ID number 18, authority 15,
     * and start and end dates 8 each, 110 characters in all. Gender "1" and nation "01" come back
     * as 男 and 汉.
     */
    static final String C_TEXT = pad("张三", 15) + "1" + "01" + "19900101" + pad("北京市东城区正义路1号", 35)
            + "11010119900101123X" + pad("北京市公安局东城分局", 15) + "20200101" + "20400101";
    /**
     * This uses the same layout with the nation left blank, followed by a 9-character pass number
     * and a 2-character issue number. Gender "2" comes back as 女.
     */
    static final String J_TEXT = pad("李四", 15) + "2" + "  " + "19851212" + pad("广东省深圳市福田区", 35)
            + "810000198512120022" + pad("深圳市公安局", 15) + "20190101" + "20290101" + "H12345678" + "01";
    /**
     * The widths are English name 60, gender 1, ID number 15, country 3, Chinese name 15, then
     * start, end and birth dates of 8 each, version 2 and authority code 4. The space in the
     * English name is dropped, and CAN comes back as 加拿大.
     */
    static final String I_TEXT = pad("SMITH JOHN", 60) + "1" + "CAN110070010110" + "CAN" + pad("史密斯", 15)
            + "20200101" + "20300101" + "19800101" + "01" + "1100";

    static M53Reader.IdCard card(String text, int fingerprintBytes) {
        // The photo uses seed 3 and the fingerprint seed 5. A fingerprintBytes of 0 gives an empty
        // fingerprint, which reads as having none.
        return new M53Reader.IdCard(UID, text, bytes(1024, 3), bytes(fingerprintBytes, 5));
    }

    private IdCardBean readOnce(boolean fingerprint, String text, int fingerprintBytes) {
        // The card is placed before connect, so the first search already finds it.
        M53Reader.place(card(text, fingerprintBytes));
        connect();
        helper.getReadIdInfoSingle(fingerprint, this::record);
        // Skips the searching progress callback, so the first other callback must be the success.
        List<Object> call = await(c -> !c.get(1).equals("正在寻卡"));
        assertEquals(true, call.get(0));
        assertEquals(fingerprint ? "指纹读卡成功" : "读卡成功", call.get(1));
        return (IdCardBean) call.get(2);
    }

    private static void assertPhoto(Bitmap photo) {
        // Every photo read in these tests must decode to a 102 by 126 bitmap.
        assertEquals(102, photo.getWidth());
        assertEquals(126, photo.getHeight());
    }

    @Test
    public void connectsAndDisconnects() {
        connect();
        assertTrue(helper.mIsOpen);
        // Disconnecting answers during the call with code 1, and closeDevice has already cleared
        // the driver's connection.
        helper.getCardDevice(false, this::record);
        assertEquals(Arrays.asList(false, 1, "断开连接"), calls.get(0));
        assertFalse(helper.mIsOpen);
        assertNull(helper.driver.deviceConnection);
    }

    @Test
    public void connectRefusals() {
        UsbManager usbManager = (UsbManager) activity.getSystemService(android.content.Context.USB_SERVICE);
        // Without the device attached, the helper reports -4. Once the device is attached again
        // without permission, openDevice asks for permission instead of opening, so a dialog is
        // shown and the helper stays closed.
        shadowOf(usbManager).removeUsbDevice(device);
        helper.getCardDevice(true, this::record);
        assertEquals(Arrays.asList(false, -4, "请检查设备连接！"), calls.get(0));

        shadowOf(usbManager).addOrUpdateUsbDevice(device, false);
        helper.getCardDevice(true, this::record);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未授权限", shadowOf(dialog).getTitle().toString());
        assertFalse(helper.mIsOpen);
    }

    @Test
    public void phoneWithoutUsbHostIsTold() {
        // The feature is turned off after the base setup turned it on, so only the new helper's
        // constructor sees a phone without USB host.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, false);
        new M53Helper(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的手机不支持USB HOST，请更换其他手机再试！", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void readsResidentCard() {
        IdCardBean bean = readOnce(false, C_TEXT, 0);
        assertEquals("C", bean.getIdType());
        C_IdCard c = bean.getC_IdCard();
        assertEquals(Arrays.asList("张三", "男", "汉", "19900101", "北京市东城区正义路1号", "11010119900101123X",
                "北京市公安局东城分局", "20200101", "20400101", ""),
                Arrays.asList(c.C_Name, c.C_Gender, c.C_National, c.C_Born, c.C_Address, c.C_IdNumber,
                        c.C_IssuingAuthority, c.C_StartTime, c.C_EndTime, c.C_Fingerprint));
        assertPhoto(c.C_IdCardBitmap);
    }

    @Test
    public void readsResidencePermit() {
        J_IdCard j = readOnce(false, J_TEXT, 0).getJ_idCard();
        assertEquals(Arrays.asList("李四", "女", "19851212", "广东省深圳市福田区", "810000198512120022", "深圳市公安局",
                "20190101", "20290101", "H12345678", "01"),
                Arrays.asList(j.J_Name, j.J_Gender, j.J_Born, j.J_Address, j.J_IdNumber, j.J_IssuingAuthority,
                        j.J_StartTime, j.J_EndTime, j.J_PassNumber, j.J_IssueNumber));
        assertPhoto(j.J_IdCardBitmap);
    }

    @Test
    public void readsForeignersCard() {
        I_IdCard i = readOnce(false, I_TEXT, 0).getI_idCard();
        assertEquals(Arrays.asList("SMITHJOHN", "男", "CAN110070010110", "加拿大", "史密斯", "20200101", "20300101",
                "19800101", "01", "1100"),
                Arrays.asList(i.I_EName, i.I_Gender, i.I_IdNumber, i.I_National, i.I_CName, i.I_StartTime,
                        i.I_EndTime, i.I_Born, i.I_Version, i.I_AuthorityCode));
        assertPhoto(i.I_IdCardBitmap);
    }

    @Test
    public void readsWithFingerprintFlag() {
        // Each readOnce calls connect again, so stopDriver closes the reader and calls.clear drops
        // the earlier success. With 1024 fingerprint bytes the result is 有指纹信息, and with none it
        // is 无指纹信息.
        C_IdCard c = readOnce(true, C_TEXT, 1024).getC_IdCard();
        assertEquals("11010119900101123X", c.C_IdNumber);
        assertEquals("有指纹信息", c.C_Fingerprint);
        assertPhoto(c.C_IdCardBitmap);
        helper.stopDriver();
        calls.clear();

        assertEquals("无指纹信息", readOnce(true, J_TEXT, 0).getJ_idCard().J_Fingerprint);
        helper.stopDriver();
        calls.clear();
        assertEquals("有指纹信息", readOnce(true, I_TEXT, 1024).getI_idCard().I_Fingerprint);
    }

    @Test
    public void singleReadRefusals() {
        // Before connect, the refusal is recorded during the call with a null bean. After connect
        // with no card on the reader, the search fails.
        helper.getReadIdInfoSingle(false, this::record);
        assertEquals(Arrays.asList(false, "读卡器未开启", null), calls.get(0));
        connect();
        helper.getReadIdInfoSingle(false, this::record);
        assertEquals(Arrays.asList(false, "寻卡失败", null), await("寻卡失败"));
    }

    @Test
    public void readsContinuouslyUntilStopped() {
        connect();
        // Continuous reading starts on an empty reader and keeps searching until the card is
        // placed.
        helper.getReadIdInfoContinuous(true, false, this::record);
        await("正在寻卡");
        M53Reader.place(card(C_TEXT, 0));
        IdCardBean bean = (IdCardBean) await("读卡成功").get(2);
        assertEquals("张三", bean.getC_IdCard().C_Name);

        // While reading runs, a second start or a single read is refused. Stopping passes flag
        // false and clears the helper's listener.
        helper.getReadIdInfoContinuous(true, false, this::record);
        await("正在连续读卡");
        helper.getReadIdInfoSingle(false, this::record);
        await("请先关闭连续读卡");
        helper.getReadIdInfoContinuous(false, false, this::record);
        assertEquals(Arrays.asList(false, "已关闭连续读卡", null), await("已关闭连续读卡"));
        assertNull(helper.mOnReadIdInfoListener);
    }

    @Test
    public void readsIdCardUid() {
        connect();
        helper.getReadIDUID(this::record);
        // With no card the UID read fails. With a card, the message carries the UID as lowercase
        // hex.
        assertEquals(Arrays.asList(false, "读取身份证UID失败"), await("读取身份证UID失败"));
        M53Reader.place(card(C_TEXT, 0));
        helper.getReadIDUID(this::record);
        assertEquals(Arrays.asList(true, "身份证UID:0123456789abcdef"), await(c -> c.get(0).equals(true)));
    }
}
