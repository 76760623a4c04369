/*
 * Example: the host app's part of reading one ID card with M53Helper. It runs under Robolectric,
 * with the reader stand-in (stubs/reader) plugged in and the card of the file named by -Dcard on it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import app.codec.HexCodec;
import com.alnefen.byyj.M53Helper;
import com.alnefen.byyj.beans.IdCardBean;

import java.io.Reader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import m53.reader.M53Reader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The card file is a properties file read as UTF-8 with the keys uid, text, photo and fingerprint.
 * The byte values are hex text. A missing key gives null, which hexToBytes turns into an empty
 * array, as CodecTest checks.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {

    @Test
    public void readOnce() throws Exception {
        Properties card = new Properties();
        try (Reader in = Files.newBufferedReader(Paths.get(System.getProperty("card")), StandardCharsets.UTF_8)) {
            card.load(in);
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The reader is attached with permission before the helper is built. This is the same
        // order ReaderTestBase uses, because plugIn turns on the USB host feature that the
        // helper's constructor checks.
        M53Reader.plugIn(activity, true);
        M53Reader.place(new M53Reader.IdCard(HexCodec.hexToBytes(card.getProperty("uid")), card.getProperty("text"),
                HexCodec.hexToBytes(card.getProperty("photo")), HexCodec.hexToBytes(card.getProperty("fingerprint"))));

        M53Helper helper = new M53Helper(activity);
        helper.getCardDevice(true, (flag, code, message) ->
                System.out.println("getCardDeviceBack: " + flag + ", " + code + ", " + message));
        // One-element arrays let the callback lambda set results that the polling loop below
        // reads.
        IdCardBean[] read = {null};
        boolean[] done = {false};
        helper.getReadIdInfoSingle(false, (flag, message, idCard) -> {
            System.out.println("getReadIdInfoBack: " + flag + ", " + message);
            read[0] = idCard;
            done[0] = true;
        });
        // This runs at most 500 rounds of idling the main looper, so callbacks posted to it run,
        // and sleeping 10 ms. That waits about five seconds at the least before giving up.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (read[0] != null) {
            System.out.println("  IdType = " + read[0].IdType);
            // Uses whichever of the three card kinds was filled, checking the resident card first,
            // then the permit, then the foreigner's card.
            Object fields = read[0].C_IdCard != null ? read[0].C_IdCard
                    : read[0].J_idCard != null ? read[0].J_idCard : read[0].I_idCard;
            // Public fields are listed by reflection. A Bitmap is printed as its width and height
            // instead of its object text.
            for (Field field : fields.getClass().getFields()) {
                Object value = field.get(fields);
                if (value instanceof Bitmap) {
                    value = ((Bitmap) value).getWidth() + "x" + ((Bitmap) value).getHeight() + " photo";
                }
                System.out.println("  " + field.getName() + " = " + value);
            }
        }
        // Closes the reader whether or not a card was read.
        helper.stopDriver();
    }
}
