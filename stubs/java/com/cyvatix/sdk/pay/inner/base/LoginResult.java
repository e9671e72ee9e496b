// Stand-in for the CyvaTix pay SDK's login result; the merge SDK only names the type.
package com.cyvatix.sdk.pay.inner.base;

public class LoginResult {
}
