/*
 * Keeps mail copies in one RMS record store, one record per copy: a format byte 1 followed by
 * seven length-prefixed UTF-8 strings in the order owner, key, fromName, from, subject, date,
 * body. list and save scan every ID from 1 up to getNextRecordID. save replaces a record with the
 * same owner (ignoring case) and the same key, and adds a new one otherwise. Each method opens and
 * closes the store itself, so nothing is held between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

// RMS store for explicit "save this mail on my phone" copies.  Records are
// tagged with an owner; lookups only return rows whose owner matches
// (case-insensitively).
class TMSavedStore {
    static final String RMS = "TickerMailSaved";

    Vector list(String owner) {
        Vector out = new Vector();
        RecordStore rs = null;
        try {
            // Opening with false makes a missing store throw, which is caught and yields an empty
            // list.
            rs = RecordStore.openRecordStore(RMS, false);
            int last = rs.getNextRecordID();
            // Deleted or unreadable IDs throw from getRecord or decode and are skipped one by one,
            // so the scan continues.
            for (int id = 1; id < last; id++) {
                try {
                    TMSaved m = decode(id, rs.getRecord(id));
                    if (m != null && same(m.owner, owner)) out.addElement(m);
                } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {
        } finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception ignored) {}
        }
        return out;
    }

    TMSaved get(int recordId, String owner) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS, false);
            TMSaved m = decode(recordId, rs.getRecord(recordId));
            // Returns null for another owner, a different format byte, a missing ID or a missing
            // store.
            return m != null && same(m.owner, owner) ? m : null;
        } catch (Exception ignored) { return null;
        } finally { try { if (rs != null) rs.closeRecordStore(); } catch (Exception ignored) {} }
    }

    boolean save(String owner, String key, String fromName, String from,
                 String subject, String date, String body) {
        RecordStore rs = null;
        try {
            // Encoding happens before the store is opened; true creates the store on the first
            // save.
            byte[] rec = encode(owner, key, fromName, from, subject, date, body);
            rs = RecordStore.openRecordStore(RMS, true);
            int replaceAt = -1, last = rs.getNextRecordID();
            for (int id = 1; id < last; id++) {
                try {
                    TMSaved m = decode(id, rs.getRecord(id));
                    // With a null key, equals throws here and the exception is swallowed, so
                    // nothing matches and a new record is added.
                    if (m != null && same(m.owner, owner) && key.equals(m.key)) {
                        replaceAt = id; break;
                    }
                } catch (Exception ignored) {}
            }
            if (replaceAt < 0) rs.addRecord(rec, 0, rec.length);
            else rs.setRecord(replaceAt, rec, 0, rec.length);
            // Any failure while opening or writing returns false instead.
            return true;
        } catch (Exception e) { return false;
        } finally { try { if (rs != null) rs.closeRecordStore(); } catch (Exception ignored) {} }
    }

    void remove(int recordId) {
        RecordStore rs = null;
        // A missing store or record ID is ignored without notice.
        try { rs = RecordStore.openRecordStore(RMS, false); rs.deleteRecord(recordId); }
        catch (Exception ignored) {}
        finally { try { if (rs != null) rs.closeRecordStore(); } catch (Exception ignored) {} }
    }

    byte[] encode(String owner, String key, String fromName, String from,
                  String subject, String date, String body) throws Exception {
        // Bodies longer than 30000 chars are shortened before storing.
        if (body == null) body = "";
        // E.g. a 30005-character body keeps its first 30000 characters plus the notice; the limit
        // counts characters, not bytes.
        if (body.length() > 30000)
            body = body.substring(0, 30000) + "\n[Saved copy shortened for this phone]";
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bo);
        // Format byte 1; decode returns null for any other value.
        out.writeByte(1);
        // The field order must match the order of decode's constructor arguments.
        field(out, owner); field(out, key); field(out, fromName); field(out, from);
        field(out, subject); field(out, date); field(out, body);
        out.flush();
        return bo.toByteArray();
    }

    TMSaved decode(int recordId, byte[] data) throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        if (in.readByte() != 1) return null;
        return new TMSaved(recordId, field(in), field(in), field(in), field(in),
                           field(in), field(in), field(in));
    }

    boolean same(String a, String b) {
        // Null on either side never matches, so a null owner finds nothing.
        return a != null && b != null && a.toLowerCase().equals(b.toLowerCase());
    }

    void field(DataOutputStream out, String s) throws Exception {
        if (s == null) s = "";
        byte[] bytes;
        // The length prefix counts encoded bytes, not characters; the platform default encoding is
        // used if UTF-8 is unsupported.
        try { bytes = s.getBytes("UTF-8"); } catch (Exception e) { bytes = s.getBytes(); }
        out.writeInt(bytes.length); out.write(bytes);
    }

    String field(DataInputStream in) throws Exception {
        int n = in.readInt();
        // Negative lengths or lengths over 262144 are rejected before allocating, so a corrupt
        // prefix throws instead of creating a huge array.
        if (n < 0 || n > 262144) throw new IOException("Bad saved mail");
        byte[] b = new byte[n]; in.readFully(b);
        try { return new String(b, "UTF-8"); } catch (Exception e) { return new String(b); }
    }
}
