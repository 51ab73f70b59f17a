/*
 * Splits text into sentences and scores each target sentence against every source sentence. For
 * each target sentence it keeps at most the two best source matches that pass a length-based
 * threshold, together with their character positions in the source. Coverage then marks those
 * positions in a per-character counter array and turns the marks into a ratio over the text
 * length. Both public coverage methods reach similarTextLocation, which relies on
 * splitIntoSentences for both inputs.
 */
package com.eldero.common.util.document;

import com.eldero.common.algorithm.StringSimilarity;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.document.entity.ContentSimilarity;
import com.eldero.common.util.document.entity.ContentSimilarityLocation;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 文档操作相关方法封装
 *
 */
public class DocUtil {
    private static final Log log = LogFactory.getInstance(DocUtil.class);

    /**
     * Delimiters are ASCII and full-width exclamation and question marks, the full-width full
     * stop, semicolons, and carriage return or newline; each ends a sentence and is dropped by
     * split.
     */
    private static final Pattern sentenceDelimiterPattern = Pattern.compile("[!?。？！;；\r\n]");

    /**
     * 计算目标文本中是否相似的句子存在源文本中
     *
     * @param source 源文本
     * @param target 目标文本
     * @param isIgnoreHtml 是否去除html代码
     */
    public static List<List<ContentSimilarityLocation>> similarTextLocation(String source, String target,
                                                                            boolean isIgnoreHtml) {
        // Both texts are split the same way. A target with no sentences gives an empty outer list,
        // and a source with none gives an empty inner list for every target sentence.
        List<String> sourceList = splitIntoSentences(source);
        List<String> targetList = splitIntoSentences(target);
        List<List<ContentSimilarityLocation>> allMaxSimilars = new ArrayList<List<ContentSimilarityLocation>>();
        // 判断相似度前n个，如果大于相似度阈值设为相似，可以有多个相似
        for (String targetSentence : targetList) {
            // 计算相似度
            ArrayList<ContentSimilarity> aList = new ArrayList<ContentSimilarity>();
            for (String sourceSentence : sourceList) {
                double similar = 0;
                // With isIgnoreHtml, markup is stripped only for scoring; the stored sentence
                // stays raw so its position can still be found in source.
                if (isIgnoreHtml) {
                    similar = StringSimilarity.calculateSimilarity(StringUtil.removeHTML(sourceSentence),
                            StringUtil.removeHTML(targetSentence));
                } else {
                    similar = StringSimilarity.calculateSimilarity(sourceSentence, targetSentence);
                }
                ContentSimilarity contentSimilarity = new ContentSimilarity(sourceSentence, similar);
                aList.add(contentSimilarity);
            }
            // 排序
            aList.sort((a1, a2) -> Double.compare(a2.getSimilar(), a1.getSimilar()));
            // 根据句子长度判断相似度
            int targetSentenceLength = targetSentence.length();
            // Shorter target sentences need a higher score: under 10 chars it must exceed 0.8,
            // from 10 to 29 chars 0.65, and otherwise 0.5. For example, a 12-char sentence scoring
            // 0.7 passes, but a 9-char one with the same score does not.
            double similarDegree = targetSentenceLength < 10 ? 0.8 : targetSentenceLength < 30 ? 0.65 : 0.5;
            // 筛选相似度超过阈值的文字位置
            List<ContentSimilarityLocation> maxSimilars = new ArrayList<ContentSimilarityLocation>();
            // Only the two highest-scoring entries after the descending sort are examined, so each
            // target sentence yields at most two locations.
            for (int i = 0; i < aList.size() && i < 2; i++) {
                ContentSimilarity a = aList.get(i);
                if (a.getSimilar() > similarDegree) {
                    String sentence = a.getSentence();
                    // indexOf finds the first occurrence, so a sentence repeated in source maps to
                    // its earliest position. end is start plus length, e.g. a 5-char sentence at 3
                    // gives 3 and 8.
                    int start = source.indexOf(sentence);
                    int end = start + sentence.length();
                    maxSimilars.add(new ContentSimilarityLocation(sentence, start, end));
                }
            }
            // One inner list per target sentence, in target order and even when empty, so outer
            // indexes line up with splitIntoSentences(target).
            allMaxSimilars.add(maxSimilars);
        }
        return allMaxSimilars;
    }

