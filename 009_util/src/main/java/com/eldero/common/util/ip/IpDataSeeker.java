/*
 * Looks up the country and area of an IPv4 address in a binary database read whole into memory
 * from the class path. The first 8 bytes hold the offsets of the first and last 7-byte index
 * records. Each record holds a 4-byte little-endian start address and a 3-byte offset to a
 * location record, and findRecordOffset binary-searches these records. readLocation then follows
 * redirect flags 1 and 2 to zero-terminated GBK strings for the country and area. The single
 * instance is built when the class loads, getCountry and getArea keep results per dotted address
 * in a Hashtable, and a static lock guards loading and each search.
 */
package com.eldero.common.util.ip;

import com.eldero.common.util.ClassPathUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 从CZ88.NET提供的IP资源表找到IP对应的地址
 * 
 */
public class IpDataSeeker
{
    private static Log log = LogFactory.getInstance(IpDataSeeker.class);

    /**
     * Keyed by the dotted address string. Each value is a getCopy of the fetched entry.
     */
    private Hashtable<String, IPEntry>  cache;

    private byte[] data;//缓存的ip数据文件内容

    private long indexStart; //起始IP地址所在记录的偏移地址,字节序为Little-Endian,不足4字节的部分补为0

    private long indexEnd; //结尾IP地址所在记录的偏移地址,字节序为Little-Endian,

    private long recordCount;//ip数据库记录的总条数

    private static ReentrantLock lock = new ReentrantLock();

    /**
     * This instance is created eagerly. If load() fails, the error is logged and data stays null,
     * and getCountry and getArea then return an error message instead of searching.
     */
    private static IpDataSeeker instance = new IpDataSeeker();

    public static IpDataSeeker getInstance() {
		return instance;
	}

	private IpDataSeeker()
    {
        try
        {
            load();
        }
        catch (Exception e)
        {
            log.error("IpDataSeeker load error", e);
        }
    }

	private void load() throws Exception
    {
        ByteArrayOutputStream by = null;

        InputStream gis = null;
        lock.lock();
        try
        {

            cache = new Hashtable<String,IPEntry>();

            by = new ByteArrayOutputStream();
            
            byte[] temp = new byte[1024];

            gis = ClassPathUtil.getContentPossibleAsStream("/data/ipsite.dat");

            // Only the bytes that each read actually filled are written.
            int n;
            // The loop copies the whole resource into memory, so all later reads are plain array
            // indexing.
            while ((n = gis.read(temp)) != -1)
            {
                by.write(temp, 0, n);
            }

            data = by.toByteArray();

            indexStart = readUInt32(0);

            indexEnd = readUInt32(4);

            // Each index record is 7 bytes and indexEnd points at the start of the last one, hence
            // the +1. With indexStart 100 and indexEnd 114, (14/7)+1 gives 3 records.
            recordCount = ((indexEnd - indexStart) / 7) + 1;

            gis.close();

            by.close();
        }
        finally
        {

            try
            {
                if (by != null)
                {
                    by.close();
                }
                if (gis != null)
                {
                    gis.close();
                }
            }
            catch (IOException e)
            {

                e.printStackTrace();
            }
            lock.unlock();

        }
    }

    /**
     * Builds a little-endian unsigned value. Masking each shifted byte stops sign extension, and
     * the long mask on the top byte keeps values of 2^31 and above positive. For example, bytes 01
     * 02 03 04 give 0x04030201.
     */
    private long readUInt32(int offset)
    {
        return  (data[offset])       & 0x000000FF |
                ((data[offset + 1] << 8) & 0x0000FF00L) |
                ((data[offset + 2] << 16) & 0x00FF0000L) |
                ((data[offset + 3] << 24) & 0xFF000000L);
    }

    /**
     * Same little-endian assembly over three bytes, so the result is below 2^24. It is used for
     * file offsets.
     */
    private long readUInt24(int offset)
    {
        return  (data[offset] & 0x000000FF) |
                ((data[offset + 1] << 8) & 0x0000FF00) |
                ((data[offset + 2] << 16) & 0x00FF0000);
    }

