package standin;

import com.eldero.common.BaseInfo;
import com.eldero.common.configuration.IConfigurationHandler;
import com.eldero.common.configuration.Listener;
import com.eldero.common.util.Properties;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the configuration centre (the maker's platform uses nacos), which is not part of
 * this library and cannot be had here. Implements IConfigurationHandler as ConfigManager calls it
 * (dataId first, then group): each config is one file, folder/&lt;group&gt;/&lt;dataId, URL-encoded&gt;,
 * the folder being relative to the web root unless absolute; get answers null for a config it
 * doesn't hold; listeners of a config are told of each set; the key operations edit the config as
 * properties content. The web application declares it as a bean (applicationContext.xml).
 */
public class FileConfigurationCentre implements IConfigurationHandler {
	private static final String DEFAULT_GROUP = "DEFAULT_GROUP";

	private final File folder;
	private final Map<String, List<Listener>> listeners = new ConcurrentHashMap<String, List<Listener>>();

	public FileConfigurationCentre(String folder) {
		File file = new File(folder);
		this.folder = file.isAbsolute() ? file : new File(BaseInfo.getRealPath(), folder);
	}

	private File file(String dataId, String group) {
		try {
			return new File(new File(folder, group == null ? DEFAULT_GROUP : group), URLEncoder.encode(dataId, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String key(String dataId, String group) {
		return group + "\n" + dataId;
	}

	public String get(String dataId, String group) {
		File file = file(dataId, group);
		try {
			return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean set(String dataId, String group, String content) {
		File file = file(dataId, group);
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			return false;
		}
		// Listeners are told of every successful set, even one that writes unchanged content, and
		// a listener without an executor runs on the caller's thread while this lock is held. A
		// nacos client tells listeners only when the content changes, and does so from its own
		// thread.
		List<Listener> told = listeners.get(key(dataId, group));
		if (told != null) {
			for (final Listener listener : told) {
				final String info = content;
				if (listener.getExecutor() != null) {
					listener.getExecutor().execute(() -> listener.receiveConfigInfo(info));
				} else {
					listener.receiveConfigInfo(info);
				}
			}
		}
		return true;
	}

	public synchronized boolean remove(String dataId, String group) {
		return file(dataId, group).delete();
	}

	public void addListener(String dataId, String group, Listener listener) {
		listeners.computeIfAbsent(key(dataId, group), k -> new CopyOnWriteArrayList<Listener>()).add(listener);
	}

	public void removeListener(String dataId, String group, Listener listener) {
		List<Listener> list = listeners.get(key(dataId, group));
		if (list != null) {
			list.remove(listener);
		}
	}

	private Properties properties(String dataId, String group) {
		Properties properties = new Properties();
		properties.load(get(dataId, group));
		return properties;
	}

	public synchronized boolean removeKey(String key, String dataId, String group) {
		return removeKeys(Collections.singletonList(key), dataId, group);
	}

	public synchronized boolean removeKeys(List<String> keys, String dataId, String group) {
		if (get(dataId, group) == null) {
			return false;
		}
		Properties properties = properties(dataId, group);
		for (String key : keys) {
			properties.removeProperty(key);
		}
		return set(dataId, group, properties.getContent());
	}

	public synchronized boolean addKey(String key, Object value, String dataId, String group) {
		return addKeys(Collections.singletonMap(key, value), dataId, group);
	}

	/** Adds keys that the config doesn't hold yet; false, and nothing written, if one is there. */
	public synchronized boolean addKeys(Map<String, Object> kv, String dataId, String group) {
		return edit(kv, dataId, group, false);
	}

	public synchronized boolean modifyKey(String key, Object value, String dataId, String group) {
		return modifyKeys(Collections.singletonMap(key, value), dataId, group);
	}

	/** Changes keys the config holds; false, and nothing written, if one is missing. */
	public synchronized boolean modifyKeys(Map<String, Object> kv, String dataId, String group) {
		return edit(kv, dataId, group, true);
	}

	private boolean edit(Map<String, Object> kv, String dataId, String group, boolean present) {
		Properties properties = properties(dataId, group);
		for (String key : kv.keySet()) {
			if (properties.containsKey(key) != present) {
				return false;
			}
		}
		for (Map.Entry<String, Object> entry : kv.entrySet()) {
			properties.setProperty(entry.getKey(), entry.getValue());
		}
		return set(dataId, group, properties.getContent());
	}
}
