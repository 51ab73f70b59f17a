package com.eldero.common.util;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.log.LogWriter;
import com.eldero.filerepository.SimpleFileRepository;

import java.io.File;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;

/**
 * 配置信息实现类
 * 
 */
public class Properties{

	private PropertiesConfiguration config;
	
	private boolean repositoryEnabled = false;

	private String filePath = null;
	
	/**
	 * 构造函数
	 */
	public Properties() {
		this(null, false);
	}
	
	/**
	 * 构造函数
	 * @param enabled 是否启用文件缓存机制
	 */
	public Properties(boolean enabled) {
		this(null, enabled);
	}
	
	/**
	 * 构造函数
	 * @param path
	 */
	public Properties(String path) {
		this(path, false);
	}
	
	/**
	 * 构造函数
	 * @param path 资源文件路径
	 * @param enabled 是否启用文件缓存机制
	 */
	public Properties(String path, boolean enabled) {
		// A fresh empty configuration is created before loading, so a missing file, empty path or
		// failed load still leaves a usable, empty object; load errors are logged, never thrown.
		config = new PropertiesConfiguration();
		this.repositoryEnabled = enabled;
		this.filePath = StringUtil.convertPath(path, false);	
		try {
			loadContent();
		} catch (Exception e) {
			LogWriter.error("PropertiesUtil(String)", e);
		}		
	}		
	
	/**
	 * 加载配置信息
	 * @throws Exception 
	 */
	private void loadContent() throws Exception {
		String str = null;
		if (StringUtil.isNotEmpty(this.filePath)) {
			// The repository is read only when caching is enabled and BaseInfo reports it is
			// prepared; an empty result falls back to the file on disk.
			if(this.repositoryEnabled && BaseInfo.isPrepared()){
				str = SimpleFileRepository.getContent(this.filePath);		
			}			
			if(StringUtil.isEmpty(str)){
				File f = new File(this.filePath);
				if (f.exists()) {
					str = FileUtil.readFileToString(f);
				}
			}						
		}
		// A null or empty str is ignored by load(String), so the configuration stays empty.
		this.load(str);
	}
	
	/**
	 * 加载属性信息
	 * @param str 属性信息
	 */
	public void load(String str){
		if(StringUtil.isNotEmpty(str)){
			try {
				// Text is always encoded as UTF-8 here, whatever encoding the file on disk uses.
				this.config.load(IOUtils.toInputStream(str, "utf-8"), "utf-8");
			} catch (Exception e) {
				LogWriter.debug("load error", e);
			}
		}
	}
	
	/**
	 * 加载属性信息
	 * @param inputStream 输入流
	 */
	public void load(InputStream inputStream){
		if(inputStream != null){
			try {
				// PropertiesConfiguration.load appends to existing entries, so loading twice can
				// turn a key into a list of values.
				this.config.load(inputStream);
			} catch (Exception e) {
				LogWriter.debug("load error", e);
			}
		}
	}
	
	/**
	 * 追加属性
	 * @param name 属性名称
	 * @param value 值
	 */
	public void addProperty(String name, Object value){
		// addProperty appends to any existing value, making the key multi-valued; use setProperty
		// to replace.
		this.config.addProperty(name, value);
	}
	
	/**
	 * 移除属性
	 * @param name 属性名称
	 */
	public void removeProperty(String name){
		this.config.clearProperty(name);
	}
	
	/**
	 * 保存属性值
	 */
	public void save() {
		// Requires a non-empty path; with a null filePath, new File(null) throws
		// NullPointerException.
		this.save(new File(this.filePath));		
	}
	
	/**
	 * 获取属性文件的文本内容
	 * @return String
	 */
	public String getContent(){
		String str = null;
		StringWriter out = null;
		try {
			out = new StringWriter();
			this.config.save(out);
			out.flush();
			str = out.toString();
		} catch (Exception e) {
			LogWriter.debug("getContent error", e);
		}finally{
			if(out != null){
				try {
					out.close();
				} catch (Exception e2) {}
			}
		}
		return str;
	}
	
	/**
	 * 保存对应的文件
	 * @param file 源文件
	 */
	public void save(File file) {
		try {
			if (this.repositoryEnabled) {
				// With caching enabled the content goes only to the repository under the converted
				// absolute path, not to the file itself.
				SimpleFileRepository.save(StringUtil.convertPath(file.getAbsolutePath(), false), this.getContent());
			}else{
				this.config.save(file);
			}
		} catch (ConfigurationException e) {
			LogWriter.error("saveAsProperties(File)", e);
		}
	}
		