    /**
     * Binary search over index records; the entry found covers ip when it lies between that
     * record's start IP and the next record's start IP (the last record reaches to the end of the
     * address space). Middle counts from 1, as record middle - 1 is the one tested. Returns -1
     * when the search ends without a match.
     */
    private long findRecordOffset(long ip)
    {
        long rangeBegin = 1;
        long rangeEnd = recordCount;
        long recordOffset = 0;
        while (rangeBegin <= rangeEnd)
        {
            long middle = (rangeBegin + rangeEnd) >>> 1;
            long offset = indexStart + (middle - 1) * 7;
            long beginIp = readUInt32((int)offset);
            // A record's range is closed at its start and open at the next record's start, so an
            // address equal to the next start belongs to the next record.
            long endIp = middle < recordCount ? readUInt32((int)(indexStart + middle * 7)) : 0x100000000L;
            if (beginIp <= ip && ip < endIp)
            {
                recordOffset = readUInt24((int)offset + 4);
                break;
            }
            else if (ip > beginIp)
                rangeBegin = (middle + 1);
            else if (ip < beginIp)
                rangeEnd = (middle - 1);
        }
        if (rangeBegin > rangeEnd)
            return -1;
        return recordOffset;
    }

    public IPEntry fetchIPLocation(String IP)
    {
        long ip = ipToLong(IP);
        lock.lock();
        // The search and the location read both run while holding the lock, since both index into
        // the shared data array.
        long offset = findRecordOffset(ip);
        try
        {
            if (offset == -1)
                return null;
            return readLocation((int)offset);
        }
        finally
        {
           lock.unlock();
        }
    }

    /**
     * byteLength counts the terminating zero byte, so adding it to a string's offset lands on the
     * field that follows the string.
     */
    private class StringWithLength
    {
        public final String text;

        public final int byteLength;

        public StringWithLength(String text, int byteLength)
        {
            this.text = text;
            this.byteLength = byteLength;
        }

        @Override
        public String toString()
        {
            return text;
        }
    }

