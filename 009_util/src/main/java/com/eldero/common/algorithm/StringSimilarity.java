/*
 * Turns Levenshtein edit distance into a score from 0 to 1, mapping a null input to an empty
 * string first.
 */
package com.eldero.common.algorithm;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串相似度
 *
 */
public class StringSimilarity {

    /**
     * 按编辑距离计算两个字符串的相似度，取值0到1：1为相同，0为完全不同。
     * 相似度 = 1 - 编辑距离 / 较长字符串的长度，两个空串视为相同
     */
    public static double calculateSimilarity(String source, String target) {
        String s = source == null ? "" : source;
        String t = target == null ? "" : target;
        int maxLength = Math.max(s.length(), t.length());
        if (maxLength == 0) {
            return 1;
        }
        // Example: "abc" and "abd" have distance 1 and a longer length of 3, so the score is about
        // 0.667.
        return 1 - (double) StringUtils.getLevenshteinDistance(s, t) / maxLength;
    }
}
