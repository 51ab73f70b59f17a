/*
 * Checks DocUtil's similar-sentence search against a fixed three-sentence source: each query
 * sentence gets its own list of matching locations, and an unmatched sentence gets an empty list.
 * HTML tags block a match unless the flag asks for them to be ignored. Sentence splitting and the
 * covered share of the source are checked as well.
 */
package com.eldero.common.util.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eldero.common.util.document.entity.ContentSimilarityLocation;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Similar sentences located in a source text, sentence split and coverage. */
public class DocUtilSimilarityTest {
	/**
	 * Three sentences of 9, 13 and 7 chars, 29 in all; the positions below are char indexes into
	 * this string.
	 */
	private static final String SOURCE = "今天的天气非常好。我们一起去公园里面散步吧！晚上回家吃饭。";

	@Test
	public void similarSentenceIsLocatedInTheSource() {
		List<List<ContentSimilarityLocation>> found = DocUtil.similarTextLocation(SOURCE,
				"我们一起去公园里面散步吧。明天要下雨");
		// The query splits at 。 into two sentences, giving one result list each.
		assertEquals(2, found.size());
		ContentSimilarityLocation loc = found.get(0).get(0);
		assertEquals("我们一起去公园里面散步吧", loc.getSentence());
		assertEquals(SOURCE.indexOf("我们"), loc.getStart());
		// end is the index of the closing ！, so start to end spans the sentence without its
		// punctuation.
		assertEquals(SOURCE.indexOf("！"), loc.getEnd());
		assertTrue(found.get(1).isEmpty());
	}

	@Test
	public void htmlIsIgnoredOnRequestAndCoverageCountsCoveredText() {
		String html = "<p>今天的天气非常好</p>。晚上回家吃饭";
		assertTrue(DocUtil.similarTextLocation(html, "今天的天气非常好", false).get(0).isEmpty());
		assertEquals(1, DocUtil.similarTextLocation(html, "今天的天气非常好", true).get(0).size());
		// Splitting cuts at 。, ？ and ; as well as at line breaks, trims whitespace and drops the
		// empty piece after the last mark.
		assertEquals(Arrays.asList("a", "b", "c"), DocUtil.splitIntoSentences("a。b？\n c;"));
		// "晚上回家吃饭" and the character after it are covered: 7 of 29
		assertEquals(7.0 / SOURCE.length(), DocUtil.coverage(SOURCE, Arrays.asList("晚上回家吃饭")), 1e-9);
	}
}
