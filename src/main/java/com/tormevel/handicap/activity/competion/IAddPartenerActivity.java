/*
 * Contract for a screen that adds users, checks or removes them by string key, and reports a
 * limit.
 */
package com.tormevel.handicap.activity.competion;

import com.tormevel.handicap.bean.User;

public interface IAddPartenerActivity {

    public void addUser(User user);
    public int getUserSize();
    public boolean contain(String user);
    public void removewUser(String user);
    public int getLimitCount();
}
