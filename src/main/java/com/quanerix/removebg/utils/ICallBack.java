/*
 * Two-argument click callback; each caller sets what the arguments mean, as ChangeColorActivity
 * does when it reads the first one as a colour.
 */
package com.quanerix.removebg.utils;

public interface ICallBack {
    void onItemClick(Object object, Object object1);
}
