/*
 * Wraps a list of strings, plus a map that this code stores but never reads, with index lookups
 * that give a fallback instead of failing on missing entries.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;

public class ParamHolder {
    public List<String> list;
    public HashMap<String, Object> map;

    public ParamHolder(List<String> values, HashMap<String, Object> extras) {
        // A null argument leaves the field null, and the getters treat that as having no entries.
        if (values != null) {
            list = values;
        }

        if (extras != null) {
            map = extras;
        }
    }

    public String getOrDefault(int location, String defaultString) {
        // Past the end of the list, or with no list at all, the result is "" rather than
        // defaultString. A negative index still reaches list.get.
        if (list == null || location >= list.size()) {
            return "";
        }

        String value = list.get(location);
        // A null or empty element gives defaultString, for example ["", "x"] at index 0 with
        // default "d" returns "d".
        if (value == null || value.equalsIgnoreCase("")) {
            return defaultString;
        }

        return value;
    }

    public String get(int location) {
        // Because the default is "", this returns "" for a missing, null or empty element.
        return this.getOrDefault(location, "");
    }
}
