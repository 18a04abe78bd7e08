/*
 * Part of the backend stand-in (see Backend): the course paths: directory, ratings, bookings.
 */
package backend;

final class RowsCourses {
	static void add(Backend b) {
	}
}
