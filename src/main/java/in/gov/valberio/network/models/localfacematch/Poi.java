/*
 * Holds the name attribute of a Poi element inside UidData; Jackson builds it through the
 * no-argument constructor and sets name directly.
 */
package in.gov.valberio.network.models.localfacematch;

import androidx.annotation.Keep;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@Keep
class Poi {
    @JacksonXmlProperty(isAttribute = true, localName = "name")
    private String name;

    public Poi(String dob, String dobt, String gender, String e, String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Poi() {
    }
}
