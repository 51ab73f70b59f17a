/*
 * Stores and reads files as objects in OSS buckets behind the IFileUtil interface, using
 * slash-separated paths directly as object keys. The constructor reads the endpoint, key pair,
 * base URL and an ordered list of bucket rules from an XML file under the web root. Every
 * operation then picks its bucket with getBucket, by matching the key against those rule regexes.
 * Directories are key prefixes ending in "/": directory operations page through listObjects
 * results by prefix, and listings with a "/" delimiter split direct files from sub-directory
 * prefixes. Writes go through writeInputStreamToFile, and reads go through readFileToInputSteam,
 * which checks exists first.
 */
package com.eldero.common.util.file;

import com.aliyun.oss.ClientConfiguration;
import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSSClient;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.model.GetObjectRequest;
import com.aliyun.oss.model.ListObjectsRequest;
import com.aliyun.oss.model.OSSObjectSummary;
import com.aliyun.oss.model.ObjectListing;
import com.aliyun.oss.model.ObjectMetadata;
import com.eldero.common.BaseInfo;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.mvc.FileResource;
import com.eldero.common.util.mvc.MultipartFileInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.web.multipart.MultipartFile;

public class OSSFileUtil implements IFileUtil {
	private final Log log = LogFactory.getLog(this.getClass());
	private OSSClient ossClient;
	/**
	 * Maps a regex rule to a bucket name; the LinkedHashMap keeps the rules in file order, so
	 * getBucket returns the bucket of the first rule that matches.
	 */
	private LinkedHashMap<String, String> bucketRules = new LinkedHashMap<String, String>();
	/**
	 * Prefix that getURL puts in front of a key.
	 */
	private String baseUrl;
	/**
	 * Maps a file suffix, dot included, to a content type for uploads.
	 */
	private MIME mimeUtil = new MIME();
	private ClientConfiguration config = new ClientConfiguration();
	
	public OSSFileUtil() {
		// Reads WEB-INF/config/oss.xml below the application's real path; when accessKeyId is
		// empty, ossClient stays null and no bucket rules are loaded.
		String realPath = BaseInfo.getRealPath();
		File ossFile = new File(realPath + "/WEB-INF/config/oss.xml");
		Document doc = null;
		try {
			doc = Jsoup.parse(ossFile, "UTF-8");
			String endpoint = doc.select("endpoint").text();
			String accessKeyId = doc.select("accessKeyId").text();
			String secretAccessKey = doc.select("secretAccessKey").text();
			if (StringUtil.isNotEmpty(accessKeyId)) {
				config.setConnectionTimeout(5000);
				config.setMaxErrorRetry(3);
				ossClient = new OSSClient(endpoint, accessKeyId, secretAccessKey);
			}
			baseUrl = doc.select("baseurl").text();
		} catch (IOException e) {
			log.error(e);
		}
		// Each bucket element's name attribute becomes the value for each nested rule text; a rule
		// repeated under a later bucket overwrites the earlier bucket but keeps its first position
		// in the map.
		if(ossClient!=null) {
			// bucket
			Elements bucketEles = doc.select("bucket");
			for (Element bucketEle : bucketEles) {
				String bucket = bucketEle.attr("name");
				Elements ruleEles = bucketEle.select("rule");
				for (Element ruleEle : ruleEles) {
					String rule = ruleEle.text();
					bucketRules.put(rule, bucket);
				}
			}
		}
	}
	
	/**
	 * Looks up the Spring bean named "OSSFileUtil" instead of constructing one, so callers share
	 * that bean's client and rules.
	 */
	public static OSSFileUtil getInstance() {
		IFileUtil fileUtil = SpringUtil.getBean("OSSFileUtil", OSSFileUtil.class);
		return (OSSFileUtil) fileUtil;
	}
	
	@Override
	public void test() {
		// Prints whether one fixed key exists, which checks both the bucket rules and the client
		// connection.
		System.out.println(exists("web1/info/b.png"));
	}
	
