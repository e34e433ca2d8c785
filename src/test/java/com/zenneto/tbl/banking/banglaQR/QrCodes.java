package com.zenneto.tbl.banking.banglaQR;

import stubserver.areas.QrArea;

/** For the QR tests: merchant QR texts as a merchant's printed code holds them. */
public class QrCodes {

    static String field(String tag, String value) {
        return tag + String.format("%02d", value.length()) + value;
    }

    /** An EMVCo merchant-presented QR: the fields (tag, value, tag, value ...) and its CRC. */
    public static String qr(String... fields) {
        StringBuilder text = new StringBuilder(field("00", "01"));
        for (int i = 0; i < fields.length; i += 2) {
            text.append(field(fields[i], fields[i + 1]));
        }
        text.append("6304");
        return text + String.format("%04X", QrArea.crc16(text.toString()));
    }

    /** A Bangla QR of an NPSB merchant in Dhaka, with the extra fields given. */
    public static String banglaQr(String... extra) {
        String[] fields = {"01", "11", "26", field("00", "NPSB") + field("01", "9990001234567890"), "52", "5812",
                "53", "050", "58", "BD", "59", "Dhaka Food Court", "60", "Dhaka"};
        String[] all = new String[fields.length + extra.length];
        System.arraycopy(fields, 0, all, 0, fields.length);
        System.arraycopy(extra, 0, all, fields.length, extra.length);
        return qr(all);
    }
}
