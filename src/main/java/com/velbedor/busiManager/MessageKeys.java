/*
 * Holds the server's field names in a fixed table whose row number BusinessManager uses as its
 * request kind, so rows and indexes must not move.
 */
package com.velbedor.busiManager;

/**
 * Names of the business server's fields, which are also the keys of the messages BusinessManager
 * posts: row 0 the update offer (1000), row 1 the events (1001), row 3 the notice (1002). Index 0
 * of a row names the server's request; row 2 is unused.
 */
public final class MessageKeys {
	public final String name;

	MessageKeys(String n) {
		name = n;
	}

	/**
	 * answer reads some entries by position, index 4 of row 0 and index 2 of row 3, so inserting a
	 * name shifts them.
	 */
	public static final MessageKeys[][] keys = {
			{ new MessageKeys("update"), new MessageKeys("url"),
					new MessageKeys("content"), new MessageKeys("force"),
					new MessageKeys("version"), new MessageKeys("size") },
			{ new MessageKeys("events"), new MessageKeys("content"),
					new MessageKeys("id") },
			null,
			{ new MessageKeys("notices"), new MessageKeys("content"),
					new MessageKeys("id") } };
}
