/*
 * Lets a screen read, add and remove the players a controller holds.
 */
package com.tormevel.handicap.controller;

import com.tormevel.handicap.bean.HoleUser;

import java.util.List;

public interface IAddUserController {
    List<HoleUser> getUser();
    void addUser(HoleUser user);
    void removeUser(HoleUser user);
}
