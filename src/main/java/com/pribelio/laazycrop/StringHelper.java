package com.pribelio.laazycrop;

import org.apache.commons.lang3.StringUtils;

public class StringHelper {
    /**
     * The text between the first open and the close after it, or null where either is missing.
     */
    public static String substringBetween(String str, String open, String close) {
        return StringUtils.substringBetween(str, open, close);
    }
}
