/*
 * Click callback handing over two values typed only as Object.
 */
package com.quanerix.passportsizephoto.utils;

public interface ICallBack {
    void onItemClick(Object objectFirst, Object objectSecond);
}
