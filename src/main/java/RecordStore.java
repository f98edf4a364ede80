/*
 * Keeps the game's named records in one MIDP record store, "quiz", which prepareRecords opens or
 * creates. Until that succeeds, store is null, every read gives null and every write does nothing.
 * Each record holds the name written by writeUTF, followed by the raw data. findRecord scans the
 * records for a name, readRecord strips the name prefix, and writeRecord replaces a record of that
 * name or adds a new one. initHeader separately reads the info URL property and the header image
 * bytes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.rms.RecordEnumeration;

/**
 * Named records in one MIDP record store, and the info screen's header.
 */
public class RecordStore {

    public static javax.microedition.rms.RecordStore store;

    public static int infoTitleId = 18;

    public static int infoTextId = 41;

    public static String infoUrl;

    public static byte[] headerImageData;

    public static void prepareRecords() {
        try {
            store = javax.microedition.rms.RecordStore.openRecordStore("quiz", true);
        } catch (Exception e) {
        }
    }

    // Each record is the name as UTF followed by the data
    public static int findRecord(String name) throws Exception {
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        while (records.hasNextElement()) {
            int id = records.nextRecordId();
            // Only the leading name is compared; if two records share a name, the first one the
            // enumeration returns wins.
            if (new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF().equals(name))
                return id;
        }
        return -1;
    }

    public static byte[] readRecord(String name) {
        try {
            int id = findRecord(name);
            if (id < 0)
                return null;
            byte[] record = store.getRecord(id);
            // The first two bytes hold the big-endian length of the UTF name, so the data start
            // after it; the name "hi" gives length bytes 0 and 2, and data from index 4.
            int start = 2 + ((record[0] & 255) << 8 | record[1] & 255);
            byte[] data = new byte[record.length - start];
            System.arraycopy(record, start, data, 0, data.length);
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(byte[] data, String name) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            out.writeUTF(name);
            out.write(data);
            byte[] record = buffer.toByteArray();
            int id = findRecord(name);
            if (id < 0)
                store.addRecord(record, 0, record.length);
            else
                store.setRecord(id, record, 0, record.length);
        } catch (Exception e) {
        }
    }

    public static void writeText(String text, String name) {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The text gets its own UTF length prefix, so the record reads back as the name and
            // then the text, each with readUTF.
            new DataOutputStream(buffer).writeUTF(text);
            writeRecord(buffer.toByteArray(), name);
        } catch (Exception e) {
        }
    }

    public static void initHeader() {
        infoUrl = GameText.midlet.getAppProperty("MIDlet-Info-URL");
        // An absent property becomes an empty string, so infoUrl isn't null after this.
        if (infoUrl == null)
            infoUrl = "";
        headerImageData = GameText.readResource("/header.png");
    }

    public static boolean checkPhone(String number, String owner) {
        // A null owner never matches, and a null number gives false.
        return owner != null && owner.equals(number);
    }
}
