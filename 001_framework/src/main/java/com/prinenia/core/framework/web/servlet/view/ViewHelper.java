/*
 * Declares a public class in the view package with no fields or methods.
 */
package com.prinenia.core.framework.web.servlet.view;

public class ViewHelper {
}
