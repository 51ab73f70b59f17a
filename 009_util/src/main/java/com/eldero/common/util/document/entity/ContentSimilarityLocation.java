package com.eldero.common.util.document.entity;

/**
 * 相似文本位置
 * 
 */
public class ContentSimilarityLocation {

    /**
     * Source sentence found similar.
     */
    private String sentence;

    /**
     * First character of the sentence in the source text.
     */
    private int start;

    /**
     * Position after the last character (exclusive).
     */
    private int end;

    /**
     * Values are stored as given; nothing here checks that start <= end or that end - start equals
     * the sentence length.
     */
    public ContentSimilarityLocation(String sentence, int start, int end) {
        this.sentence = sentence;
        this.start = start;
        this.end = end;
    }

    public String getSentence() {
        return sentence;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
