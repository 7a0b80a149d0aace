/*
 * Reads a country dialing reply made of a one-byte country index and three strings (area, domestic
 * and international codes). getCountryCode turns the index into a calling-code string from a fixed
 * table. The index stays as sent, and the lookup happens only when the code is asked for. An index
 * that falls outside the table gives an empty string rather than an exception.
 */
package com.velvano.mobile.persistent.net.bean.response;

import com.velvano.mobile.persistent.net.base.EntryHelper;

import java.io.DataInputStream;
import java.io.IOException;

public class CountryDialResponse extends SimpleResponse {
    /**
     * Equals the 50 entries of Country_Code. getCountryCode bounds its lookup by the array's
     * length, not by this constant.
     */
    final static int COUNTRY_MAX = 50;
    /**
     * Position in this array is the country index the server sends, so entries must not be
     * reordered or inserted in the middle. For example, index 0 gives "1", index 1 gives "86" and
     * index 49 gives "62".
     */
    static final String[] Country_Code = new String[]{
        "1",//               "United States",
        "86",//              "China",
        "49",//              "Germany",
        "81",//              "Japan",
        "65",//              "Singapore",
        "52",//              "Mexico",
        "852",//             "Hong Kong",
        "44",//              "United Kingdom",
        "64",//              "New Zealand",
        "61",//              "Australia",
        "82",//              "Korea, South",
        "33",//              "France",
        "886",//             "Taiwan",
        "54",//              "Argentina",
        "43",//              "Austria",
        "32",//              "Belgium",
        "55",//              "Brazil",
        "56",//              "Chile",
        "420",//             "Czech Republic",
        "45",//              "Denmark",
        "20",//              "Egypt",
        "358",//             "Finland",
        "995",//             "Georgia",
        "30",//              "Greece",
        "36",//              "Hungary",
        "91",//              "India",
        "98",//              "Iran",
        "972",//             "Israel",
        "39",//              "Italy",
        "60",//              "Malaysia",
        "31",//              "Netherlands",
        "47",//              "Norway",
        "92",//              "Pakistan",
        "51",//              "Peru",
        "63",//              "Philippines",
        "48",//              "Poland",
        "351",//             "Portugal",
        "40",//              "Romania",
        "7",//               "Russia",
        "966",//             "Saudi Arabia",
        "27",//              "South Africa",
        "34",//              "Spain",
        "46",//              "Sweden",
        "41",//              "Switzerland",
        "66",//              "Thailand",
        "90",//              "Turkey",
        "380",//             "Ukraine",
        "38",//              "Yugoslavia",
        "353",//             "Ireland",
        "62"//               "Indonesia"
    };

    private byte countryIndex;
    private String areaCode;
    private String domesticCode;
    private String internationalCode;

    public CountryDialResponse(int commandCode) {
        super(commandCode);
    }

    protected void readBody(DataInputStream dataInputStream) throws IOException {
        // readByte is signed, so wire values 128 to 255 arrive as -128 to -1. The check in
        // getCountryCode turns those into an empty code.
        countryIndex = dataInputStream.readByte();
        areaCode = EntryHelper.readString(dataInputStream);
        domesticCode = EntryHelper.readString(dataInputStream);
        internationalCode = EntryHelper.readString(dataInputStream);
    }

    public byte getCountryIndex() {
        return countryIndex;
    }

    /**
     * Bounds check on both sides. For example, a byte of 0xFF reads as -1 and gives "", index 50
     * gives "", and index 6 gives "852".
     */
    public String getCountryCode() {
        if (countryIndex < 0 || countryIndex >= Country_Code.length) {
            return "";
        }
        return Country_Code[countryIndex];
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getDomesticCode() {
        return domesticCode;
    }

    public String getInternationalCode() {
        return internationalCode;
    }
}
