/*
 * Abstract Serializable root for the beans, holding two shared string constants.
 */
package com.tormevel.handicap.bean;

import java.io.Serializable;

public abstract class Base implements Serializable {

	public static final String UTF8 = "UTF-8";
	public static final String NODE_ROOT = "ShareCloud";
}
