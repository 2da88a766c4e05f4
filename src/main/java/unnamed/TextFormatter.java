package unnamed;

public class TextFormatter {

    /**
     * Nickname for display: line breaks removed, ends trimmed.
     */
    public static String format(String text) {
        // Removes CR and LF anywhere in the text, then trims the ends; a null text throws
        // NullPointerException.
        return text.replaceAll("[\\r\\n]", "").trim();
    }
}
