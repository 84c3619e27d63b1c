/*
 * Stand-in for the GDT (Tencent) SDK's banner view: present so that the native adapter's registration,
 * which looks for this class by name, finds the SDK.
 */
package com.qq.e.ads.banner;

public class BannerView {
}
