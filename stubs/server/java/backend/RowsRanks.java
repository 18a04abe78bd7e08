/*
 * Part of the backend stand-in (see Backend): the PK game and ranking paths.
 */
package backend;

final class RowsRanks {
	static void add(Backend b) {
	}
}
