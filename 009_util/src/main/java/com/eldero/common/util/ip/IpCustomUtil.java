/*
 * Loads a tab-separated table of IP ranges into a static map with one key for each single address
 * in every range, then answers area, country or combined lookups by exact key. The static block
 * fills the map once, from configured text, when the class is first used. init(filename) can add
 * more ranges from a file afterwards, and a later line overwrites an earlier entry for the same
 * address. Lookups catch conversion errors and log them, returning null, which is also the result
 * for an address that no range covers.
 */
package com.eldero.common.util.ip;

import com.eldero.common.ConfigManager;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * 用于根据网站自定义的表格来统计地区
 */
public class IpCustomUtil
{
    private static Log log = LogFactory.getInstance(IpCustomUtil.class);

    /**
     * Holds one entry per address, not per range: a range of 256 addresses creates 256 IPEntry
     * objects, each carrying the range's own begin and end text.
     */
    private static Map < Long, IPEntry > entries = new HashMap < Long, IPEntry >();

    /**
     * This block comes after the entries field in the source, so the map exists before init()
     * writes into it. Static initialisers run in textual order.
     */
    static
    {
        //在类第一次被使用时初始化资源
        init();
    }

    /**
     * 在系统中读取的地区表格
     */
    public static void init()
    {
        String content = ConfigManager.getInstance().getContent("/data/config/ipsite_cus.txt");
        if (StringUtil.isNotEmpty(content))
        {
        	List < String > list = StringUtil.toLines(content);
            if (CollectionUtils.isNotEmpty(list))
            {
                for (String line : list)
                {
                    // Blank lines and lines starting with # are skipped as comment lines.
                    if (StringUtil.isNotEmpty(line) && !line.startsWith("#"))
                    {
                    	loadLine(line);
                    }
                }
            }
        }
    }

    /**
     * 自定义的表格
     */
    public static void init(String filename)
    {
        File file = new File(filename);
    	// If the file does not exist, nothing happens and the entries already loaded stay as they
    	// are.
    	if(file.exists()){
    		List < String > list = FileUtil.readLines(file);
    		if (CollectionUtils.isNotEmpty(list))
            {
                for (String line : list)
                {
                    if (StringUtil.isNotEmpty(line) && !line.startsWith("#"))
                    {
                    	loadLine(line);
                    }
                }
            }
    	}
    }

    /**
     * Columns are begin IP, end IP, country and an optional area. Any exception while parsing a
     * line is caught and logged with that line, so one bad line does not stop the rest of the
     * table.
     */
    private static void loadLine(String line)
    {
        try
        {
            String[] arr = StringUtil.split(line, "\t");
            String beginIp = null;
            String endIp = null;
            String country = null;
            // A three-column line leaves area null, so getAreaByIP returns null for those
            // addresses.
            String area = null;
            if (arr.length == 4)
            {
                beginIp = arr[0];
                endIp = arr[1];
                country = arr[2];
                area = arr[3];
            }
            else if (arr.length == 3)
            {
                beginIp = arr[0];
                endIp = arr[1];
                country = arr[2];
            }
            long b = IpUtil.ipToLong(beginIp);
            long e = IpUtil.ipToLong(endIp);
            if (b <= e)
            {
                long k = b;
                for (; k <= e; k++)
                {
                    IPEntry entry = new IPEntry();
                    entry.area = area;
                    entry.country = country;
                    entry.beginIp = beginIp;
                    entry.endIp = endIp;
                    entries.put(k, entry);
                }
            }
        }
        catch (Exception e1)
        {
            log.warn("line error:" + line);
        }
    }

    public static String getAreaByIP(String ip)
    {
        String area = null;
        try
        {
            long ipVal = IpUtil.ipToLong(ip);
            // The lookup is an exact key match, so an address outside every loaded range gets
            // null.
            IPEntry entry = entries.get(ipVal);
            if (entry != null)
            {
                area = entry.area;
            }
        }
        catch (Exception e)
        {
            log.error("getAreaByIP error:" + ip, e);
        }
        return area;
    }

    public static String getCountryByIP(String ip)
    {
        String country = null;
        try
        {
            long ipVal = IpUtil.ipToLong(ip);
            IPEntry entry = entries.get(ipVal);
            if (entry != null)
            {
                country = entry.country;
            }
        }
        catch (Exception e)
        {
            log.error("getCountryByIP error:" + ip, e);
        }
        return country;
    }

    public static String getAddressByIP(String ip)
    {
        String addr = null;
        try
        {
            long ipVal = IpUtil.ipToLong(ip);
            IPEntry entry = entries.get(ipVal);
            if (entry != null)
            {
                String country = StringUtil.getString(entry.country);
                String area = StringUtil.getString(entry.area);
                StringBuilder sb = new StringBuilder();
                // Country and area are joined by one space, for example "X" and "Y" give "X Y".
                sb.append(country).append(" ").append(area);
                addr = sb.toString();
            }
        }
        catch (Exception e)
        {
            log.error("getAddressByIP error:" + ip, e);
        }
        return addr;
    }
}
