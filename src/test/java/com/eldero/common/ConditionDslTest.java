/*
 * Each branch is an anonymous ConditionFunction from branch(), which returns a fixed test result
 * and, when executed, appends its first argument to a shared list. The test reads that list to see
 * which branches ran.
 */
package com.eldero.common;

import com.eldero.common.dsl.Condition;
import com.eldero.common.dsl.ConditionFunction;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The Condition DSL runs the first matching branch only, else the default; functions subclassed outside its package. */
public class ConditionDslTest {

	private static ConditionFunction branch(final List<String> ran, final String name, final boolean match) {
		return new ConditionFunction(name) {
			@Override
			protected boolean test(Object... args) {
				return match;
			}

			@Override
			protected void execute(Object... args) {
				// The expected list holds branch names, which shows execute receives the name as
				// its first argument.
				ran.add((String) args[0]);
			}
		};
	}

	@Test
	public void firstMatchWinsAndDefaultRunsOnlyWhenNothingMatched() {
		List<String> ran = new ArrayList<String>();
		Condition.getInstance().condition(branch(ran, "a", false)).condition(branch(ran, "b", true))
				.condition(branch(ran, "c", true)).defaultCondition(branch(ran, "default", false));
		Condition.getInstance().condition(branch(ran, "d", false)).defaultCondition(branch(ran, "default", false));
		// In the first chain a fails, b runs, and c is skipped even though it matches, so the
		// default is skipped. In the second chain d fails, so the default runs.
		assertEquals("[b, default]", ran.toString());
	}
}
