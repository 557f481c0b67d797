package com.kwad.utils;

import android.util.Patterns;

/**
 * Checks of what the user types: e-mail addresses, names and passwords.
 */
public class ValidationUtils {

    /**
     * VALID when a check passes; otherwise what is wrong.
     */
    public enum ErrorCode {
        VALID,
        EMAIL_EMPTY,
        EMAIL_NOT_WELL_FORMED,
        NOT_ALPHANUMERIC,
        DO_NOT_CONTAIN_ALPHANUMERIC
    }

    /**
     * EMAIL_EMPTY for null or blank text, EMAIL_NOT_WELL_FORMED when it is not of the form
     * name@domain.tld (surrounding spaces are ignored), VALID otherwise.
     */
    public static ErrorCode validateEmail(String email) {
        if (email == null || email.trim().isEmpty()) {
            return ErrorCode.EMAIL_EMPTY;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return ErrorCode.EMAIL_NOT_WELL_FORMED;
        }
        return ErrorCode.VALID;
    }

    /**
     * For names: VALID when the text has at least one letter or digit and nothing but letters,
     * digits and spaces ("Ann Marie 2"), NOT_ALPHANUMERIC otherwise ("Ann-Marie", "   ").
     */
    public static ErrorCode isAlphaNumeric(String text) {
        if (text == null || text.trim().isEmpty()) {
            return ErrorCode.NOT_ALPHANUMERIC;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != ' ') {
                return ErrorCode.NOT_ALPHANUMERIC;
            }
        }
        return ErrorCode.VALID;
    }

    /**
     * For passwords: VALID when the text holds at least one letter and at least one digit
     * ("secret1"), DO_NOT_CONTAIN_ALPHANUMERIC otherwise ("secret", "123456"). Other characters
     * are allowed.
     */
    public static ErrorCode doesContainAlphaNumeric(String text) {
        boolean hasLetter = false;
        boolean hasDigit = false;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetter(c)) {
                    hasLetter = true;
                } else if (Character.isDigit(c)) {
                    hasDigit = true;
                }
            }
        }
        return hasLetter && hasDigit ? ErrorCode.VALID : ErrorCode.DO_NOT_CONTAIN_ALPHANUMERIC;
    }
}
