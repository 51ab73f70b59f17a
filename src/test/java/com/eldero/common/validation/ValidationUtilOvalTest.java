/*
 * Checks ValidationUtil against OVal annotations inside an application that initApp starts once
 * for the class. validation throws ValidationException whose message begins with the class name
 * and field, and getValidationMessage lists each violation, or returns null when the bean passes.
 * Account has a @NotNull name and a code of at most three characters.
 */
package com.eldero.common.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldero.common.TestWebRoot;
import com.eldero.common.test.BaseTest;

import java.util.List;

import net.sf.oval.constraint.Length;
import net.sf.oval.constraint.NotNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** OVal constraints checked by ValidationUtil in the started application, messages through its messageSource. */
public class ValidationUtilOvalTest extends BaseTest {

	public static class Account {
		@NotNull
		String name;
		@Length(max = 3)
		String code;

		Account(String name, String code) {
			this.name = name;
			this.code = code;
		}
	}

	@BeforeClass
	public static void start() {
		initApp(TestWebRoot.copy(ValidationUtilOvalTest.class), "");
	}

	@Test
	public void failingBeanGivesItsMessage() {
		try {
			// A null name breaks @NotNull while "ab" fits the length limit, so only the name rule
			// fails.
			ValidationUtil.validation(new Account(null, "ab"));
			fail("no ValidationException");
		} catch (ValidationException e) {
			// OVal's own text for the field, passed through the application's message source
			assertTrue(e.getMessage(), e.getMessage().startsWith(Account.class.getName() + ".name "));
		}
		// "abc" is exactly the three-character maximum, so this call must not throw.
		ValidationUtil.validation(new Account("a", "abc"));
	}

	@Test
	public void allMessagesListedAndNoneForAValidBean() {
		List<String> messages = ValidationUtil.getValidationMessage(new Account(null, "abcd"));
		// The null name and the four-character "abcd" each fail, and the test expects the code
		// message second.
		assertEquals(2, messages.size());
		assertTrue(messages.get(1), messages.get(1).startsWith(Account.class.getName() + ".code "));
		// A passing bean gives null, not an empty list.
		assertNull(ValidationUtil.getValidationMessage(new Account("a", "abc")));
	}
}
