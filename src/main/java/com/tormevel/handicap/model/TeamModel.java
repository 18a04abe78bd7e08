/*
 * Lazily created single TeamModel, shared through getInstance as an IModel.
 */
package com.tormevel.handicap.model;

public class TeamModel extends Model {

	private static TeamModel model;

	public static IModel getInstance() {
		if (model == null)
			model = new TeamModel();
		return model;
	}
}
