/*
 * Callbacks for opening a team's details or joining a team, each given a list position.
 */
package com.tormevel.handicap.listener;

public interface TeamManageListener {

	public void gotoTeamDetail(int position);

	public void joinTeam(int position);
}
