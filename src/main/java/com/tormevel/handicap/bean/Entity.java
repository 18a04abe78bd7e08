/*
 * Common Serializable base so these beans can travel in Intents and Bundles; it adds no members.
 */
package com.tormevel.handicap.bean;

import java.io.Serializable;

/**
 * Serializable root of the list-item beans (Notice, Challenge, Collect, Comment).
 */
public abstract class Entity implements Serializable {
	private static final long serialVersionUID = 1L;
}
