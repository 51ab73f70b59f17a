/*
 * Shared lists of blocked upload file types and of Internet Explorer user-agent markers.
 */
package com.eldero.common.util.file;

public class FileConstant {
    public static final String STOPTYPE[] = {"jsp","php","asp","jspx","phpx","aspx","exe","bat"};
    public static final String ieFeatures[] = {"msie","trident","edge"};
}
