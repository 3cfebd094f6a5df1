package com.belrazo.binder.ui.util;

/** Makes text usable as a file name on every platform the file may travel to. */
public final class FileNameCleaner {
    private static final String ILLEGAL = "\"*/:<>?\\|";
    public static final int MAX_LENGTH = 200;

    private FileNameCleaner() {
    }

    /**
     * Drops control characters and {@code " * / : < > ? \ |}, trims spaces and dots off the ends,
     * and cuts the result to MAX_LENGTH characters. Empty or null text gives "untitled".
     */
    public static String cleanFileName(String name) {
        if (name == null) {
            return "untitled";
        }
        StringBuilder sb = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c < 32 || c == 127 || ILLEGAL.indexOf(c) >= 0) {
                continue;
            }
            sb.append(c);
        }
        String s = sb.toString().trim();
        int start = 0;
        int end = s.length();
        while (start < end && (s.charAt(start) == '.' || s.charAt(start) == ' ')) {
            start++;
        }
        while (end > start && (s.charAt(end - 1) == '.' || s.charAt(end - 1) == ' ')) {
            end--;
        }
        s = s.substring(start, end);
        if (s.length() > MAX_LENGTH) {
            s = s.substring(0, MAX_LENGTH);
        }
        return s.isEmpty() ? "untitled" : s;
    }
}
