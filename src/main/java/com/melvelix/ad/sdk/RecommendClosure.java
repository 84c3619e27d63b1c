/*
 * Empty package-private class with no members or behaviour.
 */
package com.melvelix.ad.sdk;

class RecommendClosure {
}
