/* Stand-in for the QQ share SDK (com.tencent.tauth): the error a QQ call reports. */
package com.tencent.tauth;

public class UiError {
}
