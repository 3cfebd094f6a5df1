// Stand-in for Icepick's icepick.Injector (no registry serves the library).
package icepick;

import android.os.Bundle;

/**
 * The base of the generated Target$$Icepick classes, and the Bundle helper they use.
 */
public class Injector {

    /** Saves and restores one class's fields; the generated subclasses fill in both. */
    public static class Object<T> extends Injector {

        public void restore(T target, Bundle state) {
        }

        public void save(T target, Bundle state) {
        }
    }

    /** Reads and writes values under keys that start with the generated class's name. */
    public static class Helper {

        private final String prefix;

        public Helper(String prefix) {
            this.prefix = prefix;
        }

        public int getInt(Bundle state, String key) {
            return state.getInt(prefix + key);
        }

        public void putInt(Bundle state, String key, int value) {
            state.putInt(prefix + key, value);
        }

        public String getString(Bundle state, String key) {
            return state.getString(prefix + key);
        }

        public void putString(Bundle state, String key, String value) {
            state.putString(prefix + key, value);
        }
    }
}