    /**
     * 计算目标文本中是否相似的句子存在源文本中
     *
     * @param source 源文本
     * @param target 目标文本
     */
    public static List<List<ContentSimilarityLocation>> similarTextLocation(String source, String target) {
        return similarTextLocation(source, target, false);
    }

    /**
     * 分割成句子列表
     */
    public static List<String> splitIntoSentences(String text) {
        List<String> result = new ArrayList<String>();
        // split takes the regex text of the compiled pattern. Consecutive delimiters produce empty
        // pieces, and the trim check below discards them, so empty input yields an empty list.
        String[] sentences = text.split(sentenceDelimiterPattern.pattern());
        for (String sentence : sentences) {
            String trim = sentence.trim();
            if (!trim.isEmpty()) {
                result.add(trim);
            }
        }
        return result;
    }

    /**
     * 覆盖率默认1覆盖率
     *
     * @param text 文本
     * @param sentenceList 句子列表
     */
    public static double coverage(String text, List<String> sentenceList) {
        return noDeduplicationCoverage(text, sentenceList, 1);
    }

    /**
     * 未去重的覆盖率，未命中的换行符按命中率计入
     *
     * @param text 文本
     * @param sentenceList 句子列表
     * @param coverage 命中率覆盖率
     */
    public static double noDeduplicationCoverage(String text, List<String> sentenceList, int coverage) {
        // Values below 1 are raised to 1, so every branch below sees coverage of at least 1.
        if (coverage < 1) {
            coverage = 1;
        }
        // One counter per character of text, counting how many times matches covered that
        // position.
        int[] textArr = new int[text.length()];
        for (String s : sentenceList) {
            // Each list entry acts as a target text and may split into several sentences, each
            // contributing up to two source locations.
            List<List<ContentSimilarityLocation>> aList = similarTextLocation(text, s);
            for (List<ContentSimilarityLocation> contentSimilarityLocations : aList) {
                for (ContentSimilarityLocation similarityLocation : contentSimilarityLocations) {
                    int start = similarityLocation.getStart();
                    int end = similarityLocation.getEnd();
                    // Positions run from start through end inclusive, one past the matched
                    // sentence, and indexes beyond the text are skipped.
                    for (int i = start; i <= end; i++) {
                        if (i < textArr.length) {
                            // Counters are capped by coverage: 1 just sets a flag, 3 to 5 allow up
                            // to coverage+1, 6 to 10 coverage+2, and above 10 coverage+3. For
                            // coverage 2 the first test stops a counter at 2, but the next test
                            // still admits it, so it reaches 3.
                            if (coverage == 1) {
                                textArr[i] = 1;
                            } else if (coverage < 3 && textArr[i] < coverage) {
                                textArr[i]++;
                            } else if (coverage < 6 && textArr[i] < coverage + 1) {
                                textArr[i]++;
                            } else if (coverage >= 6 && coverage < 11 && textArr[i] < coverage + 2) {
                                textArr[i]++;
                            } else if (coverage > 10 && textArr[i] < coverage + 3) {
                                textArr[i]++;
                            }
                        }
                    }
                }
            }
        }
        int count = 0;
        // Covered positions add their counter and uncovered newlines add the full coverage value;
        // other uncovered characters add nothing. For example, a 4-char text with positions 0 to 2
        // marked once and a non-newline at 3 gives 3/4 = 0.75.
        for (int k = 0; k < text.length(); k++) {
            if (textArr[k] > 0) {
                count += textArr[k];
            } else {
                if (text.charAt(k) == '\n') {
                    count += coverage;
                }
            }
        }
        log.debug("覆盖率" + (count * 1.0 / text.length()));
        // The ratio can exceed 1 when coverage is above 1 and positions are hit repeatedly. An
        // empty text gives 0/0, which is NaN in double arithmetic.
        return count * 1.0 / text.length();
    }
}