	/**
	 * 获取大数类型的数据
	 * @param name String 属性名称
	 * @return BigDecimal
	 */
	public BigDecimal getBigDecimal(String name){
		return this.config.getBigDecimal(name);		
	}

	/**
	 * 获取BigInteger类型的数据
	 * @param name String 属性名称
	 * @return BigInteger
	 */
	public BigInteger getBigInteger(String name){
		return this.config.getBigInteger(name);	
	}
	
	/**
	 * 获取Boolean类型的数据
	 * @param name String 属性名称
	 * @return Boolean
	 */
	public Boolean getBoolean(String name){
		Boolean b = null;
		// Returns null rather than false when the key is absent, so callers can tell missing from
		// false.
		if(this.config.containsKey(name)){
			b = this.config.getBoolean(name);
		}
		return b;
	}
	
	/**
	 * 获取Boolean类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return Boolean
	 */
	public Boolean getBoolean(String name, Boolean defaultValue){
		return this.config.getBoolean(name,defaultValue);
	}

	/**
	 * 获取Byte类型的数据
	 * @param name String 属性名称
	 * @return byte
	 */
	public byte getByte(String name){
		// Unlike the other numeric getters there is no default here, so a missing key follows the
		// library's behaviour for absent values.
		return this.config.getByte(name);	
	}	
	
	/**
	 * 获取double类型的数据
	 * @param name String 属性名称
	 * @return double
	 */
	public double getDouble(String name){
		return this.getDouble(name, 0);
	}
	
	/**
	 * 获取double类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return double
	 */
	public double getDouble(String name, double defaultValue){
		return this.config.getDouble(name, defaultValue);
	}
	
	/**
	 * 获取float类型的数据
	 * @param name String 属性名称
	 * @return float
	 */
	public float getFloat(String name){
		return this.getFloat(name, 0);
	}
	
	/**
	 * 获取float类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return float
	 */
	public float getFloat(String name, float defaultValue){
		return this.config.getFloat(name, defaultValue);
	}
	
	/**
	 * 获取int类型的数据
	 * @param name String 属性名称
	 * @return int
	 */
	public int getInt(String name){
		return this.getInt(name,0);
	}
	
	/**
	 * 获取Int类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return int
	 */
	public int getInt(String name, int defaultValue){
		return this.config.getInt(name, defaultValue);
	}	
	
	/**
	 * 获取long类型的数据
	 * @param name String 属性名称
	 * @return long
	 */
	public long getLong(String name){
		return this.getLong(name, 0);
	}

	/**
	 * 获取Long类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return long
	 */
	public long getLong(String name, long defaultValue){
		return this.config.getLong(name, defaultValue);	
	}	
	
	/**
	 * 获取short类型的数据
	 * @param name String 属性名称
	 * @return short
	 */
	public short getShort(String name){
		return this.getShort(name, (short)0);
	}
	
	/**
	 * 获取Short类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return short
	 */
	public short getShort(String name, short defaultValue){
		return this.config.getShort(name, defaultValue);
	}		
	
	/**
	 * 获取String类型的数据
	 * @param name String 属性名称
	 * @return String
	 */
	public String getString(String name){
		// A missing key yields an empty string, never null.
		return this.getString(name,"");
	}
	
	/**
	 * 获取String类型的数据
	 * @param name String 属性名称
	 * @param defaultValue 默认值
	 * @return String
	 */
	public String getString(String name, String defaultValue){
		return this.config.getString(name, defaultValue);	
	}	
		
	/**
	 * 获取列表类型的数据
	 * @param name String 属性名称
	 * @return List
	 */
	public List<Object> getList(String name){
		return this.config.getList(name);
	}
	
	/**
	 * 匹配属性名称
	 * @param name String 名称
	 * @return boolean
	 */
	public boolean containsKey(String name){
		return this.config.containsKey(name);		
	}			
	
	/**
	 * 获取属性名称列表
	 * @return Iterator<String>
	 */
	public Iterator<String> getKeys(){
		return this.config.getKeys();
	}
	
	/**
	 * 是否为空
	 * @return boolean
	 */
	public boolean isEmpty() {
		return this.config.isEmpty();
	}
	
	/**
	 * 清空属性
	 */
	public void clear() {
		this.config.clear();
	}

	/**
	 * 设置属性值
	 * @param name String
	 * @param value Object
	 */
	public void setProperty(String name, Object value) {
		this.config.setProperty(name,value);
	}	
	
	/**
	 * 获取属性名称列表
	 * @param prefix
	 * @return Iterator<String>
	 */
	public Iterator<String> getKeys(String prefix){
		return this.config.getKeys(prefix);
	}	

}