    /**
     * The offset points at a location record. Its first 4 bytes are skipped and byte 4 is a mode
     * flag. Flag 1 points to another spot holding both country and area. There, a second flag 2
     * means the country itself is redirected and the area starts 4 bytes later (flag plus a 3-byte
     * pointer). Any exception while reading makes the result null.
     */
    private IPEntry readLocation(int offset)
    {
        IPEntry location = new IPEntry();
        try
        {
            byte flag = data[offset + 4];
            if (flag == 1)
            {
                long countryOffset = readUInt24(offset + 5);
                byte countryFlag = data[(int)countryOffset];
                long areaOffset;
                if (countryFlag == 2)
                {
                    StringWithLength str = readString((int)readUInt24((int)countryOffset + 1));
                    location.country = str.toString();
                    areaOffset = countryOffset + 4;
                }
                else
                {
                    StringWithLength str = readString((int)countryOffset);
                    location.country = str.toString();
                    areaOffset = countryOffset + str.byteLength;
                }
                location.area = readArea((int)areaOffset);
            }
            else if (flag == 2)
            {
                StringWithLength str = readString((int)readUInt24(offset + 5));
                location.country = str.toString();
                // Offset+8 lies past the 4 skipped bytes, the flag byte and the 3-byte country
                // pointer.
                location.area = readArea(offset + 8);
            }
            else
            {
                // With no flag, the country string is inline and the area follows right after its
                // terminator.
                StringWithLength str = readString(offset + 4);
                location.country = str.toString();
                location.area = readArea(offset + 4 + str.byteLength);
            }
            return location;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private String readArea(int offset)
    {
        byte flag = data[offset];
        // Flag 1 or 2 means a 3-byte pointer to the area string follows. A pointer of 0 stands for
        // no area and gives "".
        if (flag == 1 || flag == 2)
        {
            long areaOffset = readUInt24(offset + 1);
            if (areaOffset == 0)
                 return "";
                else
                    return readString((int)areaOffset).toString();
        }
        else
            return readString(offset).toString();
    }

    /**
     * Copies bytes up to the first zero into a 128-byte buffer, so a string must fit in 128 bytes
     * with its terminator. A longer one raises an index exception, which readLocation turns into
     * null. For example, bytes 'A', 'B', 0 give "AB" with byteLength 3.
     */
    private StringWithLength readString(int offset)
    {
        String temp = "";
        int index = offset;
        byte[] bytes = new byte[128];
        int i = 0;
        // The loop has an empty body: it stops after copying the zero byte, leaving i as the count
        // of non-zero bytes.
        for (bytes[i] = data[index++]; bytes[i] != 0; bytes[++i] = data[index++]);
        try
        {
        temp =  new String(bytes, 0, i, "GBK");
        }
        catch(UnsupportedEncodingException e)
        {
            return new StringWithLength("", 0);
        }

        return new StringWithLength(temp, i+1);
    }




    private static long ipToLong(String strIp)
    {
        if (strIp == null)
        {
            throw new NullPointerException("ip不能为空");
        }
        String[] ip = strIp.split("\\.");
        return ((Long.parseLong(ip[0]) & 0xFF) << 24) & 0xFF000000 | ((Long.parseLong(ip[1]) & 0xFF) << 16)
                | ((Long.parseLong(ip[2]) & 0xFF) << 8) & 0xFF00 | Long.parseLong(ip[3]) & 0xFF;
    }

    public String getCountry(byte[] ip)
    {

        // data is null only when the constructor's load() failed.
        if (data == null)
        {
            // 若是数据库文件读取错误
        	return "错误的IP数据库文件";
        }
        String ipkey = IpUtil.getIpStringFromBytes(ip);
        if (cache.containsKey(ipkey))
        {
            IPEntry loc = (IPEntry)cache.get(ipkey);
            return loc.country;
        }
        else
        {
            IPEntry loc = fetchIPLocation(ipkey);
            // fetchIPLocation can return null for an unmatched address; that gives an empty result.
            if (loc == null)
            {
                return "";
            }
            cache.put(ipkey, loc.getCopy());
            return loc.country;
        }
    }

    public String getCountry(String ip)
    {
        return getCountry(IpUtil.getIpByteArrayFromString(ip));
    }

    public String getArea(byte[] ip)
    {
        String area = "";
        if (data == null)
        {
        	area = "错误的IP数据库文件";
        	
        }
        else
        {

	        String ipkey = null;
	        IPEntry loc = null;
	        ipkey = IpUtil.getIpStringFromBytes(ip);
	        if (cache.containsKey(ipkey))
	        {
	            loc = (IPEntry)cache.get(ipkey);
	        }
	        else
	        {
	            loc = fetchIPLocation(ipkey);
	            // An unmatched address is not cached, so each later call for it searches again.
	            if (loc == null)
	            {
	                return area;
	            }
	            cache.put(ipkey, loc.getCopy());
	        }
	        
	        area = loc.area ;
	        loc = null;
	        ipkey = null;
        }
        
        return area;
    }

    public String getArea(String ip)
    {
        return getArea(IpUtil.getIpByteArrayFromString(ip));
    }

    public String getAddress(String ip)
    {
        String temp = "";
        // A part equal to " CZ88.NET", with its leading space, is dropped. Each getter is called
        // twice, and the second call is served from the cache. The final trim removes the
        // separator when a part is empty: country "X" with a dropped area gives "X".
        temp = (getCountry(ip).equals(" CZ88.NET")) ? "" : getCountry(ip);
        temp += " ";
        temp += (getArea(ip).equals(" CZ88.NET")) ? "" : getArea(ip);
        return temp.trim();
    }

	
}
