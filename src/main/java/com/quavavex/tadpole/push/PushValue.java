/*
 * Holds the two push extra fields, both kept as strings.
 */
package com.quavavex.tadpole.push;

/**
 * 推送附加字段 {"mark":"1","stage":"3"}
 */
public class PushValue {

	public String mark;
	public String stage;
}
