/*
 * Profiles live only in memory, held in one shared INSTANCE. The methods are synchronized, so
 * threads can use the store together.
 */
package unnamed;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tunnel profiles of this process, each with its own id.
 */
public class ProfileStore {
    public static final ProfileStore INSTANCE = new ProfileStore();

    private final Map<Long, ProfileConfig> profiles = new LinkedHashMap<>();
    /**
     * Ids start at 1 so they never clash with 0, the unsaved marker. clear does not reset this
     * counter, so ids keep counting up after a clear.
     */
    private long nextId = 1;

    public synchronized void clear() {
        profiles.clear();
    }

    public synchronized void save(ProfileConfig config) throws SQLException {
        if (config.getId() == 0) {
            config.setId(nextId++);
        }
        // Saving a config that already has an id replaces the entry under that id.
        profiles.put(config.getId(), config);
    }

    public synchronized ProfileConfig get(long id) {
        return profiles.get(id);
    }
}
