/*
 * Part of the backend stand-in (see Backend): the multi-round competition and side-game paths.
 */
package backend;

final class RowsMulti {
	static void add(Backend b) {
	}
}
