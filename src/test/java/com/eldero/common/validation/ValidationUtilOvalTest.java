package com.eldero.common.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.eldero.common.util.SpringUtil;

import java.util.Arrays;
import java.util.Locale;

import net.sf.oval.constraint.Length;
import net.sf.oval.constraint.NotNull;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.StaticMessageSource;

/** OVal constraints checked by ValidationUtil, messages resolved through SpringUtil. */
public class ValidationUtilOvalTest {

	public static class Account {
		@NotNull(message = "account.name.required")
		String name;
		@Length(max = 3, message = "account.code.length")
		String code;

		Account(String name, String code) {
			this.name = name;
			this.code = code;
		}
	}

	@Test
	public void failingBeanGivesItsResolvedMessage() {
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			StaticMessageSource messages = new StaticMessageSource();
			messages.setUseCodeAsDefaultMessage(true);
			messages.addMessage("account.name.required", Locale.CHINA, "账号名称不能为空");
			messages.addMessage("account.code.length", Locale.CHINA, "编码最长3位");
			ctx.registerBean("messageSource", StaticMessageSource.class, () -> messages);
			ctx.register(SpringUtil.class);
			ctx.refresh();
			try {
				ValidationUtil.validation(new Account(null, "ab"));
				fail("no ValidationException");
			} catch (ValidationException e) {
				assertEquals("账号名称不能为空", e.getMessage());
			}
			assertEquals(Arrays.asList("账号名称不能为空", "编码最长3位"),
					ValidationUtil.getValidationMessage(new Account(null, "abcd")));
			ValidationUtil.validation(new Account("a", "abc"));
			assertNull(ValidationUtil.getValidationMessage(new Account("a", "abc")));
		}
	}
}
