/*
 * Declares a keyed store contract whose values all share one type T.
 */
package com.prinenia.core.framework.cache;

public interface Cache<T> {

	T get(Object key);

	void put(Object key, T value);

	void remove(Object key);

	void clear();

	int size();

}
