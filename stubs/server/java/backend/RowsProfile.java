/*
 * Part of the backend stand-in (see Backend): the the Me tab and profile paths.
 */
package backend;

final class RowsProfile {
	static void add(Backend b) {
	}
}
