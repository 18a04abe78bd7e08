/*
 * Part of the backend stand-in (see Backend): the feed, friend and member paths.
 */
package backend;

final class RowsFeeds {
	static void add(Backend b) {
	}
}
