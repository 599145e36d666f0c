import java.util.prefs.AbstractPreferences;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Preferences factory that MessageSelector names in java.util.prefs.PreferencesFactory. Its
 * preferences keep nothing and write nothing to disk.
 */
public class DisabledPreferencesFactory implements PreferencesFactory {
    private static final Preferences ROOT = new DisabledPreferences(null, "");

    public Preferences systemRoot() {
        return ROOT;
    }

    public Preferences userRoot() {
        return ROOT;
    }

    /**
     * A node with no keys and no children; whatever is put into it is dropped.
     */
    private static class DisabledPreferences extends AbstractPreferences {
        DisabledPreferences(AbstractPreferences parent, String name) {
            super(parent, name);
        }

        protected void putSpi(String key, String value) {
        }

        protected String getSpi(String key) {
            return null;
        }

        protected void removeSpi(String key) {
        }

        protected void removeNodeSpi() {
        }

        protected String[] keysSpi() {
            return new String[0];
        }

        protected String[] childrenNamesSpi() {
            return new String[0];
        }

        protected AbstractPreferences childSpi(String name) {
            return new DisabledPreferences(this, name);
        }

        protected void syncSpi() {
        }

        protected void flushSpi() {
        }
    }
}
