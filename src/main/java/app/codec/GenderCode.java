/*
 * Maps gender code strings to labels in genderLabels: "0", "1" and "2" use their own index, while
 * "9" and any other string fall back to index 3; a null code makes the switch throw
 * NullPointerException.
 */
package app.codec;

public class GenderCode {
    public static final String[] genderLabels = { "未知", "男", "女", "未说明" };
    public static String genderName(String code) {
        String genderName = "";
        switch (code) {
            case "0":
                genderName = genderLabels[0];
                break;
            case "1":
                genderName = genderLabels[1];
                break;
            case "2":
                genderName = genderLabels[2];
                break;
            case "9":
                genderName = genderLabels[3];
                break;
            default:
                genderName = genderLabels[3];
        }
        return genderName;
    }
}
