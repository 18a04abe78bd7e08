/*
 * Part of the backend stand-in (see Backend): the score paths.
 */
package backend;

final class RowsScores {
	static void add(Backend b) {
	}
}
