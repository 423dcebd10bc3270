/*
 * Backs the Mobile constraint by matching a string field against a hyphenated digit pattern.
 */
package com.prinenia.core.framework.validation.constraints.validator;

import com.prinenia.core.framework.validation.constraints.Mobile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class MobileValidator implements ConstraintValidator<Mobile, String> {
	/**
	 * The anchored pattern needs 3 digits, then 3 or 4, then 4, joined by hyphens: "123-4567-8901"
	 * and "123-456-7890" pass, while "12345678901" fails.
	 */
	private Pattern pattern = Pattern.compile("^\\d{3}-\\d{3,4}-\\d{4}$");

	@Override
	public void initialize(Mobile mobile) {
	}

	@Override
	public boolean isValid(String field, ConstraintValidatorContext context) {
		//null 또는 빈 값은 유효한 것으로 본다
		if (field == null || field.length() == 0) {
			return true;
		}
		Matcher m = pattern.matcher(field);
		return m.matches();
	}
}
