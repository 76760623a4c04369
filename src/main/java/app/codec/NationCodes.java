/*
 * Translates two-digit code strings into names held in one shared array, using a fixed switch in
 * nameForCode. Codes 01 through 56 map in order onto array slots 0 through 55, and three further
 * codes take the last three slots, so the array order and the switch cases must always be changed
 * together.
 */
package app.codec;

public class NationCodes {

    /**
     * Holds 59 names indexed from 0; nameForCode reads it only by fixed index, so inserting,
     * removing or reordering an entry shifts every later name onto a different code.
     */
    public static final String nationNames[] = {
            "汉", "蒙古", "回", "藏", "维吾尔", "苗", "彝", "壮", "布依", "朝鲜",
            "满", "侗", "瑶", "白", "土家", "哈尼", "哈萨克", "傣", "黎", "傈僳",
            "佤", "畲", "高山", "拉祜", "水", "东乡", "纳西", "景颇", "克尔克孜",
            "土", "达斡尔", "仫佬", "羌", "布朗", "撒拉", "毛南", "仡佬", "锡伯",
            "阿昌", "普米", "塔吉克", "怒", "乌兹别克", "俄罗斯", "鄂温克", "德昂",
            "保安", "裕固", "京", "塔塔尔", "独龙", "鄂伦春", "赫哲", "门巴",
            "珞巴", "基诺", "穿青衣", "其他", "外国血统中国籍人士"
    };

    // Maps a two-digit ethnic group code to its name; unknown codes give an empty string.
    public static String nameForCode(String code) {
        // Matching is exact string equality, so a code must keep its leading zero: "7" or " 07"
        // falls through to the default, and a null argument makes the switch throw
        // NullPointerException.
        switch (code) {
            // For codes 01 to 56 the index is the numeric code minus one, for example "07" returns
            // nationNames[6] and "56" returns nationNames[55].
            case "01":
                return nationNames[0];
            case "02":
                return nationNames[1];
            case "03":
                return nationNames[2];
            case "04":
                return nationNames[3];
            case "05":
                return nationNames[4];
            case "06":
                return nationNames[5];
            case "07":
                return nationNames[6];
            case "08":
                return nationNames[7];
            case "09":
                return nationNames[8];
            case "10":
                return nationNames[9];
            case "11":
                return nationNames[10];
            case "12":
                return nationNames[11];
            case "13":
                return nationNames[12];
            case "14":
                return nationNames[13];
            case "15":
                return nationNames[14];
            case "16":
                return nationNames[15];
            case "17":
                return nationNames[16];
            case "18":
                return nationNames[17];
            case "19":
                return nationNames[18];
            case "20":
                return nationNames[19];
            case "21":
                return nationNames[20];
            case "22":
                return nationNames[21];
            case "23":
                return nationNames[22];
            case "24":
                return nationNames[23];
            case "25":
                return nationNames[24];
            case "26":
                return nationNames[25];
            case "27":
                return nationNames[26];
            case "28":
                return nationNames[27];
            case "29":
                return nationNames[28];
            case "30":
                return nationNames[29];
            case "31":
                return nationNames[30];
            case "32":
                return nationNames[31];
            case "33":
                return nationNames[32];
            case "34":
                return nationNames[33];
            case "35":
                return nationNames[34];
            case "36":
                return nationNames[35];
            case "37":
                return nationNames[36];
            case "38":
                return nationNames[37];
            case "39":
                return nationNames[38];
            case "40":
                return nationNames[39];
            case "41":
                return nationNames[40];
            case "42":
                return nationNames[41];
            case "43":
                return nationNames[42];
            case "44":
                return nationNames[43];
            case "45":
                return nationNames[44];
            case "46":
                return nationNames[45];
            case "47":
                return nationNames[46];
            case "48":
                return nationNames[47];
            case "49":
                return nationNames[48];
            case "50":
                return nationNames[49];
            case "51":
                return nationNames[50];
            case "52":
                return nationNames[51];
            case "53":
                return nationNames[52];
            case "54":
                return nationNames[53];
            case "55":
                return nationNames[54];
            case "56":
                return nationNames[55];
            // The numbering jumps from 56 to 81 and then to 97 and 98; these three codes do not
            // follow the minus-one rule and instead take slots 56, 57 and 58, the last three in
            // the array.
            case "81":
                return nationNames[56];
            case "97":
                return nationNames[57];
            case "98":
                return nationNames[58];
            // Reached for gaps such as "00", "57" through "80" and "99", and for the empty string
            // itself; since no array entry is empty, an empty result here always means the code
            // had no match.
            default:
                return "";
        }
    }
}
