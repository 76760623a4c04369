/*
 * Checks HexCodec's conversions between hex text, bytes and little-endian UTF-16 text, its CRC
 * framing, and the name lookups of country, nation and gender codes.
 */
package app.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {

    @Test
    public void decodesLittleEndianTextAndDropsSpaces() {
        // Each character takes four hex digits with the low byte first, so eight digits give two
        // characters. In the second input the 2000 groups are spaces and are left out of the
        // result.
        assertEquals("中文", HexCodec.decodeUnicodeHex("2D4E8765"));
        assertEquals("A1", HexCodec.decodeUnicodeHex("4100200031002000"));
    }

    @Test
    public void appendsModbusCrcLowByteFirst() {
        byte[] frame = HexCodec.appendCrc16("01", "03", "00", "00", "00", "01");
        // The two check bytes 84 0A are the CRC 0x0A84, written low byte first after the six frame
        // bytes.
        assertArrayEquals(new byte[] {1, 3, 0, 0, 0, 1, (byte) 0x84, 0x0A}, frame);
        // the pairs of splitHexPairs: unused slots are null and skipped; "ff" keeps its low 8 bits
        byte[] read = HexCodec.appendCrc16(HexCodec.splitHexPairs("03 00 08 02 ff"));
        // bytesToHex writes lowercase pairs separated by single spaces, so the five input pairs
        // come back followed by the two CRC bytes.
        assertEquals("03 00 08 02 ff a0 e2", HexCodec.bytesToHex(read));
    }

    @Test
    public void convertsHexTextAndBytes() {
        assertArrayEquals(new byte[] {(byte) 0xAB, 0x01}, HexCodec.hexToBytes("AB 01"));
        // An odd digit count pads the last nibble with zero, so "abc" gives AB C0.
        assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xC0}, HexCodec.hexToBytes("abc"));
        assertArrayEquals(new byte[0], HexCodec.hexToBytes(null));
        assertEquals("00 0f 10 ab", HexCodec.bytesToHex(new byte[] {0, 15, 16, (byte) 0xAB}));
        // intToHex gives uppercase with at least two digits and never cuts digits off, so 256
        // gives "100".
        assertEquals("00", HexCodec.intToHex(0));
        assertEquals("0A", HexCodec.intToHex(10));
        assertEquals("100", HexCodec.intToHex(256));
    }

    @Test
    public void namesCodesAndLeavesUnlistedOnesOut() {
        assertEquals("中国", HexCodec.countryName("CHN"));
        // Country codes match case-sensitively. Unknown codes, and nation codes that are unlisted
        // or one digit long, give an empty string, while gender "7" still gets a name.
        assertEquals("", HexCodec.countryName("chn"));
        assertEquals("汉", NationCodes.nameForCode("01"));
        assertEquals("穿青衣", NationCodes.nameForCode("81"));
        assertEquals("外国血统中国籍人士", NationCodes.nameForCode("98"));
        assertEquals("", NationCodes.nameForCode("57"));
        assertEquals("", NationCodes.nameForCode("1"));
        assertEquals("男", GenderCode.genderName("1"));
        assertEquals("未说明", GenderCode.genderName("7"));
    }
}