	/**
	 * 根据path得到bucket
	 */
	private String getBucket(String path) {
		// Rules are matched with find, so an unanchored rule matches anywhere in the path; for
		// example, the rule "^web1/" sends "web1/info/b.png" to its bucket. When no rule matches,
		// the result is null.
		Iterator<Map.Entry<String, String>> iter = bucketRules.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			Pattern pattern = Pattern.compile(entry.getKey());
			Matcher matcher = pattern.matcher(path);
			if(matcher.find()) {
				return entry.getValue();
			}
		}
		return null;
	}
	
	@Override
	public boolean copyFile(String srcFileName, String destFileName) {
		boolean result = true;
		try {
			// Source and target buckets are resolved separately, so a copy crosses buckets when
			// the two keys match different rules; any exception is logged and reported as false.
			ossClient.copyObject(getBucket(srcFileName), srcFileName, getBucket(destFileName), destFileName);
		} catch (Exception e) {
			log.error(e);
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean copyFile(String srcFileName, File destFile) {
		boolean result = true;
		try {
			// down does nothing when the key is missing, so in that case this still returns true.
			down(srcFileName, destFile);
		} catch (Exception e) {
			log.error(e);
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean moveFile(String srcFileName, String destFileName) {
		boolean result = copyFile(srcFileName, destFileName);
		if (result) {
			// The source is deleted only after a successful copy; if the delete then fails, the
			// result is false while the copy stays in place.
			result = deleteFile(srcFileName);
		}
		return result;
	}
	
	@Override
	public boolean moveFile(File srcFile, String destFileName) {
		boolean result = upload(srcFile, destFileName);
		if (result) {
			// The local file is deleted only after the upload reports success.
			result = srcFile.delete();
		}
		return result;
	}
	
	@Override
	public boolean copyDirectory(String srcDirName, String destDirName) {
		return copyOrMoveDirectory(srcDirName, destDirName, false);
	}
	
	/**
	 * @param flag
	 *            移动用true，拷贝用false
	 */
	private boolean copyOrMoveDirectory(String srcDirName, String destDirName, boolean flag) {
		srcDirName = StringUtil.convertPath(srcDirName, true);
		destDirName = StringUtil.convertPath(destDirName, true);
		// Lists every key under the source prefix, directory placeholder included.
		ListObjectsRequest request = new ListObjectsRequest(getBucket(srcDirName));
		request.setPrefix(srcDirName);
		ObjectListing objectListing = null;
		// Pages of 500 keys: the first request has a null marker, and each later one continues
		// from the previous page's next marker until a listing is no longer truncated.
		int maxKeys = 500;
		String nextMarker = null;
		boolean result = true;
		do {
			objectListing = ossClient.listObjects(request.withMarker(nextMarker).withMaxKeys(maxKeys));
			List<OSSObjectSummary> objectSummarys = objectListing.getObjectSummaries();
			for (OSSObjectSummary objectSummary : objectSummarys) {
				String key = objectSummary.getKey();
				// Skips the zero-length placeholder whose key equals the directory itself, as
				// written by createDir, so it is not copied to destDir under an empty relative
				// name.
				if (key.equals(srcDirName)) {
					continue;
				}
				// Keeps the key's part below the source, e.g. "a/b/c.txt" copied from "a/" into
				// "x/" becomes "x/b/c.txt".
				String relativePath = key.replaceFirst(srcDirName, "");
				result = copyFile(key, destDirName + relativePath);
				// Stops at the first failed copy; objects already copied, or already deleted when
				// moving, stay that way.
				if (!result) {
					return result;
				}
				if (flag) {
					// When moving, the result of the delete is not checked.
					deleteFile(key);
				}
			}
			nextMarker = objectListing.getNextMarker();
		} while (objectListing.isTruncated());
		return result;
	}
	
	@Override
	public boolean copyDirectoryToDirectory(String srcDir, String destDir) {
		return copyOrMoveDirectoryToDirectory(srcDir, destDir, false);
	}
	
	private boolean copyOrMoveDirectoryToDirectory(String srcDir, String destDir, boolean flag) {
		srcDir = StringUtil.convertPath(srcDir, true);
		destDir = StringUtil.convertPath(destDir, true);
		// Unlike copyOrMoveDirectory, the source's own placeholder key is not skipped, so "a/b/"
		// itself is copied to "x/b/".
		ListObjectsRequest request = new ListObjectsRequest(getBucket(srcDir));
		request.setPrefix(srcDir);
		request.setMaxKeys(1000);
		ObjectListing objectListing = null;
		boolean result = true;
		do {
			objectListing = ossClient.listObjects(request);
			List<OSSObjectSummary> objectSummarys = objectListing.getObjectSummaries();
			for (OSSObjectSummary objectSummary : objectSummarys) {
				String key = objectSummary.getKey();
				// The key from the source directory name on is appended to destDir, so "a/b/c.txt"
				// copied from "a/b/" into "x/" becomes "x/b/c.txt", keeping the source directory under the target.
				result = copyFile(key, destDir + key.substring(srcDir.lastIndexOf("/", srcDir.length() - 2) + 1));
				if (!result) {
					return result;
				}
				if (flag) {
					deleteFile(key);
				}
			}
			// Pages of 1000 keys continue while the listing returns a next marker.
			request.setMarker(objectListing.getNextMarker());
		} while (objectListing.getNextMarker() != null);
		return result;
	}
	
	@Override
	public boolean deleteFile(String fileName) {
		boolean result = true;
		try {
			// Exceptions, including those from the SDK, are logged and turned into false.
			ossClient.deleteObject(getBucket(fileName), fileName);
		} catch (Exception e) {
			log.error(e);
			result = false;
		}
		return result;
	}
	
	@Override
	public boolean writeStringToFile(String fileName, String strData) {
		return writeStringToFile(fileName, strData, null);
	}
	
	@Override
	public boolean writeStringToFile(String fileName, String strData, String encoding) {
		// A null or blank encoding falls back to UTF-8.
		if (encoding == null || encoding.trim().length() == 0) {
			encoding = "utf-8";
		}
		InputStream input = null;
		try {
			input = new ByteArrayInputStream(strData.getBytes(encoding));
		} catch (UnsupportedEncodingException e) {
			log.error(e);
		}
		return writeInputStreamToFile(fileName, input);
	}
	
	@Override
	public String readFileToString(String fileName) {
		return readFileToString(fileName, null);
	}
	
	@Override
	public String readFileToString(String fileName, String charset) {
		charset = StringUtil.isEmpty(charset) ? "UTF-8" : charset;
		InputStream input = readFileToInputSteam(fileName);
		String strData = "";
		// A missing object yields an empty string, not null.
		if (input == null) {
			return strData;
		}
		try {
			strData = IOUtils.toString(input, charset);
		} catch (IOException e) {
			log.error(e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(e);
			}
		}
		return strData;
	}
	
	@Override
	public byte[] readFileToByteArray(String fileName) {
		InputStream input = readFileToInputSteam(fileName);
		byte[] data = null;
		if (input == null) {
			// A missing object yields an empty array; the object's bytes are read fully into
			// memory.
			return new byte[0];
		}
		try {
			data = IOUtils.toByteArray(input);
		} catch (IOException e) {
			log.error(e);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(e);
			}
		}
		return data;
	}
	
	@Override
	public void writeByteArrayToFile(String fileName, byte[] data) {
		InputStream input = new ByteArrayInputStream(data);
		// The boolean from the write is discarded, so callers cannot see a failed upload.
		writeInputStreamToFile(fileName, input);
	}
	
	@Override
	public void createDir(String fullPath) {
		// A directory is emulated as a zero-length object whose key is the path; exists finds it
		// again through the parent's sub-directory listing.
		fullPath = StringUtil.convertPath(fullPath, true);
		byte[] data = new byte[0];
		InputStream input = new ByteArrayInputStream(data);
		writeInputStreamToFile(fullPath, input);
	}
	
	@Override
	public boolean exists(String fullPath) {
		boolean result = false;
		// Any path that no bucket rule matches is reported as missing.
		String bucket = getBucket(fullPath);
		if (bucket != null) {
			// A directory path such as "web1/info/" is split into parent "web1/" and name "info",
			// and the name is looked up among the parent's sub-directory prefixes.
			if (fullPath.endsWith("/")) {
				String temp = fullPath.substring(0,fullPath.length()-1);
				int index = temp.lastIndexOf("/");
				String dirs = temp.substring(0, index+1);
				String dirName = temp.substring(index+1);
				result = getDirectoryNames(dirs).contains(dirName);
			} else {
				result = ossClient.doesObjectExist(bucket, fullPath);
			}
		}
		return result;
	}
	
	@Override
	public boolean writeInputStreamToFile(String fileName, InputStream input) {
		boolean result = true;
		ObjectMetadata metadata = new ObjectMetadata();
		try {
			// The length comes from available(), which for the byte-array streams used in this
			// class is the full remaining count.
			metadata.setContentLength(input.available());
			// The suffix keeps its dot, e.g. "b.png" gives ".png"; the content type is set only
			// when MIME knows the suffix.
			int indexPoint = fileName.lastIndexOf('.');
			String contentType = null;
			if (indexPoint > -1) {
				String suffix = fileName.substring(indexPoint, fileName.length());
				contentType = mimeUtil.findType(suffix);
				if (contentType != null) {
					metadata.setContentType(contentType);
				}
			}
			ossClient.putObject(getBucket(fileName), fileName, input, metadata);
		} catch (Exception e) {
			log.error(e);
			result = false;
		} finally {
			try {
				// The stream passed in is always closed here, so callers must not reuse it.
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(e);
			}
		}
		return result;
	}
	
	@Override
	public boolean writeMultipartFileToFile(String fileName, MultipartFile file) {
		boolean result = true;
		InputStream input = null;
		try {
			// A null or empty upload returns true without writing anything.
			if (file != null && !file.isEmpty()) {
				String fileType = MultipartFileInfo.getInstance(file).getFileType();
				// Files whose type is listed in FileConstant.STOPTYPE are skipped, and true is
				// still returned.
				if (ArrayUtils.contains(FileConstant.STOPTYPE, fileType)) {
					return result;
				}
				input = file.getInputStream();
				// The result of the write is returned; an exception thrown in this method also
				// turns the return value to false.
				result = writeInputStreamToFile(fileName, input);
			}
		} catch (Exception e) {
			log.error("writeMultipartFileToFile error", e);
			result = false;
		} finally {
			try {
				if (input != null) {
					input.close();
				}
			} catch (IOException e) {
				log.error(e);
			}
		}
		return result;
	}
	
	@Override
	public FileResource getFileResource(String fullPath, String properName) {
		// Browsers are treated as IE when their lower-cased user-agent contains any entry of
		// FileConstant.ieFeatures.
		String userAgent = SpringUtil.getRequest().getHeader("user-agent");
		if (StringUtil.isNotEmpty(userAgent)) {
			userAgent = userAgent.toLowerCase();
		}
		boolean isIE = false;
		for (String ie : FileConstant.ieFeatures) {
			if (StringUtil.contains(userAgent, ie)) {
				isIE = true;
				break;
			}
		}
		HttpHeaders headers = new HttpHeaders();
		MediaType mediaType = new MediaType("application", "octet-stream");
		headers.setContentType(mediaType);
		try {
			if (isIE) {
				// IE gets a URL-encoded name; other browsers get the UTF-8 bytes re-read as
				// ISO-8859-1, so the header carries the raw UTF-8 bytes.
				properName = URLEncoder.encode(properName, "UTF-8");
			} else {
				properName = new String(properName.getBytes("UTF-8"), "iso-8859-1");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		headers.setContentDispositionFormData("attachment", properName);
		byte[] data = null;
		// The whole object is loaded into memory for the response body.
		data = readFileToByteArray(fullPath);
		FileResource fileResource = new FileResource(data, headers, HttpStatus.OK);
		return fileResource;
	}
	
	@Override
	public long getDirectorySize(String dir) {
		dir = StringUtil.convertPath(dir, true);
		String bucket = getBucket(dir);
		ListObjectsRequest request = new ListObjectsRequest(bucket);
		request.setPrefix(dir);
		request.setMaxKeys(1000);
		ObjectListing objectListing = null;
		long size = 0;
		do {
			objectListing = ossClient.listObjects(request);
			List<OSSObjectSummary> objectSummarys = objectListing.getObjectSummaries();
			for (OSSObjectSummary objectSummary : objectSummarys) {
				String key = objectSummary.getKey();
				// Sizes are summed with one metadata request per key, so the cost grows with the
				// number of objects under the prefix.
				ObjectMetadata objectMetadata = ossClient.getObjectMetadata(bucket, key);
				size += objectMetadata.getContentLength();
			}
			request.setMarker(objectListing.getNextMarker());
		} while (objectListing.getNextMarker() != null);
		return size;
	}
	
	@Override
	public boolean deleteDirectory(String dir) {
		dir = StringUtil.convertPath(dir, true);
		String bucket = getBucket(dir);
		ListObjectsRequest request = new ListObjectsRequest(bucket);
		request.setPrefix(dir);
		request.setMaxKeys(1000);
		ObjectListing objectListing = null;
		boolean result = true;
		do {
			objectListing = ossClient.listObjects(request);
			List<OSSObjectSummary> objectSummarys = objectListing.getObjectSummaries();
			for (OSSObjectSummary objectSummary : objectSummarys) {
				String key = objectSummary.getKey();
				// Deletes each key page by page; an SDK exception here propagates instead of being
				// turned into false.
				ossClient.deleteObject(bucket, key);
			}
			request.setMarker(objectListing.getNextMarker());
		} while (objectListing.getNextMarker() != null);
		return result;
	}
	
	@Override
	public long getFileSize(String fullPath) {
		String bucket = getBucket(fullPath);
		// The size comes from the object's metadata without downloading its content.
		ObjectMetadata objectMetadata = ossClient.getObjectMetadata(bucket, fullPath);
		return objectMetadata.getContentLength();
	}
	
	@Override
	public InputStream readFileToInputSteam(String fullPath) {
		// Costs two requests, an existence check and then the fetch; the caller must close the
		// returned stream, and a missing object gives null.
		if (exists(fullPath)) {
			return ossClient.getObject(getBucket(fullPath), fullPath).getObjectContent();
		}
		return null;
	}
	
	@Override
	public boolean upload(File file, String objectName) {
		boolean flag = false;
		try {
			// A missing local file is logged and reported as false; writeInputStreamToFile closes
			// the stream.
			InputStream input = new FileInputStream(file);
			flag = writeInputStreamToFile(objectName, input);
		} catch (FileNotFoundException e) {
			log.error(e);
		}
		return flag;
	}
	
	public void uploadDirectory(String localDir, String remoteDir) {
		localDir = StringUtil.convertPath(localDir, true);
		remoteDir = StringUtil.convertPath(remoteDir, true);
		File localFile = new File(localDir);
		// Not recursive: with no extension filter and recursion off, only files directly in
		// localDir are uploaded, each as remoteDir plus its name, and the upload results are
		// ignored.
		Iterator<File> iterFiles = FileUtils.iterateFiles(localFile, null, false);
		while (iterFiles.hasNext()) {
			File f = iterFiles.next();
			if (f.isDirectory()) {
				continue;
			}
			upload(f, remoteDir + f.getName());
		}
	}
	
	@Override
	public void down(String key, File localFile) throws OSSException, ClientException {
		if (exists(key)) {
			// The OSS client does not create the local folders (the BOS client does), which downDir's
			// sub-folders need.
			localFile.getAbsoluteFile().getParentFile().mkdirs();
			GetObjectRequest getObjectRequest = new GetObjectRequest(getBucket(key), key);
			ossClient.getObject(getObjectRequest, localFile);
		}
	}
	
	@Override
	public void downDir(String remoteDir, String localDir) {
		// Names are appended directly, so remoteDir and localDir must end with "/";
		// sub-directories are handled by recursion with "/" appended.
		List<String> files = getFileNames(remoteDir);
		List<String> dirs = getDirectoryNames(remoteDir);
		String key = "";
		String localFile = "";
		if (files != null) {
			for (String file : files) {
				key = remoteDir + file;
				localFile = localDir + file;
				this.down(key, new File(localFile));
			}
		}
		if (dirs != null) {
			for (String folder : dirs) {
				downDir(remoteDir + folder + "/", localDir + folder + "/");
			}
		}
	}
	
	@Override
	public String getAbsolutePath(String fullPath) {
		// Object keys have no local absolute path, so the key is returned unchanged.
		return fullPath;
	}
	
	@Override
	public boolean moveDirectory(String srcDir, String destDir) {
		return copyOrMoveDirectory(srcDir, destDir, true);
	}
	
	@Override
	public boolean moveDirectoryToDirectory(String srcDir, String destDir) {
		return copyOrMoveDirectoryToDirectory(srcDir, destDir, true);
	}
	
	@Override
	public List<String> getFileNames(String fullPath) {
		// With the "/" delimiter only direct children appear as summaries; each key is reduced to
		// the text after its last slash, and the directory's own placeholder is skipped.
		ListObjectsRequest request = new ListObjectsRequest(getBucket(fullPath));
		request.setPrefix(fullPath);
		request.setDelimiter("/");
		request.setMaxKeys(1000);
		ObjectListing objectListing = null;
		List<String> objectNames = new ArrayList<String>();
		do {
			objectListing = ossClient.listObjects(request);
			List<OSSObjectSummary> objectSummarys = objectListing.getObjectSummaries();
			for (OSSObjectSummary objectSummary : objectSummarys) {
				String objectName = objectSummary.getKey();
				if (objectName.equals(fullPath)) {
					continue;
				}
				objectNames.add(objectName.substring(objectName.lastIndexOf("/") + 1));
			}
			request.setMarker(objectListing.getNextMarker());
		} while (objectListing.getNextMarker() != null);
		return objectNames;
	}
	
	@Override
	public String getURL(String fullPath) {
		// Plain concatenation, so baseUrl must end with the separator that the key lacks.
		return baseUrl + fullPath;
	}
	
	@Override
	public Class<?> getImplClazz() {
		return this.getClass();
	}
	
	@Override
	public List<String> getDirectoryNames(String fullPath) {
		ListObjectsRequest request = new ListObjectsRequest(getBucket(fullPath));
		request.setPrefix(fullPath);
		request.setDelimiter("/");
		request.setMaxKeys(1000);
		// Reads a single page of up to 1000 entries; each common prefix such as "web1/info/" is
		// trimmed to "info".
		ObjectListing objectListing = ossClient.listObjects(request);
		List<String> dirNames = new ArrayList<String>();
		for(String commonPrefix : objectListing.getCommonPrefixes()) {
			String temp = commonPrefix.substring(0, commonPrefix.length()-1);
			dirNames.add(temp.substring(temp.lastIndexOf("/")+1));
		}
		return dirNames;
	}
	
}
