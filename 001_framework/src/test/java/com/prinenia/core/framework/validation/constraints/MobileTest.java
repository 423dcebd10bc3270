/*
 * Validates a small bean carrying @Mobile with the default Bean Validation provider: dashed
 * numbers, empty and null pass, while spaced or undashed numbers each give exactly one violation
 * on phone with the default message.
 */
package com.prinenia.core.framework.validation.constraints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.Test;

public class MobileTest {

	static class Member {
		@Mobile
		String phone;

		Member(String phone) {
			this.phone = phone;
		}
	}

	private Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

	@Test
	public void dashedNumbersEmptyAndNullPass() {
		for (String phone : new String[] { "010-1234-5678", "010-123-4567", "", null }) {
			assertTrue(phone, validator.validate(new Member(phone)).isEmpty());
		}
	}

	@Test
	public void spacesOrNoDashesGiveOneViolation() throws Exception {
		// Reading the annotation's default keeps the expected text in step with Mobile.message.
		String message = (String) Mobile.class.getMethod("message").getDefaultValue();
		for (String phone : new String[] { "010 1234 5678", "01012345678" }) {
			Set<ConstraintViolation<Member>> violations = validator.validate(new Member(phone));
			assertEquals(phone, 1, violations.size());
			ConstraintViolation<Member> violation = violations.iterator().next();
			// The path is the bare field name because the violation sits on a top-level property.
			assertEquals("phone", violation.getPropertyPath().toString());
			assertEquals(message, violation.getMessage());
		}
	}
}
