/*
 * Single-method callback that receives one wrapper for each navigation result.
 */
package com.obrilio.nagrand.navigate;

/**
 * 动态导航的回调，每次 NavigateManager.dynamicNavigate 之后收到本地代码给出的结果
 */
public interface OnDynamicNavigateListener {

    void onNavigate(DynamicNavigateWrapper dynamicNavigateWrapper);
}
