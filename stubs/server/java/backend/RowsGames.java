/*
 * Part of the backend stand-in (see Backend): the competition paths.
 */
package backend;

final class RowsGames {
	static void add(Backend b) {
	}
}
