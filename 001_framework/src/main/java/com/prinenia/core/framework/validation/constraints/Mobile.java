/*
 * Declares a runtime Bean Validation constraint for mobile numbers on fields and methods, and
 * hands the actual check to MobileValidator.
 */
package com.prinenia.core.framework.validation.constraints;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.METHOD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

import com.prinenia.core.framework.validation.constraints.validator.MobileValidator;

/**
 * 휴대폰 번호 형식 검사 (예: 010-1234-5678)
 */
@Documented
@Constraint(validatedBy = MobileValidator.class)
@Target({ FIELD, METHOD })
@Retention(RUNTIME)
public @interface Mobile {

	// Default violation text; MobileTest reads it reflectively and compares it with the message
	// each violation reports.
	String message() default "휴대폰 번호 형식이 올바르지 않습니다.";

	Class<?>[] groups() default {};

	Class<? extends Payload>[] payload() default {};

}
