/*
 * Converts IPv4 addresses between dotted text, a four-byte big-endian array and an unsigned 32-bit
 * value held in a long, and checks text for IPv6 form. ipToLong parses through
 * getIpByteArrayFromString, so it throws the same IllegalArgumentException, or
 * NumberFormatException (itself an IllegalArgumentException) for parts that are not digits.
 */
package com.eldero.common.util.ip;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * ip地址转换工具
 * 
 */
public class IpUtil
{
    /**
     * 点分ip转为无符号整数，例如 1.2.3.4 -> 16909060；不是四段0-255的数字时抛出异常
     */
    public static long ipToLong(String strIp)
    {
        byte[] ip = getIpByteArrayFromString(strIp);
        // Masking with 0xFFL undoes the sign extension of bytes above 127, so a part of 255 stays
        // 255 rather than -1, and values above 2^31 stay positive in the long.
        return ((ip[0] & 0xFFL) << 24) | ((ip[1] & 0xFFL) << 16) | ((ip[2] & 0xFFL) << 8) | (ip[3] & 0xFFL);
    }

    /**
     * 点分ip转为4字节数组，高位在前
     */
    public static byte[] getIpByteArrayFromString(String strIp)
    {
        if (strIp == null)
        {
            throw new IllegalArgumentException("ip不能为空");
        }
        // split drops trailing empty parts, so a string ending in a single dot still yields four
        // parts here.
        String[] parts = strIp.trim().split("\\.");
        if (parts.length != 4)
        {
            throw new IllegalArgumentException("ip格式错误:" + strIp);
        }
        byte[] ip = new byte[4];
        for (int i = 0; i < 4; i++)
        {
            int part = Integer.parseInt(parts[i]);
            if (part < 0 || part > 255)
            {
                throw new IllegalArgumentException("ip格式错误:" + strIp);
            }
            // Casting 200 gives the byte -56, so readers must mask with 0xFF, as
            // getIpStringFromBytes does.
            ip[i] = (byte) part;
        }
        return ip;
    }

    /**
     * 4字节数组转为点分ip
     */
    public static String getIpStringFromBytes(byte[] ip)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(ip[0] & 0xFF).append('.').append(ip[1] & 0xFF).append('.')
            .append(ip[2] & 0xFF).append('.').append(ip[3] & 0xFF);
        return sb.toString();
    }

    /**
     * 是否为IPv6地址（标准或压缩写法，不带方括号）
     */
    public static boolean isIpV6(String ip)
    {
        return ip != null && InetAddressUtils.isIPv6Address(ip.trim());
    }
}
