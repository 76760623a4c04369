/*
 * Static hex helpers: decoding groups of four hex digits, stored low byte first, into characters;
 * formatting ints and bytes as hex text; parsing hex text into bytes; and building a frame from
 * two-digit hex strings with a CRC-16/MODBUS checksum appended. The String[] from splitHexPairs
 * can be passed straight to appendCrc16's varargs, which skips its unused null slots, and
 * bytesToHex turns the resulting frame back into spaced text. No state is shared, so each method
 * works only on its arguments. A lookup from three-letter country codes to Chinese names sits
 * alongside.
 */
package app.codec;

public class HexCodec {
    /**
     * Unicode 解码
     */
    public static String decodeUnicodeHex(String hex) {
        // Pads the hex text to whole four-digit groups, swaps the two byte pairs in each group,
        // then turns each group into one char. For example, "41004200" becomes groups 0041 and
        // 0042 and returns "AB". Spaces are not stripped from the input, so it must hold only hex
        // digits.
        StringBuffer sb = new StringBuffer();
        // Each four-digit group takes one slot, so the input may hold at most 256 groups (1024
        // digits); slots left null are skipped when the escapes are joined.
        String[] escapes = new String[256];
        sb.append(hex);
        // Zeros are appended up to a whole four-digit group, e.g. 5 digits get 3 more to make 8.
        int rem = sb.length() % 4;
        if (rem != 0) {
            for (int i=0;i<4-rem;i++){
                sb.append("0");
            }
        }
        int groups = sb.length() / 4;
        int start = 0;
        int end = 4;
        for (int i=0;i<groups;i++){
            char[] group = sb.substring(start,end).toCharArray();
            int count = group.length;
            // With four chars, count/2 is 2 and k only takes 0, so this swaps chars 0-1 with chars
            // 2-3: "4100" becomes "0041", putting a low-byte-first code unit into normal order.
            for (int k=0;k<count/2;k=k+2){
                char t1 = group[k];
                char t2 = group[k+1];
                group[k] = group[count-k-2];
                group[k+1] = group[count-k-1];
                group[count-k-2] = t1;
                group[count-k-1] = t2;
            }
            // Each group gets a backslash-u prefix so the loop below can find group boundaries by
            // searching for that marker.
            escapes[i] = "\\u" + new String(group);
            start = end;
            end = end + 4;
        }
        sb = new StringBuffer();
        for (String escape:escapes){
            if (escape != null){
                sb.append(escape);
            }
        }
        String unicode = sb.toString();
        StringBuffer sb2 = new StringBuffer();
        // Starting at 0 makes old 2, which skips the first marker; each pass reads digits up to
        // the next marker, or to the end once indexOf returns -1, which also ends the loop. An
        // empty input leaves unicode empty, and substring(2) then throws.
        int i = 0;
        while (i > -1) {
            int old = i + 2;
            i = unicode.indexOf("\\u", i + 2);
            String digits = i == -1 ? unicode.substring(old) : unicode.substring(old, i);
            // Four hex digits never exceed 0xFFFF, so the cast to char keeps the whole value.
            char c = (char) Integer.parseInt(digits, 16);
            sb2.append(c);
        }
        // Every space char is removed, including one decoded from an input group "2000", which
        // swaps to 0020.
        return sb2.toString().replaceAll(" ", "");
    }


