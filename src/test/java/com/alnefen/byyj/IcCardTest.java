/*
 * Drives M53Helper's IC card calls against the reader shadow: antenna switching, Type A/B choice,
 * UID reads, key checks, block writes and reads, and the mixed loop that serves ID and IC cards in
 * turn. Each test connects through ReaderTestBase, puts cards on or takes them off with
 * M53Reader.place, and reads callbacks from calls. It reads calls directly when a refusal is
 * recorded during the call itself, and uses await when the answer comes through the main looper.
 * Clearing calls between steps keeps await from returning an earlier callback with the same
 * message.
 */
package com.alnefen.byyj;

import static org.junit.Assert.assertEquals;

import com.alnefen.byyj.beans.IdCardBean;

import java.util.Arrays;
import java.util.List;

import m53.reader.M53Reader;
import org.junit.Test;

public class IcCardTest extends ReaderTestBase {
    /**
     * Key A is six FF bytes and key B is A0 to A5. checksKeys passes them as hex text in upper and
     * lower case.
     */
    static final byte[] KEY_A = {-1, -1, -1, -1, -1, -1};
    static final byte[] KEY_B = {(byte) 0xA0, (byte) 0xA1, (byte) 0xA2, (byte) 0xA3, (byte) 0xA4, (byte) 0xA5};

