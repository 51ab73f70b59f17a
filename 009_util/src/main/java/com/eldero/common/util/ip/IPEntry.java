/*
 * Plain holder for one IP lookup result: the range's start and end addresses as dotted text plus
 * country and area. A new instance starts with all four fields set to empty strings.
 */
package com.eldero.common.util.ip;

/**
 * 内部ip地址对象
 * 
 */
public class IPEntry
{
    public String beginIp; //格式化ip字符串 - 192.168.0.1;
    public String endIp; //格式化ip字符串   - 192.168.255.255
    public String country;
    public String area = "";

    /** 构造函数 */
    public IPEntry()
    {
        country = "";
        endIp = "";
        beginIp = "";
    }

    /** 复制一份，供IpDataSeeker缓存查询结果 */
    public IPEntry getCopy()
    {
        // All fields are Strings, so copying the references gives an independent entry:
        // reassigning a field here later does not change the copy.
        IPEntry copy = new IPEntry();
        copy.beginIp = beginIp;
        copy.endIp = endIp;
        copy.country = country;
        copy.area = area;
        return copy;
    }

    /** 将自身以字符串形式返回 */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(area).append("  ").append(country).append("IP范围:")
            .append(beginIp).append("-").append(endIp);
        return sb.toString();
    }
}
