// One mail copy saved on the phone.
class TMSaved {
    /**
     * RMS record ID this copy was decoded from; TMSavedStore get and remove take it.
     */
    int recordId;
    /**
     * key identifies the copy within its owner, so saving again replaces it.
     */
    String owner, key, fromName, from, subject, date, body;

    TMSaved(int recordId, String owner, String key, String fromName, String from,
            String subject, String date, String body) {
        this.recordId = recordId; this.owner = owner; this.key = key;
        this.fromName = fromName; this.from = from; this.subject = subject;
        this.date = date; this.body = body;
    }
}