    private static M53Reader.IcCard icCard() {
        return new M53Reader.IcCard(new byte[] {(byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4}, KEY_A, KEY_B);
    }

    @Test
    public void switchesAntenna() {
        // Before connect the refusal is recorded during the call, so calls.get(0) needs no await.
        helper.getOpenAntenna(this::record);
        assertEquals(Arrays.asList(false, "读卡器未开启"), calls.get(0));
        connect();
        helper.getOpenAntenna(this::record);
        assertEquals(Arrays.asList(true, "开天线成功"), await("开天线成功"));
        helper.getCloseAntenna(this::record);
        assertEquals(Arrays.asList(true, "关天线成功"), await("关天线成功"));
    }

    @Test
    public void setsProtocolType() {
        connect();
        helper.setDeviceType("A", this::record);
        assertEquals(Arrays.asList(true, "设置type A协议成功"), await("设置type A协议成功"));
        helper.setDeviceType("B", this::record);
        assertEquals(Arrays.asList(true, "设置type B协议成功"), await("设置type B协议成功"));
        helper.setDeviceType("C", this::record);
        assertEquals(Arrays.asList(false, "Device-Type 设置错误"), await("Device-Type 设置错误"));
    }

    @Test
    public void readsIcCardUid() {
        connect();
        helper.getIcCardUIDRead(this::record);
        // With no card on the reader the failure still carries a UID argument, an empty string.
        assertEquals(Arrays.asList(false, "读取IC卡失败", ""), await("读取IC卡失败"));
        M53Reader.place(icCard());
        helper.getIcCardUIDRead(this::record);
        // The 4-byte UID comes back as lowercase hex without spaces.
        assertEquals(Arrays.asList(true, "读取IC卡成功", "a1b2c3d4"), await("读取IC卡成功"));
        calls.clear();
        // a 7-byte UID makes the reply's length byte 0B
        M53Reader.place(new M53Reader.IcCard(new byte[] {4, 0x1F, 0x2E, 0x3D, 0x4C, 0x5B, 0x6A}, KEY_A, KEY_B));
        helper.getIcCardUIDRead(this::record);
        // The reply payload here is the status byte, two ATQA bytes, seven UID bytes and SAK, 11
        // bytes in all. Only flag and message are compared.
        assertEquals(Arrays.asList(true, "读取IC卡成功"), await("读取IC卡成功").subList(0, 2));
    }

    @Test
    public void checksKeys() {
        M53Reader.place(icCard());
        connect();
        // Key type 0 selects key A and type 1 selects key B. So type 1 with the FF key fails
        // further down, because it is compared with A0 to A5.
        helper.getICVerify(0, 4, "FFFFFFFFFFFF", this::record);
        assertEquals(Arrays.asList(true, "核验成功"), await(c -> !c.isEmpty()));
        // Cleared so the next catch-all await can't return the first check's callback.
        calls.clear();
        helper.getICVerify(1, 63, "a0a1a2a3a4a5", this::record);
        assertEquals(Arrays.asList(true, "核验成功"), await(c -> !c.isEmpty()));
        helper.getICVerify(1, 4, "FFFFFFFFFFFF", this::record);
        assertEquals(Arrays.asList(false, "核验失败"), await("核验失败"));
        calls.clear();

        // A bad key type, block 64 and a ten-digit key are each refused during the call, so calls
        // holds exactly these three callbacks in order.
        helper.getICVerify(2, 4, "FFFFFFFFFFFF", this::record);
        helper.getICVerify(0, 64, "FFFFFFFFFFFF", this::record);
        helper.getICVerify(0, 4, "FFFFFFFFFF", this::record);
        assertEquals(Arrays.asList(Arrays.asList(false, "秘钥类型:0或1"), Arrays.asList(false, "请选择正确扇区"),
                Arrays.asList(false, "请检查密码")), calls);
    }

    @Test
    public void writesAndReadsBlock() {
        M53Reader.place(icCard());
        connect();
        // Eight bytes written to a 16-byte block leave the other eight as zeros, which the read
        // returns as 32 hex digits.
        helper.getIcwrite(5, "0123456789abcdef", this::record);
        assertEquals(Arrays.asList(true, "写卡成功"), await("写卡成功"));
        helper.getICRead(5, this::record);
        assertEquals(Arrays.asList(true, "读卡成功", "0123456789abcdef0000000000000000"), await("读卡成功"));
        calls.clear();

        // 33 hex digits are more than a block holds. Blocks 64 and -1 lie outside 0 to 63, and the
        // refused read still passes an empty data string.
        helper.getIcwrite(5, "0123456789abcdef0123456789abcdef0", this::record);
        helper.getIcwrite(64, "00", this::record);
        helper.getICRead(-1, this::record);
        assertEquals(Arrays.asList(Arrays.asList(false, "数据过长"), Arrays.asList(false, "请选择正确扇区"),
                Arrays.asList(false, "请选择正确扇区", "")), calls);

        // The cast picks the IcCard overload of place, and null takes the card off.
        M53Reader.place((M53Reader.IcCard) null);
        helper.getICRead(5, this::record);
        assertEquals(Arrays.asList(false, "读卡失败", ""), await("读卡失败"));
    }

    @Test
    public void readsIdAndIcCardsInTurn() {
        connect();
        // The fingerprint flag is set before the mixed loop starts, so the ID card's 1024
        // fingerprint bytes are reported as present.
        helper.getIsFingerprint(true);
        helper.getContinuousRead(true, this::record);
        // Mixed-read callbacks carry flag, code, message, IC UID and ID bean. Code 3 is searching,
        // 1 an IC read, 2 an ID read and 4 stopped.
        assertEquals(Arrays.asList(false, 3, "正在寻卡", "", null), await("正在寻卡"));
        M53Reader.place(icCard());
        assertEquals(Arrays.asList(true, 1, "读取IC卡成功", "a1b2c3d4", null), await(c -> c.get(1).equals(1)));

        M53Reader.place((M53Reader.IcCard) null);
        M53Reader.place(IdCardTest.card(IdCardTest.C_TEXT, 1024));
        List<Object> id = await(c -> c.get(1).equals(2));
        assertEquals(Arrays.asList(true, 2, "身份证读卡成功", ""), id.subList(0, 4));
        IdCardBean bean = (IdCardBean) id.get(4);
        assertEquals("张三", bean.getC_IdCard().C_Name);
        assertEquals("有指纹信息", bean.getC_IdCard().C_Fingerprint);

        // While mixed reading runs, this second start and the five calls below are refused. The
        // five are counted without await, so each refusal is recorded during its own call, giving
        // six in all.
        helper.getContinuousRead(true, this::record);
        await("请先关闭混合读卡");
        helper.getReadIdInfoSingle(false, this::record);
        helper.getReadIdInfoContinuous(true, false, this::record);
        helper.getReadIDUID(this::record);
        helper.getIcCardUIDRead(this::record);
        helper.getICRead(5, this::record);
        assertEquals(6, calls.stream().filter(c -> c.contains("请先关闭混合读卡")).count());

        helper.getContinuousRead(false, this::record);
        assertEquals(Arrays.asList(false, 4, "已关闭双卡连读", "", null), await("已关闭双卡连读"));
    }
}