    /**
     * 十进制转十六进制
     */
    public static  String intToHex(int i) {
        // Builds uppercase digits by repeated division by 16, least significant first, then
        // reverses them; zero is returned here because the loop would emit no digit for it. Input
        // must be non-negative, since a negative remainder would index outside i2h.
        if (i==0){
            return "00";
        }
        char i2h[] = new char[]{'0' , '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        int m = 0;
        StringBuffer sb = new StringBuffer();
        while(i != 0) {
            // For 255: 255 % 16 = 15 gives F and i becomes 15, then 15 gives F and i becomes 0, so
            // the reversed result is "FF".
            m = i % 16;
            i = i / 16;
            sb.append(i2h[m]);
        }
        String hex = sb.reverse().toString();
        // Only one-digit results are padded: 10 gives "0A", while 256 stays "100".
        if (hex.length() < 2){
            hex = "0" + hex;
        }
        return hex;
    }


    /**
     * 将16进制字符串转换为byte[] 为CRC校验转换类
     * @return byte[]
     */
    public static byte[] hexToBytes(String str) {
        // Null yields an empty array, and so does a string made only of spaces, since size is then
        // 0.
        if (str == null) {
            return new byte[0];
        } else {
            // Non-space characters are copied into this fixed buffer, so the input may hold at
            // most 10000 of them.
            char[] cs = new char[10000];
            int len = 0;
            char[] chars = str.toCharArray();
            for(int i = 0;i < chars.length;i++){
                // Only the space char (32) is dropped; tabs and other separators are kept and
                // later read as nibble 0.
                if(chars[i] != 32){
                    cs[len] = chars[i];
                    len++;
                }
            }
            // 奇数个字符时末尾补 0
            int size = len;
            // For "ABC", len is 3 and size becomes 4, so the fourth nibble stays 0 and the bytes
            // are 0xAB and 0xC0.
            if ((len % 2) != 0) {
                size++;
            }
            if(size != 0){
                int[] val = new int[size];

                val[size - 1] = 0;
                // Each char maps to a 0-15 nibble value, in either letter case; any other char
                // leaves its slot at 0.
                for (int i = 0; i < len; i++) {
                    if (cs[i] >= '0' && cs[i] <= '9') {
                        val[i] = (cs[i] - '0');
                    } else if (cs[i] >= 'a' && cs[i] <= 'f') {
                        val[i] = (cs[i] - 'a' + 10);
                    } else if (cs[i] >= 'A' && cs[i] <= 'F') {
                        val[i] = (cs[i] - 'A' + 10);
                    }
                }
                byte[] b = new byte[size / 2];
                for (int i = 0; i < (size / 2); i++) {
                    // Nibbles are paired high then low; the cast wraps values above 127, so "AB"
                    // (171) is stored as -85.
                    b[i] = (byte) (val[i * 2] * 16 + val[i * 2 + 1]);
                }
                return b;
            }
            return new byte[0];
        }
    }


    /**
     * 将字符串拆分成两字节数组
     */
    public static String[] splitHexPairs(String str) {
        // Removes spaces, then cuts the text into two-char strings; an odd trailing char is
        // dropped. For "01 03 0A" the result starts with "01", "03", "0A", followed by 29 nulls.
        str = str.replaceAll(" ", "");
        // The array always has 32 slots: those past the last pair stay null, and more than 32
        // pairs would index past its end.
        String[] pairs = new String[32];
        int pairCount = str.length() / 2;
        int start = 0;
        int end = 2;
        for (int i=0; i<pairCount; i++){
            pairs[i] = str.substring(start, end);

            start = start + 2;
            end = end + 2;
        }
        return pairs;
    }


    /**
     * 发送的byte数组crc16校验值
     * @param b 十六进制字节字符串
     * @return byte[]
     */
    public static byte[] appendCrc16(String ... b) {
        // Parses each non-null argument as hex and appends it, so the null tail from splitHexPairs
        // is skipped; "FF" parses to 255 and is cast to byte -1, and larger values keep only their
        // low eight bits.
        byte[] bt = new byte[0];

        for (int i = 0; i < b.length; i++) {
            if (b[i] != null){
                byte bm = (byte)Integer.parseInt(b[i],16);
                // The array grows by one element per value, copying what was built so far.
                byte[] grown = new byte[bt.length + 1];
                byte[] single = new byte[]{bm};
                System.arraycopy(bt, 0, grown, 0, bt.length);
                System.arraycopy(single, 0, grown, bt.length, single.length);
                bt = grown;
            }
        }

        // 计算校验码
        int len = bt.length;
        // CRC-16/MODBUS: start 0xFFFF, reflected polynomial 0xA001, no final XOR. For 01 03 00 00
        // 00 01 the CRC is 0x0A84.
        int crc = 0xFFFF;
        // With no arguments, len is 0, the loop is skipped and the result is just FF FF.
        for (int pos = 0; pos < len; pos++) {
            // The mask keeps a negative byte from sign-extending: without it, -1 would flip all
            // the high bits of crc instead of just the low eight.
            crc ^= bt[pos] & 0xFF;   // XOR byte into least sig. byte of crc
            for (int i = 8; i != 0; i--) {    // Loop over each bit
                if ((crc & 0x0001) != 0) {      // If the LSB is set
                    crc >>= 1;                    // Shift right and XOR 0xA001
                    crc ^= 0xA001;
                } else                            // Else LSB is not set
                    crc >>= 1;                    // Just shift right
            }
        }

        // 把crc的校验码放到字节数组里
        byte[] crcBytes = new byte[2];
        // The CRC is appended low byte first, so the example frame ends 84 0A.
        crcBytes[1] = (byte) ((crc >> 8) & 0xff);
        crcBytes[0] = (byte) (crc & 0xff);


        // 数组合并
        byte[] result = new byte[bt.length + crcBytes.length];
        // 拷贝数组
        System.arraycopy(bt, 0, result, 0, bt.length);
        // The result is the input bytes followed by the two CRC bytes, so its length is two more
        // than the count of non-null arguments.
        System.arraycopy(crcBytes, 0, result, bt.length, crcBytes.length);

        return result;
    }


    /*
     * Bytes to HexString
     * @return String
     */
    public static String bytesToHex(byte[] bs) {
        // Each byte becomes two lowercase hex digits and a space via hex2, and the trailing space
        // is trimmed; {0x84, 0x0A} gives "84 0a" and an empty array gives an empty string.
        StringBuffer sb = new StringBuffer();
        for(byte b:bs){
            sb.append(hex2(b));
        }
        return sb.toString().replaceAll("\\s+$","");
    }
    /**
     * Formats one byte as two lowercase hex digits plus a space; negative values are shifted into
     * 128-255 first, so -124 becomes 132 and prints "84". The four branches cover every byte
     * value.
     */
    private static StringBuffer hex2(byte b){
        StringBuffer sb = new StringBuffer();
        if (b<0){
            sb.append(Integer.toString(b + 256, 16)+" ");
        }else if (b==0){
            sb.append("00 ");
        }else if (b>0 && b<=15){
            sb.append("0" + Integer.toString(b, 16)+" ");
        }else if (b>15){
            sb.append(Integer.toString(b, 16)+" ");
        }
        return sb;
    }


    /*
     * 根据国家编码得到国家名称
     */
    public static String countryName(String code){
        // Compares the code against three-letter country codes one by one, case-sensitively, and
        // returns the matching Chinese name; an unmatched code yields an empty string, and a null
        // code throws NullPointerException.
        String countryName = "";
        if (code.equals("AFG")){
            countryName = "阿富汗";
        }else if (code.equals("ALB")){
            countryName = "阿尔巴尼亚";
        }else if (code.equals("DZA")){
            countryName = "阿尔及利亚";
        }else if (code.equals("ASM")){
            countryName = "美属萨摩亚";
        }else if (code.equals("AND")){
            countryName = "安道尔";
        }else if (code.equals("AGO")){
            countryName = "安哥拉";
        }else if (code.equals("AIA")){
            countryName = "安圭拉";
        }else if (code.equals("ATA")){
            countryName = "南极洲";
        }else if (code.equals("ATG")){
            countryName = "安提瓜和巴布达";
        }else if (code.equals("ARG")){
            countryName = "阿根廷";
        }else if (code.equals("ARM")){
            countryName = "亚美尼亚";
        }else if (code.equals("ABW")){
            countryName = "阿鲁巴";
        }else if (code.equals("AUS")){
            countryName = "澳大利亚";
        }else if (code.equals("AUT")){
            countryName = "奥地利";
        }else if (code.equals("AZE")){
            countryName = "阿塞拜疆";
        }else if (code.equals("BHS")){
            countryName = "巴哈马";
        }else if (code.equals("BHR")){
            countryName = "巴林";
        }else if (code.equals("BGD")){
            countryName = "孟加拉国";
        }else if (code.equals("BRB")){
            countryName = "巴巴多斯";
        }else if (code.equals("BLR")){
            countryName = "白俄罗斯";
        }else if (code.equals("BEL")){
            countryName = "比利时";
        }else if (code.equals("BLZ")){
            countryName = "伯利兹";
        }else if (code.equals("BEN")){
            countryName = "贝宁";
        }else if (code.equals("BMU")){
            countryName = "百慕大";
        }else if (code.equals("BTN")){
            countryName = "不丹";
        }else if (code.equals("BOL")){
            countryName = "玻利维亚";
        }else if (code.equals("BIH")){
            countryName = "波黑";
        }else if (code.equals("BWA")){
            countryName = "博茨瓦纳";
        }else if (code.equals("BVT")){
            countryName = "布维岛";
        }else if (code.equals("BRA")){
            countryName = "巴西";
        }else if (code.equals("IOT")){
            countryName = "英属印度洋领土";
        }else if (code.equals("BRN")){
            countryName = "文莱";
        }else if (code.equals("BGR")){
            countryName = "保加利亚";
        }else if (code.equals("BFA")){
            countryName = "布基纳法索";
        }else if (code.equals("BDI")){
            countryName = "布隆迪";
        }else if (code.equals("KHM")){
            countryName = "柬埔寨";
        }else if (code.equals("CMR")){
            countryName = "喀麦隆";
        }else if (code.equals("CAN")){
            countryName = "加拿大";
        }else if (code.equals("CPV")){
            countryName = "佛得角";
        }else if (code.equals("CYM")){
            countryName = "开曼群岛";
        }else if (code.equals("CAF")){
            countryName = "中非";
        }else if (code.equals("TCD")){
            countryName = "乍得";
        }else if (code.equals("CHL")){
            countryName = "智利";
        }else if (code.equals("CHN")){
            countryName = "中国";
        }else if (code.equals("HKG")){
            countryName = "香港";
        }else if (code.equals("MAC")){
            countryName = "澳门";
        }else if (code.equals("TWN")){
            countryName = "台湾";
        }else if (code.equals("CXR")){
            countryName = "圣诞岛";
        }else if (code.equals("CCK")){
            countryName = "科科斯(基林)群岛";
        }else if (code.equals("COL")){
            countryName = "哥伦比亚";
        }else if (code.equals("COM")){
            countryName = "科摩罗";
        }else if (code.equals("COG")){
            countryName = "刚果（布）";
        }else if (code.equals("COD")){
            countryName = "刚果（金）";
        }else if (code.equals("COK")){
            countryName = "库克群岛";
        }else if (code.equals("CRI")){
            countryName = "哥斯达黎加";
        }else if (code.equals("CIV")){
            countryName = "科特迪瓦";
        }else if (code.equals("HRV")){
            countryName = "克罗地亚";
        }else if (code.equals("CUB")){
            countryName = "古巴";
        }else if (code.equals("CYP")){
            countryName = "塞浦路斯";
        }else if (code.equals("CZE")){
            countryName = "捷克";
        }else if (code.equals("DNK")){
            countryName = "丹麦";
        }else if (code.equals("DJI")){
            countryName = "吉布提";
        }else if (code.equals("DMA")){
            countryName = "多米尼克";
        }else if (code.equals("DOM")){
            countryName = "多米尼加共和国";
        }else if (code.equals("TMP")){
            countryName = "东帝汶";
        }else if (code.equals("ECU")){
            countryName = "厄瓜多尔";
        }else if (code.equals("EGY")){
            countryName = "埃及";
        }else if (code.equals("SLV")){
            countryName = "萨尔瓦多";
        }else if (code.equals("GNQ")){
            countryName = "赤道几内亚";
        }else if (code.equals("ERI")){
            countryName = "厄立特里亚";
        }else if (code.equals("EST")){
            countryName = "爱沙尼亚";
        }else if (code.equals("ETH")){
            countryName = "埃塞俄比亚";
        }else if (code.equals("FLK")){
            countryName = "福克兰群岛(马尔维纳斯)";
        }else if (code.equals("FRO")){
            countryName = "法罗群岛";
        }else if (code.equals("FJI")){
            countryName = "斐济";
        }else if (code.equals("FIN")){
            countryName = "芬兰";
        }else if (code.equals("FRA")){
            countryName = "法国";
        }else if (code.equals("GUF")){
            countryName = "法属圭亚那";
        }else if (code.equals("PYF")){
            countryName = "法属波利尼西亚";
        }else if (code.equals("ATF")){
            countryName = "法属南部领土";
        }else if (code.equals("GAB")){
            countryName = "加蓬";
        }else if (code.equals("GMB")){
            countryName = "冈比亚";
        }else if (code.equals("GEO")){
            countryName = "格鲁吉亚";
        }else if (code.equals("DEU")){
            countryName = "德国";
        }else if (code.equals("GHA")){
            countryName = "加纳";
        }else if (code.equals("GIB")){
            countryName = "直布罗陀";
        }else if (code.equals("GRC")){
            countryName = "希腊";
        }else if (code.equals("GRL")){
            countryName = "格陵兰";
        }else if (code.equals("GRD")){
            countryName = "格林纳达";
        }else if (code.equals("GLP")){
            countryName = "瓜德罗普";
        }else if (code.equals("GUM")){
            countryName = "关岛";
        }else if (code.equals("GTM")){
            countryName = "危地马拉";
        }else if (code.equals("GIN")){
            countryName = "几内亚";
        }else if (code.equals("GNB")){
            countryName = "几内亚比绍";
        }
        return countryName;
    }
}
