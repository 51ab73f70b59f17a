/*
 * Holds the mapping of one class to a table: the table name and comment, the create and extend
 * flags, the id property, an ordered property list and index definitions. Properties are also kept
 * in three maps keyed by column name: mapped, query-only and general. Only addEntityProperty feeds
 * the ordered list that BaseJdbcDAO walks for inserts and updates, so query-only and general
 * properties are never written. getEntityProperty searches the three maps in that order.
 */
package com.eldero.common.basedao;

import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;

public class Entity implements Cloneable{
	private String tableName = null;
	private String comment = null;
	private boolean create = true;
	private boolean extend = true;
	private EntityProperty idProperty = null;
	private List<EntityProperty> entityProperties = null;
	/**
	 * Index definitions: each key is an index name and each value the column names it uses.
	 */
	private Map<String, String[]> indexes = null;//索引。key:索引名;value:所用字段
	private Map<String, EntityProperty> entityPropertiesMap = null;
	private Map<String, EntityProperty> onlyQueryEntityPropertiesMap = null;
	private Map<String, EntityProperty> generalEntityPropertiesMap = null;

	public Entity() {
		this.entityProperties = new ArrayList<EntityProperty>();
		this.indexes = new HashMap<String, String[]>();
		this.entityPropertiesMap = new HashMap<String, EntityProperty>();
		this.onlyQueryEntityPropertiesMap = new HashMap<String, EntityProperty>();
		this.generalEntityPropertiesMap = new HashMap<String, EntityProperty>();
	}
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public boolean isCreate() {
		return create;
	}
	public void setCreate(boolean create) {
		this.create = create;
	}
	public EntityProperty getIdProperty() {
		return idProperty;
	}

	public void setIdProperty(EntityProperty idProperty) {
		this.idProperty = idProperty;
	}

	public List<EntityProperty> getEntityProperties() {
		return entityProperties;
	}

	public void addEntityProperty(EntityProperty entityProperty) {
		if (entityProperty == null)
			return;

		// The list keeps insertion order and the map is keyed by column name. A duplicate column
		// name adds a second list entry, while the map keeps only the later property.
		this.entityProperties.add(entityProperty);
		this.entityPropertiesMap.put(entityProperty.getColumnName(), entityProperty);
	}

	public Map<String, EntityProperty> getEntityPropertiesMap() {
		return entityPropertiesMap;
	}

	public void addIndex(String indexName, String[] columns) {
		// Does nothing for an empty name or an empty array. Each entry is trimmed, split on commas
		// and flattened, so {"a,b", "c"} stores [a, b, c]. Empty entries are skipped, and reusing
		// a name replaces the earlier index.
		if(StringUtil.isNotEmpty(indexName) && ArrayUtils.isNotEmpty(columns)){
			List<String> cols = new ArrayList<String>();
			for (String string : columns) {
				if(StringUtil.isNotEmpty(string)){
					cols.addAll(Arrays.asList(StringUtil.split(StringUtil.trim(string), ",")));
				}
			}
			this.indexes.put(indexName, cols.toArray(new String[cols.size()]));
		}
	}

	public Map<String, String[]> getIndexes() {
		return indexes;
	}

	public void addOnlyQueryEntityProperty(EntityProperty entityProperty) {
		if (entityProperty == null)
			return;

		// Query-only properties go only into their map, never into the ordered list, so insert and
		// update loops never see them.
		this.onlyQueryEntityPropertiesMap.put(entityProperty.getColumnName(), entityProperty);
	}

	public Map<String, EntityProperty> getOnlyQueryEntityPropertiesMap() {
		return onlyQueryEntityPropertiesMap;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public void addGeneralEntityProperty(EntityProperty entityProperty) {
		if (entityProperty == null)
			return;

		// General properties are likewise map-only and are outside the list that insert and update
		// walk.
		this.generalEntityPropertiesMap.put(entityProperty.getColumnName(), entityProperty);
	}

	public Map<String, EntityProperty> getGeneralEntityPropertiesMap() {
		return generalEntityPropertiesMap;
	}

	public EntityProperty getEntityProperty(String columnName) {
		// The first map holding the column name wins, checked in the order mapped, query-only,
		// then general. Returns null when none has it.
		EntityProperty property = this.entityPropertiesMap.get(columnName);
		if (property != null) {
			return property;
		}

		property = this.onlyQueryEntityPropertiesMap.get(columnName);
		if (property != null) {
			return property;
		}

		property = this.generalEntityPropertiesMap.get(columnName);
		if (property != null) {
			return property;
		}

		return property;
	}

	@Override
	public Entity clone() {
		Entity entity = null;
		try {
			// super.clone copies field references only, so the copy shares its property list,
			// index map and property maps with the original. Adding to one adds to both. The catch
			// cannot be reached because the class implements Cloneable.
			entity = (Entity) super.clone();
		} catch (CloneNotSupportedException e) {
		}

		return entity;
	}
	public String getComment() {
		// The setter stores the comment raw, and the getter returns it passed through
		// StringUtil.escapeJS on each read.
		return StringUtil.escapeJS(comment);
	}
	public void setComment(String comment) {
		this.comment = comment;
	}

}
