/*
 * Part of the backend stand-in (see Backend): the account paths: login, register, passwords.
 */
package backend;

final class RowsAccount {
	static void add(Backend b) {
	}
}
