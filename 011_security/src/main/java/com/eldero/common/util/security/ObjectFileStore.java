/*
 * Writes one Java-serialized object to a file and reads it back. Failures are logged and
 * swallowed, so a failed write is silent and a failed read returns null.
 */
package com.eldero.common.util.security;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 可序列化对象存储
 * @see 密钥对象的存储
 */
class ObjectFileStore {
	private static final Log logger =LogFactory.getLog(ObjectFileStore.class);
	/**
	 * Returns false for null, "" and whitespace-only text such as "  ", and true once any
	 * non-whitespace character is present.
	 */
	static boolean isNonBlank(String str){
		return StringUtils.isNotBlank(str) ;
	}
	/**
	 * 存储可序列对象
	 */
	static void storeObject(Object object,String filepath){
		FileOutputStream fos=null;
		ObjectOutputStream oos=null;

		try {
			fos = new FileOutputStream(filepath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e) {
			logger.error("storeObject error",e);
		}finally{
			// The empty catches also absorb the NullPointerException raised when a stream was
			// never assigned. Closing oos already closes fos, so the second close changes nothing.
			try {oos.close();} catch (Exception e) {}
			try {fos.close();} catch (Exception e) {}
		}
	}
	/**
	 * 读取可序列对象
	 */
	static Object readObject(String filepath){
		Object obj=null;
		FileInputStream is=null;
		ObjectInputStream ois =null;
		try {
			is = new FileInputStream(filepath);
			ois = new ObjectInputStream(is);
			obj=ois.readObject();
		} catch (Exception e) {
			logger.error("readToDocument error",e);
		}finally{
			try {ois.close();} catch (Exception e) {}
			try {is.close();} catch (Exception e) {}
		}
		// Null is returned when the file is missing or unreadable, or when its class cannot be
		// loaded; callers must test for it.
		return obj;
	}
}
