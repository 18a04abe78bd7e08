/*
 * Part of the backend stand-in (see Backend): the team and challenge paths.
 */
package backend;

final class RowsTeams {
	static void add(Backend b) {
	}
}
