/*
 * Pairs one source sentence with its similarity score; DocUtil sorts these by score, highest
 * first, and reads back the sentences of the top entries.
 */
package com.eldero.common.util.document.entity;

/**
 * 文本相似度
 * 
 */
public class ContentSimilarity {

    private String sentence;

    /**
     * Score from StringSimilarity for this sentence against one target sentence.
     */
    private double similar;

    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public double getSimilar() {
        return similar;
    }

    public void setSimilar(double similar) {
        this.similar = similar;
    }

    public ContentSimilarity(String sentence, double similar) {
        super();
        this.sentence = sentence;
        this.similar = similar;
    }

    public ContentSimilarity() {
        super();
    }

}
