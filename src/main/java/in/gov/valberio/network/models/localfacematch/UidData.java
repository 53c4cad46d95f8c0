/*
 * Holds the uid attribute, a Poi child and a Pht child element of parsed identity data, with
 * getters that turn missing text into empty strings.
 */
package in.gov.valberio.network.models.localfacematch;

import androidx.annotation.Keep;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Keep
public class UidData {
    @JacksonXmlProperty(isAttribute = true, localName = "uid")
    public String uid;

    @JacksonXmlProperty(localName = "Poi")
    public Poi poi;

    @JacksonXmlProperty(localName = "Pht")
    private String pht;

    public UidData (String uid, Poi poi, String pht) {
        this.uid = uid;
        this.poi = poi;
        this.pht = pht;
    }

    public UidData() {
    }

    public String getUid() {
        return uid;
    }

    public Poi getPoi() {
        return poi;
    }

    public String getPht() {
        return pht == null ? "" : pht;
    }

    /**
     * Takes the last four characters of uid, so "123456789012" gives "9012"; a null or empty uid
     * gives an empty string.
     */
    public String getLast4DigitsOfAadhaar() {
        if (uid == null || uid.length() == 0) {
            return "";
        }
        return uid.substring(uid.length() - 4);
    }
}
