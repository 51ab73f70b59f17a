/*
 * Holds a YAML text as a nested map and rewrites the text after edits addressed by dot-separated
 * key paths. The constructor parses the content once into yamlMap. updateYaml, insertYaml and
 * deleteYaml change that shared map in place and, on success, dump the whole map back into
 * content, which getContent returns. Edits therefore build up across calls on one instance. When
 * an edit throws, content keeps its previous text.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.util.HashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlHandler {
	private static Log log = LogFactory.getInstance(YamlHandler.class);
	
	private Yaml yaml;
	private Map yamlMap;
	private String content;

	private YamlHandler(String content) {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		options.setDefaultScalarStyle(DumperOptions.ScalarStyle.PLAIN);
		options.setPrettyFlow(false);
		this.content = content;
		this.yaml = new Yaml(options);
		// Each edit method checks yamlMap for null and then reports no change.
		this.yamlMap = yaml.loadAs(content, Map.class);
	}

	public static YamlHandler getInstance(String content) {
		return new YamlHandler(StringUtil.getString(content));
	}

	/**
	 * Only replaces a path that already holds a value. A path that is absent, or whose current
	 * value is null, fails the findValue check and returns false.
	 */
	public boolean updateYaml(String key, Object value) {
		boolean isUpdate = false;
		try {
			if (StringUtil.isNotEmpty(key) && null != yamlMap
					&& null != findValue(key, yamlMap)) {
				Map<String, Object> updatedMap = putNestedValue(yamlMap, key, value);
				if(updatedMap != null){
					content = yaml.dump(updatedMap);
					isUpdate = true;
				}
			}
		} catch (Exception e) {
			log.error("yaml file update failed ! return not updated content ", e);
		}
		return isUpdate;
	}

	/**
	 * "a.b.c" looks up "a", then recurses with "b.c" in that map. A non-map value partway along
	 * gives null.
	 */
	private Object findValue(String key, Map<String, Object> map) {
		Object globalValue = map.get(StringUtil.split(key, ".")[0]);
		if (key.contains(".")) {
			if (globalValue instanceof Map) {
				return findValue(key.substring(key.indexOf(".") + 1), (Map<String, Object>) globalValue);
			} else {
				return null;
			}
		} else {
			return globalValue;
		}
	}

	/**
	 * For "a.b" it steps into the map under "a" and puts value under "b"; a single key is put at
	 * the top level.
	 */
	private Map<String, Object> putNestedValue(Map<String, Object> map, String key, Object value) {
		String[] keys = StringUtil.split(key, ".");// 获取键名数组
		int n = keys.length;// 获取键名数组长度
		Map<String, Object> currentMap = map;// 从最外层开始遍历
		if (n == 1) {// 无"."的键名直接写入最外层
			map.put(key, value);
		}
		// 遍历前n-1个键名，获取下一层的Map
		for (int i = 0; i < n - 1; i++) {
			String currentKey = keys[i];
			if (currentMap.containsKey(currentKey)) { // 如果当前层不存在该键名，则返回null
				currentMap = (Map<String, Object>) currentMap.get(currentKey);
				if (i == n - 2) { // 最后一个键名
					String nextKey = keys[i+1];
					currentMap.put(nextKey, value);// 将nextKey对应的值赋为value
				}
			}else{
				return null;
			}
		}
		for (int i = 0; i < n - 1; i++) {
			String currentKey = keys[i];
			if(i == n -1 ){
				map.put(currentKey, currentMap);
			}
		}
		return map;
	}
	
	/**
	 * Walks the existing maps and stops at the first missing segment or at the last one. It then
	 * builds the remaining levels from the innermost outward. For "a.b.c" where only "a" exists,
	 * i=1 builds {c:value}, then {b:{c:value}}, and puts {c:value} under "b" inside "a". An
	 * existing last segment is overwritten.
	 */
	public boolean insertYaml(String key, Object value) {
		boolean isUpdate = false;
		try {
			if (StringUtil.isNotEmpty(key) && yamlMap != null) {
				String[] keys = StringUtil.split(key, ".");
				Map<String, Object> currentMap = yamlMap;
				for (int i = 0, length = keys.length; i < length; i++) {
					if (currentMap.containsKey(keys[i]) && i != (length -1)) {
						// A null intermediate value is removed and the same index is retried with
						// i--, so it is then treated as missing and rebuilt as a map.
						if(null == currentMap.get(keys[i])){
							currentMap.remove(keys[i]);
							i--;
							continue;
						}
						currentMap = (Map<String, Object>) currentMap.get(keys[i]);
					} else {
						Map<String, Object> map = new HashMap<>();
						// True when at least one more segment follows i, so nested maps are needed
						// rather than the bare value.
						if(i+2 <= length){
							for (int j = length -1; j >= i; j--) {
								if(j < length -1){
									Map<String, Object> map1 = new HashMap<>();
									map1.putAll(map);
									map = new HashMap<>();
									map.put(keys[j], map1);
								}else{
									map.put(keys[j], value);
								}
							}
							currentMap.put(keys[i], map.get(keys[i]));
						}else{
							currentMap.put(keys[i], value);
						}
						break;
					}
				}
				content = yaml.dump(yamlMap);
				isUpdate = true;
			}
		} catch (Exception e) {			
			log.error("yaml file insert failed ! return not updated content, -yaml: "
					+ yaml + ", -yamlMap: " + yamlMap, e);
		}
		return isUpdate;
	}

	public boolean deleteYaml(String key) {
		boolean isUpdate = false;
		try {
			if (StringUtil.isNotEmpty(key) && yamlMap != null) {
				String[] keys = StringUtil.split(key, ".");
				int length = keys.length;
				Map<String, Object> currentMap = yamlMap;
				// A missing key along the path stops the walk, and nothing is deleted.
				for (int i = 0; i < length; i++) {
					if (currentMap.containsKey(keys[i])) {
						if (i == length - 1) {
							currentMap.remove(keys[i]);
						} else {
							currentMap = (Map<String, Object>) currentMap.get(keys[i]);
						}
					} else {
						return isUpdate;
					}
				}
				// Only the last segment is removed; parent maps stay even if they become empty.
				content = yaml.dump(yamlMap);
				isUpdate = true;
			}
		} catch (Exception e) {
			log.error("yaml file delete failed ! return not updated content ", e);
		}
		return isUpdate;
	}

	public String getContent() {
		return this.content;
	}
}
